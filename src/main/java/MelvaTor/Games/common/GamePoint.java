/*
 * A Point that can carry a cloneable user object, copied deeply whenever the point is cloned.
 */
package MelvaTor.Games.common;

import MelvaTor.awt.PublicCloneable;

import java.awt.Point;

public class GamePoint extends Point implements PublicCloneable {

    protected PublicCloneable userObject = null;

    public GamePoint() {
    }

    public GamePoint(int x, int y) {
	super(x, y);
    }

    public GamePoint(Point p) {
	super(p);
    }

    public GamePoint(GamePoint gp) {
	this((Point)gp);
	if (gp.userObject != null) {
	    // The user object is cloned too, so copies never share it.
	    userObject = (PublicCloneable)gp.userObject.clone();
	}
    }

    // PublicCloneable implementation
    public Object clone() {
	return new GamePoint(this);
    }

    public void setUserObject(PublicCloneable pcObject) {
	userObject = pcObject;
    }

    public PublicCloneable getUserObject() {
	return userObject;
    }
}

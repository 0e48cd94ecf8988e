package MelvaTor.Games.common;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo base of the game player beans: a subclass named
 * <bean class>BeanInfo describes the bean class of that name.
 */
public class GamePlayerBeanInfo extends SimpleBeanInfo {

    public BeanDescriptor getBeanDescriptor() {
	String name = getClass().getName();
	try {
	    return new BeanDescriptor(Class.forName(
		name.substring(0, name.length() - "BeanInfo".length())));
	} catch (ClassNotFoundException e) {
	    return null;
	}
    }
}

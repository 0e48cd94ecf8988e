/*
 * Stand-in for the browser's JavaScript bridge (netscape.javascript.JSObject).
 * getWindow gives the applet's web page; call runs one of the page's functions.
 * With no browser here, the page's part is to print each call with its
 * arguments on standard output, for example "setMoveString(A1-B2)".
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

  public static JSObject getWindow(Applet applet) {
    return new JSObject();
  }

  public Object call(String methodName, Object[] args) {
    StringBuffer line = new StringBuffer(methodName).append('(');
    for (int a = 0; args != null && a < args.length; a++) {
      line.append(a > 0 ? ", " : "").append(args[a]);
    }
    System.out.println(line.append(')'));
    return null;
  }
}

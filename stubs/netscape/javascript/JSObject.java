/*
 * Stand-in for the browser page's script window (LiveConnect's netscape.javascript.JSObject).
 * Each call prints the function's name and arguments on standard output, as the page would
 * receive them.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object call(String name, Object... args) {
        StringBuffer line = new StringBuffer(name).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(args[i]);
        }
        System.out.println(line.append(')'));
        return null;
    }
}

/*
 * Stand-in for the browser's Java plug-in, and no more: it hosts the Tetris applet in a Frame,
 * hands it the page's parameters (name=value arguments), its code base (the folder its classes
 * and files are loaded from) and a page in that folder, and calls init() and start(); closing
 * the window calls stop() and destroy() and exits. Pages it would open and status lines are
 * printed.
 */
package viewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import com.normetix.games.tetris.Tetris;

public class AppletViewer implements AppletStub, AppletContext {
    private Hashtable parameters = new Hashtable();
    private URL codeBase;
    private URL documentBase;

    public AppletViewer(Applet applet, String[] args) throws MalformedURLException {
        for (int i = 0; i < args.length; i++) {
            int split = args[i].indexOf('=');
            parameters.put(args[i].substring(0, split), args[i].substring(split + 1));
        }
        codeBase = applet.getClass().getProtectionDomain().getCodeSource().getLocation();
        documentBase = new URL(codeBase, "Tetris.html");
        applet.setStub(this);
    }

    public static void main(String[] args) throws Exception {
        final Applet applet = new Tetris();
        new AppletViewer(applet, args);
        Frame frame = new Frame("Tetris");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.setPreferredSize(new Dimension(450, 350));
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String)parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return null;
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) { }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}

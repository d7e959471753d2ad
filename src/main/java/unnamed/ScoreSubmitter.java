package unnamed;

import java.applet.Applet;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * this class submits a score: it builds an encoded score url from the applet's parameters and
 * passes it to the page's postScore javascript function, or opens it in the browser when
 * javascript isn't available.
 * 
 *
 */
public class ScoreSubmitter {
    public ScoreSubmitter(Applet game, int score) {
        // post the score to the server using javascript
        String url = "";
        try {
            // create url to send scores to server
            String cmd = "";
            cmd += "score=" + KeyedEncoder.urlEncode(String.valueOf(score)) + "&";
            cmd += "scoreId=" + KeyedEncoder.urlEncode(game.getParameter("scoreId")) + "&";
            cmd += "securityKey=" + KeyedEncoder.urlEncode(game.getClass().getName()) + "&";
            cmd += "scoreRating=" + KeyedEncoder.urlEncode("XX" + (long) (Math.random() * System.currentTimeMillis()) + "XX");
            // The whole query is encoded, hex-encoded, and sent as a single data parameter.
            cmd = "data=" + KeyedEncoder.toHex(KeyedEncoder.encode(cmd));
            url = game.getParameter("scoreURL");
            // Joins with ? or & depending on whether scoreURL already has a query.
            if (url.indexOf("?") == -1)
                url += "?" + cmd;
            else
                url += "&" + cmd;
        }
        catch (Exception e) {
            // guess we couldn't construct the url
            System.out.println("couldnt create scoreURL");
            // Any failure here, including a missing scoreURL parameter, ends without submitting.
            return;
        }
        try {
            // try to see if JSObject is on the classpath - if so, use that to post to javascript
            game.getClass().getClassLoader().loadClass("netscape.javascript.JSObject");
            JSObject w = JSObject.getWindow(game);
            w.call("postScore", url);
        }
        catch (Exception e) {
            // regular open a url from the browser
            String target = game.getParameter("target");
            // An absent or empty target opens a new window.
            if (target == null || target.equals("")) target = "_blank";
            try {
                URL u = new URL(url);
                game.getAppletContext().showDocument(u, target);
            }
            catch (Exception x) {
                x.printStackTrace();
            }
        }
    }
}

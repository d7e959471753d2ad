/*
 * Draws a logo centred on a solid blue fill over the applet's whole area. It can also tell the
 * hosting page, through JavaScript, that the game has loaded.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import netscape.javascript.JSObject;

public class SplashPanel
{
	private Color background			 = new Color(0,51,153);
	private Image logo 					 = null;
	private Applet applet				 = null;

	public SplashPanel(Applet applet)
	{
		this.applet = applet;
		try
		{
			MediaTracker mt = new MediaTracker(this.applet);

			InputStream gglogoStream = this.getClass().getResourceAsStream("/images/gglogo.gif");
			byte[] bytes = new byte[2048];
			int len = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads the GIF resource fully into memory in 2048-byte chunks so Toolkit can build
			// the image from bytes.
			while((len=gglogoStream.read(bytes,0,2048))!=-1)
			{
				baos.write(bytes,0,len);
			}

			logo = Toolkit.getDefaultToolkit().createImage(baos.toByteArray());
			mt.addImage(logo, 0);
			gglogoStream.close();

			// Blocks until the logo has loaded so paint can read its width and height.
			mt.waitForAll();
		}catch(Exception e){e.printStackTrace();}
	}
	public void notifyGameLoaded()
	{
		//tell the page that the game has loaded
		try
		{
			// Throws if the JavaScript bridge class is unavailable; that and any call failure are
			// ignored.
			applet.getClass().getClassLoader().loadClass("netscape.javascript.JSObject");
			netscape.javascript.JSObject window = netscape.javascript.JSObject.getWindow(applet);
			window.call("gameLoaded", null);
		}catch(Exception exx){}
	}

	public void paint(Graphics g)
	{
		g.setColor(background);
		g.fillRect(0,0, applet.getSize().width, applet.getSize().height);
		if (logo != null)
		{
			// For example, an applet 400 wide and a logo 100 wide put the logo at x=150.
			g.drawImage(logo, (applet.getSize().width-logo.getWidth(applet))/2, 
							  (applet.getSize().height-logo.getHeight(applet))/2, applet);
		}	
	}
}

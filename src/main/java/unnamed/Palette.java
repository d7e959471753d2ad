/*
 * Holds a 256-entry colour table, grey by default. loadPalette replaces it with an indexed image's
 * colour map and then tells each registered PixelCanvas to rebuild and repaint.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class Palette
{
	public byte[] reds;
	public byte[] greens;
	public byte[] blues;
	
	public int transparentIndex = -1;
	private Vector listeners;
	private Image image;

	public Palette()
	{
		listeners = new Vector();
		reds   = new byte[256];
		greens = new byte[256];
		blues  = new byte[256];

		// Sets an identity ramp: entry i has equal red, green and blue of i, so 0 is black and 255
		// is white.
		for (int i=0; i < reds.length; i++)
		{
			reds[i]   = (byte)i;
			greens[i] = (byte)i;
			blues[i]  = (byte)i;
		}
	}
	
	public synchronized void addListener(PixelCanvas listener)
	{
		if (listener != null)
			listeners.addElement(listener);
	}
	
	public void loadPalette(Image image)
	{
		this.image = image;
		try
		{
			if (this.image == null)
				return;

			// Passing false keeps the image's own colour model rather than converting to RGB,
			// which the cast below needs.
			PixelGrabber grabber = new PixelGrabber(this.image, 0, 0, this.image.getWidth(null), this.image.getHeight(null), false);
			if (grabber == null)
				return;

			boolean done = false;
			while (!done)
			{
				try
				{
					// grabPixels returns false until all pixels have arrived, so the loop retries;
					// an interrupt just repeats the wait.
					done = grabber.grabPixels();
					if ((grabber.getStatus() & ImageObserver.ERROR) > 0)
					{
						this.image.flush();
						return;
					}
				}
				catch(InterruptedException ie) {}
			}

			// A non-indexed image makes this cast throw; the outer catch prints it and the old
			// palette stays.
			IndexColorModel colorModel = (IndexColorModel) grabber.getColorModel();
			colorModel.getReds(reds);
			colorModel.getGreens(greens);
			colorModel.getBlues(blues);
			// This is -1 when the map has no transparent entry.
			transparentIndex = colorModel.getTransparentPixel();

			notifyListeners();
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	
	public synchronized void removeListener(PixelCanvas listener)
	{
		if (listener != null)
			listeners.removeElement(listener);
	}
	
	private synchronized void notifyListeners()
	{
		for(int i=0; i<listeners.size(); i++)
		{
			((PixelCanvas)listeners.elementAt(i)).rebuildImage();
			((PixelCanvas)listeners.elementAt(i)).repaint();
		}
	}
}

/*
 * Grabs an indexed-colour Image into a byte array, can cut it vertically into equal frames chosen
 * with setFrame, and, when the palette has a transparent index, builds per-row run lengths that
 * drawSpriteClipped uses to skip transparent pixels. width, height, pixelData and runs always
 * describe the selected frame. setImage, setFrameCount and setTransparentIndex each rebuild the
 * decoded data.
 */
package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

/**
 * Sprite: Pixel-based sprite, used for drawing onto a PixelCanvas.
 */

public class Sprite extends Panel
{
	/**
	 * Attributes: frames
	 */

	private int frameCount = 1;
	/**
	 * Requests at or beyond frameCount are ignored by setFrame.
	 */
	private int frameIndex;

	/**
	 * Image attributes
	 */

	public  Image   image;
	/**
	 * −1 means no transparent colour, so runs stays null and the sprite draws opaquely.
	 */
	private int     transparentIndex = -1;

	public int width;
	public int height;

	public byte[]   pixelData;
	private byte[][] frameData;
	/**
	 * Per row, alternating transparent and visible lengths, starting with transparent; a row that
	 * starts visible begins with a 0.
	 */
	public  int[][]    runs;
	private int[][][]  frameRuns;

	private void decodeRuns()
	{
		boolean found = false;

		this.runs = null;

		if(transparentIndex < 0) return;
		if(pixelData == null || pixelData.length <= 0) return;

		byte transparentByte = (byte)transparentIndex;

		this.runs = new int[height][];

		int[][] manyRuns = new int[height][width + 2];

		for(int y=0;y<height;y++)
		{
			int count     = 0;
			int invisible = 0;
			int visible   = 0;
			byte last;

			/**
			 * Set the last to be whatever is the first byte.
			 */

			last = pixelData[width * y];

			if(last == transparentByte)
			{
				found = true;

				invisible++;
			}
			else
			{
				/**
				 * The row starts with a visible pixel.
				 */

				visible++;
			}

			for(int x=1;x<width;x++)
			{
				if(last == transparentByte)
				{
					last = pixelData[x + width * y];

					/**
					 * The previous pixel was transparent.
					 */

					if(last == transparentByte)
					{
						found = true;

						invisible++;
					}
					else
						visible++;
				}
				else
				{
					last = pixelData[x + width * y];

					if(last == transparentByte)
					{
						// A visible-to-transparent change closes a pair and opens the next with
						// one transparent pixel. Row T T V V T V yields [2, 2, 1, 1].
						manyRuns[y][count++] = invisible;
						manyRuns[y][count++] = visible;

						invisible = 1;

						visible = 0;
					}
					else
						visible++;
				}
			}

			if(invisible > 0 || visible > 0)
			{
				manyRuns[y][count++] = invisible;

				manyRuns[y][count++] = visible;
			}

			this.runs[y] = new int[count];

			System.arraycopy(manyRuns[y],0,this.runs[y],0,this.runs[y].length);
		}

		// If no pixel in the whole image is transparent, runs is dropped and the sprite draws
		// opaquely.
		if(!found) this.runs = null;
	}

	private void decodeFrames()
	{
		if (frameData != null)
		{
			for (int i = 0; i<frameData.length; i++)
			{
				// decodeRuns reads pixelData and writes runs, so each frame is swapped in in turn;
				// splitFrames then restores the selected frame.
				pixelData = frameData[i];
				decodeRuns();

				frameRuns[i] = runs;
			}
		}
		else
		{
			decodeRuns();
		}
	}

	private void splitFrames()
	{
		/**
		 * Divide the image into the number of pieces specified in frameCount
		 * and store those new pieces into frameData[], calling decodeRuns()
		 * for later display.
		 */

		if(image == null) return;

		frameData = new byte[frameCount][];
		frameRuns = new int[frameCount][][];

		int pieceSize;

		// E.g. a 120-row image with 8 frames gives 15-row frames; any remainder rows are dropped.
		height /= frameCount;

		pieceSize = width * height;

		for(int i=0;i<frameData.length;i++)
		{
			frameData[i] = new byte[pieceSize];

			System.arraycopy(pixelData,i * frameData[i].length,
				frameData[i],0,frameData[i].length);
		}

		decodeFrames();

		if (frameCount > 1)
		{
			pixelData = frameData[frameIndex];
			runs = frameRuns[frameIndex];
		}
	}

	public void setFrame(int num)
	{
		// setFrame needs frames to exist, so an image must already have been set.
		if (frameIndex == num || num >= frameCount)
			return;

		frameIndex = num;

		pixelData = frameData[frameIndex];
		runs = frameRuns[frameIndex];
	}

	public void setFrameCount(int frameCount)
	{
		if (frameCount > 0)
			this.frameCount = frameCount;

		if (frameIndex >= this.frameCount)
			frameIndex = 0;

		// Clearing image first makes setImage's identity check pass, so the image is regrabbed and
		// split with the new count.
		Image whole = image;
		image = null;
		setImage(whole);
	}

	/**
	 * Grab the image's pixels and rebuild the frames and run data.
	 */

	public void setImage(Image image)
	{
		if (this.image == image)
			return;

		this.image = image;

		boolean done = false;

		try
		{
			if (this.image == null)
				return;

			// Grabs in the image's own colour model, which the later IndexColorModel cast and
			// byte[] cast depend on.
			PixelGrabber pixelGrabber = new PixelGrabber(this.image,0,0,this.image.getWidth(this),this.image.getHeight(this),false);

			if (pixelGrabber == null)
				return;

			// After an interrupt the grab is simply retried.
			while(!done)
			{
				try
				{
					done = pixelGrabber.grabPixels();

					// On a grab error the image is flushed and setImage returns before
					// splitFrames.
					if ((pixelGrabber.getStatus() & ImageObserver.ERROR) > 0)
					{
						this.image.flush();

						return;
					}
				}
				catch (InterruptedException ie1)
				{
				}
			}

			setTransparentIndex(((IndexColorModel)pixelGrabber.getColorModel()).getTransparentPixel());

			pixelData = (byte[]) pixelGrabber.getPixels();
			width = pixelGrabber.getWidth();
			height = pixelGrabber.getHeight();

			/**
			 * Rebuild the run data for the new pixels.
			 */
			frameData = null;
			decodeFrames();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Runs even if the block above threw.
		splitFrames();
	}

	public void setTransparentIndex(int index)
	{
		// Child Sprite components receive the same transparent index.
		Component[] components = getComponents();

		if(components != null) for(int i=0;i<components.length;i++)
			if(components[i] instanceof Sprite)
				((Sprite)components[i]).setTransparentIndex(index);

		if (transparentIndex == index) return;

		transparentIndex = index;

		/**
		 * Rebuild the run data for the new transparent index.
		 */
		 decodeFrames();
	}
}

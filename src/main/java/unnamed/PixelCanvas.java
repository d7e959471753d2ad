/*
 * Draws into an AWT panel through 8-bit palette-indexed byte arrays. pixels backs a
 * MemoryImageSource with an IndexColorModel built from the palette, and backPixels is a same-sized
 * background buffer refilled according to the fill mode: solid colour, sprite at the origin,
 * centred sprite or tiled sprite. Any size, bounds or palette change reallocates both arrays and
 * the image, discarding their contents. To show a frame, copyBuffer copies the background into
 * pixels, drawing goes on top, and flushPixels pushes the result to the image that paint draws.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * PixelCanvas: Blitting-style graphics object.
 */
public class PixelCanvas extends Panel
{
	private Image bufferImage;
	private MemoryImageSource imageSource;
	private ColorModel        colorModel;

	/**
	 * The canvas registers itself as a listener on whichever palette it holds.
	 */
	public  Palette palette;
	/**
	 * Row-major, width × height bytes, one palette index per pixel.
	 */
	public  byte[]    pixels;
	public  byte[]    backPixels;
	private int       fillMode;
	public  int       fillValue;
	private Sprite    sprite;
	public  BitmapFont textRenderer;

	public PixelCanvas()
	{
		super();

		setLayout(null);
		setPalette(new Palette());
	}

	/**
	 * Blit a sprite into the canvas' front pixel buffer.
	 */
	public void drawSprite(Sprite sprite, int x, int y)
	{
		drawSpriteClipped(pixels, size().width, sprite, x, y);
	}

	/**
	 * Blit a sprite into the 'buffer' byte array, clipped to its bounds.
	 * Transparent runs of the sprite are skipped.
	 */
	public static void drawSpriteClipped(byte[] buf, int bufw,Sprite sprite,int x,int y)
	{
		// Buffers are row-major with width bufw, so the height follows from the length.
		int bufh = buf.length/bufw;

		int xmin=0,xmax=sprite.width;
		int ymin=0,ymax=sprite.height;

		if (!sprite.isVisible())
			return;

		// With no run data the sprite has no transparency and is copied opaquely.
		if (sprite.runs == null)
		{
			blitBytes(buf, bufw, sprite.pixelData, sprite.width, x, y);

			return;
		}

		/* To avoid generating IndexOutOfBounds */

		if(x < 0)
			xmin -= x;
		if(x + xmax > bufw)
			xmax = bufw - x;

		if(y < 0)
			ymin -= y;
		if(y + ymax > bufh)
			ymax = bufh - y;

		for(int row=ymin;row<ymax;row++)
		{
			// p = 1 marks the current run as transparent; it flips after every run.
			int     p = 1;
			/**
			 * Runs alternate between transparent and visible, starting
			 * with a transparent one; only visible runs are copied.
			 */
			int     runX = 0;
			int len,left;

			for(int run=0;run<sprite.runs[row].length;run++)
			{
				if(p == 0) /* draw this run? */
				{
					if(runX >= xmin || runX + sprite.runs[row][run]-1 >= xmin)
					{
						if(runX < xmin) /* this run starts before the clip edge? */
						{
							left = xmin;

							/* len is the visible part of this run,
							   left is where it starts. */

							len = Math.min(sprite.runs[row][run] - (left - runX),
								xmax - left);
						}
						else
						{
							left = runX;

							len = Math.min(sprite.runs[row][run],
								xmax - left);
						}

						/* draw the visible part of this run */

						System.arraycopy(sprite.pixelData,left + row * sprite.width,
							buf,x + left + (y + row) * bufw,len);
					}
				}

				// Runs lying wholly past the right clip edge are skipped.
				if((runX += sprite.runs[row][run]) > xmax)
					break;

				p ^= 1;
			}
		}
	}

	/**
	 * Opaque clipped copy. offset skips source columns left of the destination, and source row yy
	 * − y aligns rows, e.g. y = −2 copies source row 2 into destination row 0.
	 */
	public static void blitBytes(byte[] dst,int dstW,byte[] src,int srcW,int x,int y)
	{
		int dstH = dst.length/dstW;
		int srcH = src.length/srcW;

		int minX = Math.max(x,0);
		int maxX = Math.min(dstW,x + srcW);

		int minY = Math.max(y,0);
		int maxY = Math.min(dstH,y + srcH);

		int offset = 0;

		if (x < 0) offset = Math.abs(x);

		// Nothing is copied when the source lies wholly off the left or right edge.
		if (minX < maxX)
		{
			for(int yy=minY;yy<maxY;yy++)
				System.arraycopy(src,offset + srcW * (yy - y),dst,minX + dstW * yy, maxX - minX);
		}
	}

	public void drawText(String text,int x,int y,int value)
	{
		if (textRenderer != null)
			textRenderer.drawText(this,text,x,y,value);
	}

	/**
	 * Reset the 'backPixels' array to an initial value based on the current
	 * fill mode and value. Other drawing should follow.
	 */
	public void refillPixels()
	{
		// Only FILL_COLOR overwrites every byte; the sprite modes write only where the sprite
		// lands and leave the rest as it was. The default mode is FILL_COLOR with value 0.
		switch (fillMode)
		{
		case FILL_COLOR:
			{
				byte value = (byte)fillValue;

				for(int i=0;i<backPixels.length;i++)
					backPixels[i] = value;

				break;
			}
		case FILL_SPRITE:
			{
				if (sprite != null)
				{
					drawSpriteClipped(backPixels, size().width,
							sprite, 0, 0);
				}
				break;
			}
		case FILL_CENTERED:
			{
				if (sprite != null)
				{
					drawSpriteClipped(backPixels, size().width, sprite,
							(size().width >> 1) - (sprite.width >> 1),
							(size().height >> 1) - (sprite.height >> 1));
				}

				break;
			}
		case FILL_TILED:
			{
				if (sprite != null)
				{
					// Tiles step by the sprite's size, and the ones on the right and bottom edges
					// are clipped.
					for(int y=0;y<size().height - 1;y+=sprite.height)
						for(int x=0;x<size().width - 1;x+=sprite.width)
						{
							drawSpriteClipped(backPixels, size().width, sprite, x, y);
						}
				}
				break;
			}
		}
	}

	/**
	 * Create a new MemoryImageSource using the current image parameters.
	 */
	public void rebuildImage()
	{
		if (bufferImage != null)
		{
			bufferImage.flush();
			bufferImage = null;
		}

		// Fresh arrays on every rebuild, so references to the old ones held elsewhere no longer
		// reach the screen.
		pixels = new byte[size().width * size().height];

		backPixels = new byte[pixels.length];

		// At zero size no image is made and paint draws nothing.
		if (pixels.length > 0)
		{
			colorModel = new IndexColorModel(8,256,palette.reds,palette.greens,palette.blues);

			imageSource = new MemoryImageSource(size().width,size().height,colorModel,pixels,0,size().width);

			// Animated so that newPixels pushes each change to the image.
			imageSource.setAnimated(true);

			bufferImage = createImage(imageSource);
			refillPixels();
		}
	}

	public void finalize() throws Throwable
	{
		if (bufferImage != null)
		{
			bufferImage.flush();
			bufferImage = null;
		}

		super.finalize();
	}

	public Dimension getSize()
	{
		return size();
	}

	public void paint(Graphics g)
	{
		if (bufferImage != null)
			g.drawImage(bufferImage,0,0,this);
	}

	/**
	 * Every size-changing override rebuilds the buffers after the superclass call.
	 */
	public void reshape(int x,int y,int width,int height)
	{
		super.reshape(x,y,width,height);

		rebuildImage();
	}

	public void resize(int x,int y)
	{
		super.resize(x,y);

		rebuildImage();
	}

	public void resize(Dimension d)
	{
		super.resize(d);

		rebuildImage();
	}

	public void setFillValue(int value)
	{
		if (fillValue != value)
		{
			fillValue = value;

			refillPixels();
		}
	}

	public void setFillMode(int mode)
	{
		if (fillMode != mode)
		{
			fillMode = mode;

			refillPixels();
		}
	}

	public void setSprite(Sprite sprite)
	{
		if (this.sprite != sprite)
		{
			this.sprite = sprite;

			refillPixels();
		}
	}

	/**
	 * Only a different, non-null array of the same length is taken, and it is then refilled by the
	 * fill mode, overwriting what it held.
	 */
	public void setBackPixels(byte[] buffer)
	{
		if (buffer != null && buffer != backPixels &&
			buffer.length == backPixels.length)
		{
			backPixels = buffer;

			refillPixels();
		}
	}

	public void setBounds(int x,int y,int width,int height)
	{
		super.setBounds(x,y,width,height);

		rebuildImage();
	}

	public void setBounds(Rectangle r)
	{
		super.setBounds(r);

		rebuildImage();
	}

	public void setPalette(Palette palette)
	{
		// The canvas detaches from the old palette before attaching to the new one.
		if (palette != null && palette != this.palette)
		{
			if (this.palette != null)
				this.palette.removeListener(this);

			this.palette = palette;

			this.palette.addListener(this);

			rebuildImage();
		}
	}

	public void setSize(int width,int height)
	{
		super.setSize(width,height);

		rebuildImage();
	}

	public void setSize(Dimension d)
	{
		super.setSize(d);

		rebuildImage();
	}

	/**
	 * Paints straight over the panel without AWT's default background clear.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	/**
	 * Overwrites the front buffer with the background, so overlays must be drawn after this and
	 * before flushPixels.
	 */
	public void copyBuffer()
	{
		System.arraycopy(backPixels,0,pixels,0,pixels.length);
	}

	public void flushPixels()
	{
		imageSource.newPixels();
	}








	/**
	 * Fill modes.
	 */

	public static final int FILL_COLOR    = 0,
							FILL_SPRITE   = 1,
							FILL_CENTERED = 2,
							FILL_TILED    = 3;

}

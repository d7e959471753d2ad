/*
 * Animates the clearing of one board row. It copies that row's 15-pixel-high strip from the
 * board's back buffer. Each animate call then overwrites growing parts of every cell in the copy
 * with fill bytes. draw blits the copy onto the board's pixels at the same row.
 */
package unnamed;

public class RowClearEffect {
	// state
	private GameBoard board;
	private byte[] pixels;
	private byte[] fillPixels;
	public int row;
	private long lastStepTime;
	private long stepDurationMs;
	private int step;
	
	public RowClearEffect(GameBoard board, int row)
	{
		int S = 15;
		this.stepDurationMs = 35;
		this.board = board;
		this.row = row;
		lastStepTime = System.currentTimeMillis();
		step = 0;
		pixels = new byte[ board.size().width * S ];
		fillPixels = new byte[ board.size().width * S ];
		// The strip starts at pixel row row * 15 and spans the board's full pixel width.
		System.arraycopy( board.backPixels, board.size().width * row * S, pixels, 0, pixels.length );
		for ( int i = 0; i < fillPixels.length; i++ ) fillPixels[i] = (byte)board.fillValue;
	}
	
	public void draw()
	{
		PixelCanvas.blitBytes( board.pixels, board.size().width, pixels, board.size().width, 0, row * 15 );
	}
	
	public boolean animate()
	{
		int S = 15;
		// Step rises by one every 35 ms after construction; at step 7, after 245 ms, animate
		// returns false and leaves the strip as it is.
		step = (int)((System.currentTimeMillis() - lastStepTime) / stepDurationMs);
		if ( step >= S / 2 ) return false;
		for ( int x = 0; x < board.getWidth(); x++ ) {
			for ( int i = 0; i < S / 2; i++ )
				System.arraycopy( fillPixels, i * board.size().width + (x * S), pixels, i * board.size().width + (x * S), step );
			for ( int i = 0; i < step; i++ )
				System.arraycopy( fillPixels, i * board.size().width + (x * S) + (S / 2), pixels, i * board.size().width + (x * S) + (S / 2), S / 2 );
			for ( int i = S / 2; i < S; i++ )
				System.arraycopy( fillPixels, i * board.size().width + (x * S) + (S - step), pixels, i * board.size().width + (x * S) + (S - step), step );
			for ( int i = 0; i < step; i++ )
				System.arraycopy( fillPixels, (S - i - 1) * board.size().width + (x * S), pixels, (S - i - 1) * board.size().width + (x * S), S / 2 );
		}
		return true;
	}
	
	/**
	 * offset plus the strip length must not exceed the given array's length, or arraycopy throws;
	 * the call only affects steps drawn after it.
	 */
	public void setFillPixels(byte[] pixels, int offset)
	{
		System.arraycopy( pixels, offset, fillPixels, 0, this.fillPixels.length );
	}
}

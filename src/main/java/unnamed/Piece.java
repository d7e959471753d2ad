/*
 * Holds one falling piece: its type, rotation and board cell position, and moves it under game
 * timing. Shapes come from a 28-entry table indexed by type plus rotation times seven. Every move
 * or rotation first asks the GameBoard's canPlace whether the candidate shape fits before it
 * changes column, row or rotation. tick drives the fall: one row per fall delay, one row per tick
 * while soft dropping, or all the way at once after a hard drop request. On landing it writes the
 * cells with placeCells and clears active, and drawing maps each set shape cell to a 15-pixel
 * sprite.
 */
package unnamed;

public class Piece {
	// constants
	private static final byte[][][] shapes =
	{
		// no rotation
		{
			{1,1,0,0}, 
			{1,1,0,0}, 
			{0,0,0,0}, 
			{0,0,0,0}
		}, 
		{
			{0,0,0,0}, 
			{1,1,1,1}, 
			{0,0,0,0}, 
			{0,0,0,0}
		}, 
		{
			{1,1,0,0},
			{0,1,1,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,1,1,0},
			{1,1,0,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{1,0,0,0},
			{1,1,1,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,0,1,0},
			{1,1,1,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,1,0,0},
			{1,1,1,0},
			{0,0,0,0},
			{0,0,0,0}
		},

		// rotation 1
		{
			{1,1,0,0}, 
			{1,1,0,0}, 
			{0,0,0,0}, 
			{0,0,0,0}
		}, 	
		{
			{0,0,1,0},
			{0,0,1,0},
			{0,0,1,0},
			{0,0,1,0}
		},
		{
			{0,0,1,0},
			{0,1,1,0},
			{0,1,0,0},
			{0,0,0,0}
		},
		{
			{0,1,0,0},
			{0,1,1,0},
			{0,0,1,0},
			{0,0,0,0}
		},
		{
			{0,1,1,0},
			{0,1,0,0},
			{0,1,0,0},
			{0,0,0,0}
		},
		{
			{0,1,0,0},
			{0,1,0,0},
			{0,1,1,0},
			{0,0,0,0}
		},
		{
			{0,1,0,0},
			{0,1,1,0},
			{0,1,0,0},
			{0,0,0,0}
		},

		// rotation 2
		{
			{1,1,0,0}, 
			{1,1,0,0}, 
			{0,0,0,0}, 
			{0,0,0,0}
		}, 	
		{
			{0,0,0,0},
			{0,0,0,0},
			{1,1,1,1},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{1,1,0,0},
			{0,1,1,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{0,1,1,0},
			{1,1,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{1,1,1,0},
			{0,0,1,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{1,1,1,0},
			{1,0,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{1,1,1,0},
			{0,1,0,0},
			{0,0,0,0}
		},

		// rotation 3
		{
			{1,1,0,0}, 
			{1,1,0,0}, 
			{0,0,0,0}, 
			{0,0,0,0}
		}, 	
		{
			{0,1,0,0},
			{0,1,0,0},
			{0,1,0,0},
			{0,1,0,0}
		},
		{
			{0,1,0,0},
			{1,1,0,0},
			{1,0,0,0},
			{0,0,0,0}
		},
		{
			{1,0,0,0},
			{1,1,0,0},
			{0,1,0,0},
			{0,0,0,0}
		},
		{
			{0,1,0,0},
			{0,1,0,0},
			{1,1,0,0},
			{0,0,0,0}
		},
		{
			{1,1,0,0},
			{0,1,0,0},
			{0,1,0,0},
			{0,0,0,0}
		},
		{
			{0,1,0,0},
			{1,1,0,0},
			{0,1,0,0},
			{0,0,0,0}
		}
	};

	/**
	 * Edge of the scanned square of each 4x4 grid, in cells, per type; drawAt and isBlockedBelow
	 * only look at this many entries along each index, so the line piece needs all 4 and the
	 * square 2.
	 */
	private static final byte[] sizes =
	{
		2, 4, 3, 3, 3, 3, 3
	};
	
	// states
	public int column;
	public int row;
	/**
	 * Always 0 to 3; a shape is found at type + rotation * 7, so type 2 at rotation 3 uses entry
	 * 23.
	 */
	private int rotation;
	public int type;
	private long lastFallTime;
	/**
	 * Wait before the next gravity step; it starts at 800 ms for the first fall, and tick then
	 * replaces it with baseFallDelay.
	 */
	private long currentFallDelay;
	private long baseFallDelay;
	private boolean softDropping;
	private boolean hardDropping;
	public boolean active;

	/**
	 * Counts the rows a hard drop descends, plus one for each soft-dropping gravity step,
	 * including a step that lands instead of moving.
	 */
	public int dropDistance;
	
	public Piece(int column, int row, int type, long baseFallDelay)
	{
		this.column = column;
		this.row = row;
		this.rotation = 0;
		this.type = type;
		lastFallTime = System.currentTimeMillis();
		currentFallDelay = 800;
		this.baseFallDelay = baseFallDelay;
		softDropping = false;
		hardDropping = false;
		dropDistance = 0;
		active = true;
	}
	
	/**
	 * Returns true as soon as canPlace rejects the current shape one row lower.
	 */
	public boolean isBlockedBelow(GameBoard board)
	{
		for ( int i = 0; i < sizes[ type ]; i++ ) {
			for ( int j = 0; j < sizes[ type ]; j++ ) {
				// blocked if the shape can't be placed one row lower
				if ( !board.canPlace( column, row+1, shapes[ type + rotation * 7 ] ) ) return true;
			}
		}
		return false;
	}
	
	public void draw(PixelCanvas canvas, Sprite s)
	{
		drawAt( canvas, s, 0, 0 );
	}

	/**
	 * The first shape index is the horizontal cell offset and the second the vertical one, so a
	 * row as written in the table is drawn as a screen column; for example, column 3, i = 1 and x
	 * = 0 put the sprite at pixel x 60. The sprite frame is set to the type, so each type gets its
	 * own image.
	 */
	public void drawAt(PixelCanvas canvas, Sprite s, int x, int y)
	{
		int S = 15;
		for ( int i = 0; i < sizes[ type ]; i++ ) {
			for ( int j = 0; j < sizes[ type ]; j++ ) {
				if ( shapes[ type + rotation * 7 ][i][j] != 0 ) {
					s.setFrame( type );
					canvas.drawSprite( s, (column * S) + (i * S) + x, (row * S) + (j * S) + y );
				}
			}
		}
	}
	
	public void stopSoftDrop()
	{
		softDropping = false;
	}
	
	public void startSoftDrop()
	{
		softDropping = true;
	}
	
	/**
	 * Only sets the flag; the drop itself happens on the next tick.
	 */
	public void requestHardDrop(GameBoard board)
	{
		hardDropping = true;
	}
	
	public byte[][] getShape()
	{
		return shapes[ type + rotation * 7 ];
	}
	
	/**
	 * Counts first-index slices with any set cell, which is the number of occupied screen columns;
	 * type 1 at rotation 0 gives width 1 and, from getHeight, height 4.
	 */
	public int getWidth()
	{
		int width = 0;
		for ( int i = 0; i < 4; i++ ) {
			for ( int j = 0; j < 4; j++ ) {
				if ( shapes[ type + rotation * 7 ][i][j] != 0 ) {
					width++;
					break;
				}
			}
		}
		return width;
	}
	
	public int getHeight()
	{
		int height = 0;
		for ( int i = 0; i < 4; i++ ) {
			for ( int j = 0; j < 4; j++ ) {
				if ( shapes[ type + rotation * 7 ][j][i] != 0 ) {
					height++;
					break;
				}
			}
		}
		return height;
	}
	
	public boolean isDropping()
	{
		return softDropping || hardDropping;
	}

	public void tick(GameBoard board)
	{
		// Checked before the timer, so a requested hard drop wins over gravity and lands the piece
		// in a single tick.
		if ( hardDropping ) {
			while ( !isBlockedBelow( board ) ) { 
				row++; 
				dropDistance++;
			}
			board.placeCells( column, row, type, shapes[ type + rotation * 7 ] );
			active = false;
		}
		else if ( System.currentTimeMillis() - lastFallTime > currentFallDelay || softDropping ) {
			// While soft dropping, the time test is bypassed, so the piece moves one row on every
			// tick.
			if ( softDropping ) dropDistance++;
			currentFallDelay = baseFallDelay;
			// Restarting the timer here makes the next timed fall wait a full baseFallDelay from
			// this step.
			lastFallTime = System.currentTimeMillis();
			if ( !isBlockedBelow( board ) ) {
				row++;
			}
			else {
				// Landing happens only on a gravity step, so a piece stays movable for one delay
				// after it first touches something below.
				board.placeCells( column, row, type, shapes[ type + rotation * 7 ] );
				active = false;
			}
		}
	}
	
	public boolean moveLeft(GameBoard board)
	{
		if ( board.canPlace( column - 1, row, shapes[ type + rotation * 7 ] ) ) {
			column--;
			return true;
		}
		return false;
	}
	
	public boolean moveRight(GameBoard board)
	{
		if ( board.canPlace( column + 1, row, shapes[ type + rotation * 7 ] ) ) {
			column++;
			return true;
		}
		return false;
	}
	
	/**
	 * Tries the new rotation in place, then shifted one column right, then one column left. If
	 * none fits, rotation and column keep their old values and false is returned. Rotation 3 wraps
	 * to 0.
	 */
	public boolean rotateClockwise(GameBoard board)
	{
		int rot = rotation + 1;
		if ( rot > 3 ) rot = 0;
		if ( board.canPlace( column, row, shapes[ type + rot * 7 ] ) ) {
			rotation = rot;
			return true;
		}
		if ( board.canPlace( column + 1, row, shapes[ type + rot * 7 ] ) ) {
			column++;
			rotation = rot;
			return true;
		}
		if ( board.canPlace( column - 1, row, shapes[ type + rot * 7 ] ) ) {
			column--;
			rotation = rot;
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same order of trials as rotateClockwise, with rotation 0 wrapping to 3.
	 */
	public boolean rotateCounterClockwise(GameBoard board)
	{
		int rot = rotation - 1;
		if ( rot < 0 ) rot = 3;
		if ( board.canPlace( column, row, shapes[ type + rot * 7 ] ) ) {
			rotation = rot;
			return true;
		}
		if ( board.canPlace( column + 1, row, shapes[ type + rot * 7 ] ) ) {
			column++;
			rotation = rot;
			return true;
		}
		if ( board.canPlace( column - 1, row, shapes[ type + rot * 7 ] ) ) {
			column--;
			rotation = rot;
			return true;
		}
		return false;
	}
}

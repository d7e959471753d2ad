/*
 * Keeps a column-by-row grid of cell values, draws locked blocks into the canvas's back pixel
 * buffer as 15-pixel tiles, and runs a four-state machine (title, playing, row clear, game over)
 * that step() advances. While playing, step ticks the current piece and spawns a new one once it
 * is gone. Locking goes through lockPiece and placeCells, which write and draw the cells and then
 * call clearFullRows. That empties each full row, starts a RowClearEffect for it and enters the
 * row-clear state, and finishRowClear later shifts the rows above down. Scoring uses game's
 * integer slots 0 and 1, and speed is kept in dropInterval, which is handed to each new Piece.
 */
package unnamed;

import com.normetix.games.tetris.Tetris;

import java.util.Vector;

/**
 * Piece placement, row clearing, high-level board logic.
 */

public class GameBoard extends PixelCanvas
{
	/**
	 * Counted down once per step in the game-over state; spawnPiece sets it to 200, so the title
	 * returns on the 201st step.
	 */
	private int gameOverTimer;

	// The board is made up of memory cells. Each cell corresponds to a block
	// of a particular type, or is empty.
	// A value of 0 indicates an empty cell; otherwise it holds the type plus one.

	private int[][] cells;

	private int width;
	private int height;

	/**
	 * Starts at 800, loses 80 for every ten lines and is floored at 0, so it reaches 0 after ten
	 * level-ups.
	 */
	private int   dropInterval;
	/**
	 * Lines cleared since the last level-up, not the game total.
	 */
	private int   linesCleared;

	public Piece current;
	public int   nextShape;

	public Tetris game;

	/**
	 * Effects for the rows emptied by the current lock, in top-to-bottom order; finishRowClear
	 * drains it.
	 */
	private Vector clearingRows = new Vector(4);

	private int  state;
	private int  anchorRow;
	private int  lastRow;
	private boolean locked;

	public GameBoard(int width,int height,Tetris game)
	{
		super();

		this.game = game;

		cells = new int[width][height];

		this.width  = width;
		this.height = height;

		dropInterval = 800;
		linesCleared = 0;

		// Slot 1 starts at 1 and multiplies every score award.
		game.setScrambledInt(1,1);

		state   = S_TITLE;
		locked  = false;

		lastRow = -1;
		anchorRow = -1;
	}

	public void placeCells(int column,int row,int type,byte[][] data)
	{
		final int SIZE = 15;

		byte[] graphicsMem = super.backPixels;

		// Awards slot 1 × current.dropDistance × 5 to slot 0, e.g. 2 × 3 × 5 = 30. It reads
		// current rather than a parameter, so current must be set.
		game.addScrambledInt(0,game.getScrambledInt(1) * current.dropDistance * 5);
		game.repaint();

		// Shape data is indexed [x][y] and only nonzero entries are written; there is no bounds
		// check here, so callers rely on canPlace.
		for(int x=0;x<data.length;x++)
		for(int y=0;y<data[0].length;y++)
		{
			if(data[x][y] != 0)
			{
				cells[column+x][row+y] = type + 1;

				game.pieceSheet.setFrame(type);
				drawSpriteClipped(graphicsMem,getSize().width,
									game.pieceSheet,
									(column+x) * SIZE,
									(row+y) * SIZE);
			}
		}

		setBackPixels(graphicsMem);

		clearFullRows();
	}

	public void lockPiece(Piece piece)
	{
		placeCells(piece.column,piece.row,piece.type,piece.getShape());
	}

	public void clearFullRows()
	{
		int previous = linesCleared;

		// Each full row is emptied at once by startRowClear, so the scan continues over the
		// updated grid and effects are queued top to bottom.
		for(int y=0;y<height;y++)
		{
			if(isRowFull(y))
			{
				linesCleared++;
				startRowClear(y);
				state = S_ROWCLEAR;
			}
		}

		// The difference is the number of rows this lock cleared; 0, or more than 4, matches no
		// case, e.g. two rows give 75 × slot 1.
		switch(linesCleared - previous)
		{
			case 1:
			{
				game.playEffect(Tetris.resources.apply("SOUNDSINGLE"));
				game.addScrambledInt(0,game.getScrambledInt(1) * 25);
				break;
			}
			case 2:
			{
				game.playEffect(Tetris.resources.apply("SOUNDDOUBLE"));
				game.addScrambledInt(0,game.getScrambledInt(1) * 75);
				break;
			}
			case 3:
			{
				game.playEffect(Tetris.resources.apply("SOUNDTRIPLE"));
				game.addScrambledInt(0,game.getScrambledInt(1) * 100);
				break;
			}
			case 4:
			{
				game.playEffect(Tetris.resources.apply("SOUNDQUAD"));
				game.addScrambledInt(0,game.getScrambledInt(1) * 150);
				break;
			}
		}

		// The counter is reset to 0 rather than reduced by 10, so lines beyond ten are not
		// carried: at 9, clearing 2 gives 11, then 0.
		if (linesCleared >= 10)
		{
			game.addScrambledInt(1,1);
			linesCleared = 0;
			dropInterval -= 80;

			if(dropInterval < 0)
				dropInterval = 0;
		}

		game.repaint();
	}

	public void clearBoard()
	{
		for(int x=0;x<width;x++)
		for(int y=0;y<height;y++)
			cells[x][y] = 0;

		redraw();
	}

	public void drawOverlay()
	{
		switch (state)
		{
		case S_TITLE:
			{
				drawCenteredText(Tetris.resources.apply("PRESSKEY"),130);
				drawCenteredText(Tetris.resources.apply("TOSTART"),150);
				break;
			}
		case S_PLAYING:
			{
				if(current != null)
				{
					current.draw(this, game.pieceSheet);
				}
				break;
			}
		case S_ROWCLEAR:
			{
				for(int i=0;i<clearingRows.size();i++)
				{
					((RowClearEffect)clearingRows.elementAt(i)).draw();
				}
			}
			break;
		case S_GAMEOVER:
			{
				drawCenteredText(Tetris.resources.apply("GAME"),130);
				drawCenteredText(Tetris.resources.apply("OVER"),150);
			}
			break;
		}
	}

	private void drawCenteredText(String text,int y)
	{
		// Text is centred within a 150-pixel span: a 60-pixel word starts at (150 − 60) / 2 = 45.
		final int    X      = 150;
		final int    SHADOW = 124;
		final int    TEXT   = -2;

		int pos = (X - super.textRenderer.measureText(text)) / 2;

		// The shadow is drawn first, one pixel down and right, so the text lands on top of it.
		drawText(text,pos + 1,y + 1,SHADOW);
		drawText(text,pos,    y,    TEXT);
	}

	/**
	 * Works upward from targetRow so each row copies its upper neighbour before that neighbour is
	 * overwritten; the top row is then emptied.
	 */
	private void shiftRowsDown(int targetRow)
	{
		for(int x=0;x<width;x++)
		for(int y=targetRow;y>0;y--)
			cells[x][y] = cells[x][y-1];

		for(int x=0;x<width;x++)
			cells[x][0] = 0;
	}

	/**
	 * Return the number of rows on the board.
	 */

	public int getHeight()
	{
		return height;
	}

	/**
	 * Return the number of columns on the board.
	 */

	public int getWidth()
	{
		return width;
	}

	/**
	 * Return true once the game has ended.
	 */

	public boolean isGameOver()
	{
		return state == S_GAMEOVER;
	}

	/**
	 * Return true when a game is taking place, as opposed to an idle demo.
	 */

	public boolean isPlaying()
	{
		// The row-clear pause still counts as playing.
		return state == S_PLAYING || state == S_ROWCLEAR;
	}

	/**
	 * Update method, called as often as possible (game loop).
	 */

	public void step()
	{
		switch (state)
		{
		case S_PLAYING:
			{
				if (current != null)
				{
					// tick may deactivate the piece; dropping the reference makes the next step
					// spawn another.
					current.tick(this);

					if (!current.active)
					{
						if (current.isDropping())
							game.playEffect(Tetris.resources.apply("SOUNDDROP"));

						current = null;
					}
				}
				else
				{
					spawnPiece();
				}
				break;
			}
		case S_ROWCLEAR:
			{
				for (int i = 0;i<clearingRows.size();i++)
				{
					// The first effect whose animate returns false ends the clear; finishRowClear
					// empties the list, so the loop must stop there.
					if (!((RowClearEffect) clearingRows.elementAt(i)).animate())
					{
						finishRowClear();

						break;
					}
				}

				break;
			}
		case S_GAMEOVER:
			{
				gameOverTimer--;

				if(gameOverTimer < 0)
				{
					game.submitScore(0);

					try
					{
						// Blocks the calling thread for five seconds after the score is submitted.
						Thread.sleep(5000);
					}
					catch (InterruptedException ignored){}

					state = S_TITLE;
				}
				break;
			}
		}
	}

	public void spawnPiece()
	{
		locked = false;

		// The new piece takes the shape chosen at the previous spawn; the very first uses
		// nextShape's default of 0.
		current = new Piece(width / 2 - 1,0,nextShape,dropInterval);

		nextShape = (int) (Math.random() * 7.0);

		// If the spawn spot is blocked, the demo on the title screen restarts itself; in a game
		// the state becomes game over and the piece is still written into the grid.
		if (!canPlace(width / 2,0,current.getShape()))
		{
			if (state == S_TITLE)
				restart(true);
			else
			{
				state = S_GAMEOVER;
				gameOverTimer = 200;
				lockPiece(current);
			}
		}
	}

	/**
	 * Fails when any nonzero shape cell lies off the grid or on an occupied cell; zero cells may
	 * hang outside.
	 */
	public boolean canPlace(int column,int row,byte[][] data)
	{
		for(int x=0;x<data.length;x++)
		for(int y=0;y<data[0].length;y++)
		{
			if(x + column >= 0 && x + column < width &&
			   y + row >= 0 && y + row < height)
			{
				if(data[x][y] != 0 && cells[x + column][y + row] != 0)
					return false;
			}
			else if(data[x][y] != 0)
				return false;
		}

		return true;
	}

	/**
	 * Refills the background, then redraws every occupied cell with the sprite frame for its type.
	 */
	private void redraw()
	{
		final int SIZE = 15;

		byte[] graphicsMem = super.backPixels;

		refillPixels();

		for(int x=0;x<width;x++)
		for(int y=0;y<height;y++)
		{
			if(cells[x][y] != 0)
			{
				game.pieceSheet.setFrame(cells[x][y] - 1);

				drawSpriteClipped(graphicsMem,getSize().width,
									game.pieceSheet,
									x * SIZE,
									y * SIZE);
			}
		}

		setBackPixels(graphicsMem);
	}

	/**
	 * The row is emptied before redraw so the blank row appears in backPixels. The effect then
	 * gets that buffer and the offset of the row's first pixel, row × canvas width × 15, e.g. 3 ×
	 * 150 × 15 = 6750.
	 */
	private void startRowClear(int row)
	{
		for(int x=0;x<width;x++)
			cells[x][row] = 0;

		RowClearEffect effect = new RowClearEffect(this,row);

		clearingRows.addElement(effect);

		redraw();

		effect.setFillPixels(super.backPixels,row * getSize().width * 15);
	}

	private boolean isRowFull(int row)
	{
		for(int x=0;x<width;x++)
			if(cells[x][row] == 0)
				return false;

		return true;
	}

	public void restart(boolean demo)
	{
		// Also resets the score slots to 0 and 1 before the board is cleared and a piece is
		// spawned.
		dropInterval = 800;
		locked       = false;
		linesCleared = 0;

		game.setScrambledInt(0, 0);
		game.setScrambledInt(1, 1);

		if(demo)
		{
			state = S_TITLE;
		}
		else
		{
			state = S_PLAYING;
		}

		clearBoard();
		spawnPiece();

		game.repaint();
	}

	/**
	 * Rows are shifted in the top-to-bottom order they were queued, so shifting at an upper row
	 * never moves a lower cleared row. With rows 5 and 7 cleared, the shift at 5 leaves row 7
	 * empty in place for its own shift.
	 */
	public void finishRowClear()
	{
         /* Shift all rows down. */

         for(int i=0;i<clearingRows.size();i++)
		 shiftRowsDown(((RowClearEffect)clearingRows.elementAt(i)).row);

		redraw();

		clearingRows.removeAllElements();

		state = S_PLAYING;
	}

	/**
	 * Board states.
	 */

	private static final int S_TITLE    = 0,
							 S_PLAYING  = 1,
							 S_ROWCLEAR = 2,
							 S_GAMEOVER = 3;
}

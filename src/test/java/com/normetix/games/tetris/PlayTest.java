package com.normetix.games.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameBoard;
import unnamed.Piece;
import unnamed.PreviewPanel;

public class PlayTest {
    private static final byte[][] CELL = {{1}};
    private static final int I = 1;
    private static final int T = 6;
    private static Tetris tetris;
    private static GameBoard board;

    @BeforeClass
    public static void load() throws Exception {
        tetris = Hosted.loaded("scoreURL=http://localhost/score", "scoreId=7");
        board = Hosted.board(tetris);
    }

    private static void press(int key) {
        tetris.keyDown(new Event(tetris, Event.KEY_PRESS, null), key);
    }

    private static Piece newGameWith(int column, int type) {
        board.restart(false);
        board.current = new Piece(column, 0, type, 800);
        return board.current;
    }

    private static boolean free(int column, int row) {
        return board.canPlace(column, row, CELL);
    }

    /** Locks cells into rows top to top + rows - 1, all but one column. */
    private static void fill(int top, int rows, int gap) {
        byte[][] cells = new byte[10][rows];
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < rows; y++) {
                cells[x][y] = (byte)(x == gap ? 0 : 1);
            }
        }
        board.placeCells(0, top, 0, cells);
    }

    private static void stepUntilNextPiece() throws Exception {
        for (int wait = 0; wait < 100 && board.current == null; wait++) {
            board.step();
            Thread.sleep(10);
        }
    }

    @Test
    public void aKeyStartsAGameAndThePieceFalls() throws Exception {
        board.restart(true);
        tetris.setScrambledInt(0, 99);
        press('x');
        assertTrue(board.isPlaying());
        assertEquals(0, tetris.getScrambledInt(0));
        assertEquals(1, tetris.getScrambledInt(1));
        Piece piece = board.current;
        assertEquals(0, piece.row);
        board.step();
        assertEquals("not before the level's fall delay", 0, piece.row);
        Thread.sleep(850);
        board.step();
        assertEquals(1, piece.row);
    }

    @Test
    public void arrowsAndLettersMoveAndRotateThePieceWithinWallsAndCells() throws Exception {
        Piece piece = newGameWith(4, I);
        int[] left = {Event.LEFT, '<', ','};
        for (int i = 0; i < left.length; i++) {
            press(left[i]);
        }
        assertEquals(1, piece.column);
        int[] right = {Event.RIGHT, '>', '.'};
        for (int i = 0; i < right.length; i++) {
            press(right[i]);
        }
        assertEquals(4, piece.column);
        for (int i = 0; i < 10; i++) {
            press(Event.LEFT);
        }
        assertEquals("the left wall blocks", -1, piece.column);

        byte[][] upright = piece.getShape();
        press(Event.UP);
        assertEquals("kicked one column right", 0, piece.column);
        assertNotSame(upright, piece.getShape());
        press('s');
        assertSame(upright, piece.getShape());
        piece = newGameWith(4, T);
        for (int i = 0; i < 10; i++) {
            press(Event.RIGHT);
        }
        assertEquals("the right wall blocks", 8, piece.column);
        press('a');
        assertEquals("kicked one column left", 7, piece.column);

        piece = newGameWith(5, I);
        board.placeCells(5, 1, 0, CELL);
        press(Event.LEFT);
        assertEquals("a locked cell blocks", 5, piece.column);

        piece = newGameWith(4, I);
        press(Event.DOWN);
        board.step();
        board.step();
        assertEquals("held down, it falls every frame", 2, piece.row);
        tetris.keyUp(new Event(tetris, Event.KEY_RELEASE, null), Event.DOWN);
        board.step();
        assertEquals(2, piece.row);
        press(' ');
        board.step();
        assertFalse(piece.active);
        assertEquals(16, piece.row);
        assertFalse(free(5, 19));
    }

    @Test
    public void fullRowsClearScoreByTheTableAndTenRaiseTheLevel() throws Exception {
        int[] points = {25, 75, 100, 150};
        board.restart(false);
        for (int rows = 1; rows <= 4; rows++) {
            int well = rows - 1;
            fill(20 - rows, rows, well);
            Piece piece = new Piece(well - 1, 0, I, 800);
            board.current = piece;
            int score = tetris.getScrambledInt(0);
            press(' ');
            board.step();
            assertEquals(16, piece.dropDistance);
            assertEquals(score + 16 * 5 + points[rows - 1], tetris.getScrambledInt(0));
            stepUntilNextPiece();
            assertEquals("the rows above fell", rows < 4, !free(well, 19));
            assertTrue(free(well, 20 - (4 - rows) - 1));
        }
        assertEquals(2, tetris.getScrambledInt(1));
    }

    @Test
    public void rTogglesThePreviewsSpinning() throws Exception {
        PreviewPanel preview = (PreviewPanel)tetris.getComponent(1);
        preview.selectPiece(board.nextShape);
        preview.drawPreview(tetris.pieceSheet);
        assertTrue("the next shape is drawn", Hosted.contains(preview.pixels, 2));
        Piece piece = newGameWith(4, I);
        press(Event.UP);
        assertEquals("measured in its own rotation", 4, piece.getWidth());
        assertEquals(1, piece.getHeight());
        press('r');
        assertTrue(preview.spinning);
        press('r');
        assertFalse(preview.spinning);
    }

    @Test
    public void aClickOnTheSpeakerMutesAndUnmutes() {
        BufferedImage screen = new BufferedImage(450, 350, BufferedImage.TYPE_INT_RGB);
        tetris.mouseDown(null, 100, 300);
        assertTrue(tetris.muted);
        tetris.paintGame(screen.getGraphics());
        int muted = screen.getRGB(105, 305);
        tetris.mouseDown(null, 100, 300);
        assertFalse(tetris.muted);
        tetris.paintGame(screen.getGraphics());
        assertTrue("the other half of the icon", muted != screen.getRGB(105, 305));
        tetris.mouseDown(null, 10, 10);
        assertFalse(tetris.muted);
    }

    @Test
    public void aPieceThatCannotEnterEndsTheGameAndTheScoreIsSubmitted() throws Exception {
        newGameWith(4, I);
        fill(0, 4, 9);
        board.current = null;
        board.step();
        assertTrue(board.isGameOver());
        board.copyBuffer();
        board.drawOverlay();
        assertTrue("Game Over! is drawn", Hosted.contains(board.pixels, -2));
        for (int frame = 0; frame <= 200; frame++) {
            board.step();
        }
        assertTrue(Hosted.printed().contains("couldnt create scoreURL"));
        assertFalse(board.isGameOver());
        assertFalse(board.isPlaying());
        press('x');
        assertTrue("a key starts again on a cleared field", free(0, 0) && board.isPlaying());
    }
}

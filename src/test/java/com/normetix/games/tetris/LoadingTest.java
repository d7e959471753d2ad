package com.normetix.games.tetris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;

import org.junit.Test;

import unnamed.GameBoard;
import unnamed.Sprite;

public class LoadingTest {
    static Tetris started() throws Exception {
        Tetris tetris = Hosted.host("language=English");
        Hosted.started(tetris).resume();
        for (int wait = 0; wait < 200 && tetris.loading; wait++) {
            Thread.sleep(50);
        }
        return tetris;
    }

    private static boolean shows(GameBoard board, int colorIndex) throws Exception {
        for (int frame = 0; frame < 40; frame++) {
            if (Hosted.contains(board.pixels, colorIndex)) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void behindTheCheckTheFilesLoadAndTheTitleScreenTakesAKey() throws Exception {
        Tetris tetris = started();
        try {
            assertFalse(tetris.loading);
            assertTrue(Hosted.printed().contains("gameLoaded()"));
            assertEquals(100, tetris.getLoadPercent());
            assertEquals(6, tetris.audioCache.size());
            assertNotNull(tetris.getCachedImage("images/tetris/pieces.gif"));
            assertNotNull(tetris.getCachedImage("images/tetris/background.gif"));
            assertEquals("Press a key", Tetris.resources.apply("PRESSKEY"));
            Sprite pieces = new Sprite();
            pieces.setImage(tetris.getCachedImage("images/tetris/pieces.gif"));
            Sprite replaced = new Sprite();
            replaced.setImage(tetris.getCachedImage("images/tetris/back.gif"));
            replaced.setImage(tetris.getCachedImage("images/tetris/pieces.gif"));
            assertArrayEquals("a second image replaces the first", pieces.pixelData, replaced.pixelData);
            GameBoard board = Hosted.board(tetris);
            assertTrue("the title text is drawn on the field", shows(board, -2));
            assertFalse(board.isPlaying());
            tetris.keyDown(new Event(tetris, Event.KEY_PRESS, null), 'x');
            assertTrue(board.isPlaying());
        } finally {
            tetris.stop();
        }
    }
}

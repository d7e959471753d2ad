package com.normetix.games.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class LeavingTest {
    private static boolean gameThreadRuns() {
        Iterator stacks = Thread.getAllStackTraces().values().iterator();
        while (stacks.hasNext()) {
            StackTraceElement[] stack = (StackTraceElement[])stacks.next();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals(Tetris.class.getName()) && stack[i].getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void stopEndsTheGameThreadAndRemovesThePanels() throws Exception {
        Tetris tetris = LoadingTest.started();
        assertEquals(2, tetris.getComponentCount());
        assertTrue(gameThreadRuns());
        tetris.stop();
        assertEquals(0, tetris.getComponentCount());
        for (int wait = 0; wait < 40 && gameThreadRuns(); wait++) {
            Thread.sleep(50);
        }
        assertFalse(gameThreadRuns());
    }
}

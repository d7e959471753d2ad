package com.normetix.games.tetris;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import unnamed.GameBoard;
import viewer.AppletViewer;

/**
 * Hosts Tetris as the viewer does, and goes on behind the licence check the only way there is:
 * once checkHost has refused and suspended the starting thread, the test resumes that thread.
 */
public class Hosted {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(printed, true));
    }

    public static String printed() {
        return printed.toString();
    }

    public static Tetris host(String... parameters) throws Exception {
        Tetris tetris = new Tetris();
        new AppletViewer(tetris, parameters);
        return tetris;
    }

    /** Runs the starting call on a thread of its own and waits until checkHost suspends it. */
    public static Thread refused(Runnable starting) throws Exception {
        Thread thread = new Thread(starting);
        thread.setDaemon(true);
        thread.start();
        for (int wait = 0; wait < 200; wait++) {
            StackTraceElement[] stack = thread.getStackTrace();
            if (stack.length > 0 && stack[0].getMethodName().equals("suspend0")) {
                Thread.sleep(50);
                return thread;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the starting thread was not suspended");
    }

    /** Starts the applet as the viewer does: init() then start(), until checkHost suspends it. */
    public static Thread started(final Tetris tetris) throws Exception {
        return refused(new Runnable() {
            public void run() {
                tetris.init();
                tetris.start();
            }
        });
    }

    /** Loads the game behind the check and sets it up with its own run(); no game thread runs. */
    public static Tetris loaded(String... parameters) throws Exception {
        final Tetris tetris = host(parameters);
        Thread starting = refused(new Runnable() {
            public void run() {
                tetris.initGame();
            }
        });
        starting.resume();
        starting.join(20000);
        tetris.run();
        return tetris;
    }

    public static boolean contains(byte[] pixels, int colorIndex) {
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == (byte)colorIndex) {
                return true;
            }
        }
        return false;
    }

    public static GameBoard board(Tetris tetris) {
        return (GameBoard)tetris.getComponent(0);
    }
}

package com.normetix.games.tetris;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

import sun.audio.AudioData;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;
import sun.audio.ContinuousAudioDataStream;

import unnamed.BitmapFont;
import unnamed.GameApplet;
import unnamed.GameBoard;
import unnamed.Piece;
import unnamed.PixelCanvas;
import unnamed.PreviewPanel;
import unnamed.ResourceTable;
import unnamed.SecurityCheck;
import unnamed.SplashPanel;
import unnamed.Sprite;

/**
 * All setup runs in start() through initGame, not in init(). Each start therefore rebuilds the
 * board, panels and resources and resets score and level.
 */
public class Tetris extends GameApplet implements Runnable {
    private GameBoard board;
    private boolean previewSpinning = false;
    private PreviewPanel nextPanel;
    public Sprite pieceSheet;
    public Sprite backgroundSheet;
    public Image backgroundImage;
    private Thread gameThread = null;
    public BitmapFont messageFont = new BitmapFont();
    private Font uiFont;
    public static ResourceTable resources;
    private long startTime;
    private int frameCount;
    private AudioData dummyAudio = null;
    private SplashPanel loadingScreen;
    private boolean loaded = false;
    private static final Rectangle scoreBox = new Rectangle(330, 175, 88, 36);
    private static final Rectangle levelBox = new Rectangle(330, 275, 88, 36);
    /**
     * Hit area for the sound toggle; the sound image holds two 20-pixel frames side by side.
     */
    private static final Rectangle soundButtonArea = new Rectangle(95, 295, 20, 20);

    public void destroy() { }

    private void drawOutlinedText(Graphics g, String text, Font font, Rectangle area) {
        FontMetrics metrics = getFontMetrics(font);
        Graphics g2 = g.create();
        g2.setFont(font);
        g2.setColor(Color.black);
        // The black copy one pixel down and right makes a shadow under the white text. x centres
        // by string width; y centres the line height, then adds the ascent to reach the baseline.
        g2.drawString(text, area.x + ((area.width - metrics.stringWidth(text)) / 2) + 1, area.y + ((area.height - metrics.getHeight()) / 2) + metrics.getAscent() + 1);
        g2.setColor(Color.white);
        g2.drawString(text, area.x + ((area.width - metrics.stringWidth(text)) / 2), area.y + ((area.height - metrics.getHeight()) / 2) + metrics.getAscent());
        g2.dispose();
    }

    public void init() { }

    public void initGame() {
        board = new GameBoard(10, 20, this);
        nextPanel = new PreviewPanel(false);
        pieceSheet = new Sprite();
        backgroundSheet = new Sprite();
        SecurityCheck.checkHost(this);
        loadingScreen = new SplashPanel(this);
        // A missing "language" parameter falls back to English.
        String language = getParameter("language");
        if (language == null) {
            language = "English";
        }
        resources = new ResourceTable("com.normetix.games.tetris.", language);
        setLayout(null);
        add(board);
        add(nextPanel);
        // The negative x keeps the board out of view while loading; run() moves it to x 151 once
        // images are ready.
        board.reshape(-300, 26, board.getWidth() * 15, board.getHeight() * 15);
        nextPanel.reshape(344, 54, 60, 60);
        // Needs resources, so it must come after the table is built.
        super.loadingMessage = resources.apply("LOADING");
        setBackground(Color.black);
        setForeground(Color.white);
        try {
            messageFont.ascent = 250;
            messageFont.load(new URL(getCodeBase(), "fonts/arial12.font"));
        } catch (Exception error) {
            error.printStackTrace();
        }
        uiFont = new Font("Helvetica", Font.BOLD, 14);
        // Everything queued here counts toward the loading percentage. loadPendingResources
        // fetches it, trying data.jar first.
        queueImage(resources.apply("IMAGEPIECES"));
        queueImage(resources.apply("IMAGEFIELDBACK"));
        queueImage(resources.apply("IMAGEBACKGROUND"));
        queueImage(resources.apply("IMAGESOUND"));
        queueAudio(resources.apply("SOUNDSINGLE"));
        queueAudio(resources.apply("SOUNDDOUBLE"));
        queueAudio(resources.apply("SOUNDTRIPLE"));
        queueAudio(resources.apply("SOUNDQUAD"));
        queueAudio(resources.apply("SOUNDROTATE"));
        queueAudio(resources.apply("SOUNDDROP"));
        loadPendingResources();
        try {
            // The dummy clip is fetched outside the queue and is not counted. If it fails,
            // dummyAudio stays null.
            dummyAudio = new AudioStream(new URL(getCodeBase(), resources.apply("SOUNDDUMMY")).openConnection().getInputStream()).getData();
        } catch (Exception error) { }
        // Slot 0 holds the score and slot 1 the level, matching the boxes drawn in paintGame.
        setScrambledInt(0, 0);
        setScrambledInt(1, 0);
        loadingScreen.notifyGameLoaded();
        // Set last, so paintGame shows the splash until every step above has finished.
        loaded = true;
    }

    public boolean keyDown(Event event, int key) {
        // Any key while the game is over or not playing restarts and is consumed, so it never
        // moves a piece.
        if (board.isGameOver()) {
            board.restart(false);
            return true;
        }
        if (!board.isPlaying()) {
            board.restart(false);
            return true;
        }
        Piece current = board.current;
        if (current != null) {
            switch (key) {
                case Event.LEFT:
                case '<':
                case ',':
                    current.moveLeft(board);
                    break;
                case Event.RIGHT:
                case '>':
                case '.':
                    current.moveRight(board);
                    break;
                case ' ':
                    current.requestHardDrop(board);
                    break;
                case Event.DOWN:
                    current.startSoftDrop();
                    break;
                case 'r':
                case 'R':
                    previewSpinning = !previewSpinning;
                    nextPanel.spinning = previewSpinning;
                    break;
                case 'a':
                case 'A':
                case Event.UP:
                    // The rotate sound plays before the rotation is attempted.
                    playEffect(resources.apply("SOUNDROTATE"));
                    current.rotateClockwise(board);
                    break;
                case 's':
                case 'S':
                    playEffect(resources.apply("SOUNDROTATE"));
                    current.rotateCounterClockwise(board);
                    break;
            }
        }
        return super.keyDown(event, key);
    }

    public boolean keyUp(Event event, int key) {
        Piece current = board.current;
        if (current != null) {
            // Releasing down or space ends a soft drop; pressing space asks for a hard drop
            // instead.
            switch (key) {
                case Event.DOWN:
                case ' ':
                    current.stopSoftDrop();
                    break;
            }
        }
        return super.keyUp(event, key);
    }

    public boolean mouseDown(Event event, int x, int y) {
        if (soundButtonArea.inside(x, y)) {
            setMuted(!muted);
            repaint();
        }
        return true;
    }

    public boolean mouseEnter(Event event, int x, int y) {
        // Taking focus on mouse entry lets key events reach the applet.
        requestFocus();
        return true;
    }

    public void paintGame(Graphics g) {
        if (!loaded) {
            loadingScreen.paint(g);
            return;
        }
        g.drawImage(backgroundImage, 0, 0, this);
        drawOutlinedText(g, String.valueOf(getScrambledInt(0)), uiFont, scoreBox);
        drawOutlinedText(g, String.valueOf(getScrambledInt(1)), uiFont, levelBox);
        // Clipped to the button, so only one frame shows: offset 0 when sound is on, offset -20
        // shows the second frame when muted.
        Graphics g2 = g.create(soundButtonArea.x, soundButtonArea.y, soundButtonArea.width, soundButtonArea.height);
        if (muted) {
            g2.drawImage(getCachedImage(resources.apply("IMAGESOUND")), -soundButtonArea.width, 0, this);
        } else {
            g2.drawImage(getCachedImage(resources.apply("IMAGESOUND")), 0, 0, this);
        }
        g2.dispose();
    }

    public void run() {
        // A looping dummy stream runs for the life of the game thread and is stopped once the loop
        // ends.
        ContinuousAudioDataStream audioStream = new ContinuousAudioDataStream(dummyAudio);
        AudioPlayer.player.start(audioStream);
        pieceSheet.setImage(getCachedImage(resources.apply("IMAGEPIECES")));
        pieceSheet.setFrameCount(7);
        backgroundSheet.setImage(getCachedImage(resources.apply("IMAGEFIELDBACK")));
        backgroundImage = getCachedImage(resources.apply("IMAGEBACKGROUND"));
        board.spawnPiece();
        board.textRenderer = messageFont;
        board.setSprite(backgroundSheet);
        board.setFillMode(PixelCanvas.FILL_TILED);
        nextPanel.setFillValue(22);
        nextPanel.setFillMode(PixelCanvas.FILL_COLOR);
        frameCount = 0;
        startTime = System.currentTimeMillis();
        board.step();
        // Loading is cleared only after sprites and the first step are set, so paint switches to
        // the game with images already in place.
        setLoading(false);
        board.move(151, 26);
        board.palette.loadPalette(getCachedImage(resources.apply("IMAGEFIELDBACK")));
        nextPanel.palette.loadPalette(getCachedImage(resources.apply("IMAGEFIELDBACK")));
        requestFocus();
        // The loop ends when stop() clears gameThread; the thread is never interrupted.
        while (gameThread != null) {
            frameCount++;
            long lastTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();
            long deadline = lastTime + 25;
            board.copyBuffer();
            board.drawOverlay();
            board.step();
            board.flushPixels();
            nextPanel.selectPiece(board.nextShape);
            nextPanel.advanceRotation();
            nextPanel.drawPreview(pieceSheet);
            nextPanel.flushPixels();
            // Sleep out the rest of the 25 ms frame.
            try {
                Thread.sleep(Math.max(0, deadline - currentTime));
            } catch (InterruptedException error) { }
        }
        AudioPlayer.player.stop(audioStream);
    }

    public void start() {
        initGame();
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public void stop() {
        System.gc();
        if (gameThread != null) {
            // The removed components are replaced by new ones when start() runs initGame again.
            remove(board);
            remove(nextPanel);
            gameThread = null;
        }
    }
}

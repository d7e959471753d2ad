package unnamed;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;
import sun.audio.ContinuousAudioDataStream;

/**
 * Base applet that provides resource loading with progress, image and audio caches,
 * double-buffered painting and scrambled counters. Calls go to host when host is another applet.
 */
public abstract class GameApplet extends Applet {
    private Random random = new Random();
    /**
     * Keys for scrambled values; they are replaced after every read or write.
     */
    private int scrambleKey = random.nextInt();
    private long scrambleKeyLong = random.nextLong();
    private int[] scrambledInts = new int[1];
    private long[] scrambledLongs = new long[1];
    public Image offscreenImage;
    public Graphics offscreenGraphics;
    public int totalResources = 0;
    public int loadedResources = 0;
    public boolean loading = true;
    public String loadingMessage = "Loading...";
    public MediaTracker mediaTracker = new MediaTracker(this);
    public Hashtable pendingImageUrls = new Hashtable();
    public Hashtable imageCache = new Hashtable();
    public boolean muted = false;
    public Hashtable pendingAudioUrls = new Hashtable();
    public Hashtable audioCache = new Hashtable();
    public Hashtable activeStreams = new Hashtable();
    public Hashtable pendingModUrls = new Hashtable();
    public Hashtable modStreams = new Hashtable();
    public InputStream currentStream = null;
    public String pendingMusic = null;
    public boolean pendingIsMusic = false;
    public boolean audioDisabled = false;
    public boolean embedded;
    private Applet host = this;
    private String archiveName = "data.jar";

    /**
     * The relative path serves as both key and value and is resolved against the code base at load
     * time. Each non-null call adds one to totalResources.
     */
    public void queueImage(String url) {
        if (url != null) {
            totalResources++;
            pendingImageUrls.put(url, url);
        }
    }

    public synchronized void addScrambledInt(int index, int value) {
        // + binds tighter than ^, so this decodes, adds value and re-encodes. The index must
        // already exist; only setScrambledInt grows the array.
        scrambledInts[index] = (scrambledInts[index] ^ scrambleKey) + value ^ scrambleKey;
        rescramble();
    }

    public void queueAudio(String resource) {
        URL url = null;
        // Resources already cached or queued are skipped so they are counted once. A URL that
        // cannot be built is neither queued nor counted.
        if (resource != null && !audioCache.containsKey(resource) && !pendingAudioUrls.containsKey(resource)) {
            try {
                url = new URL(getCodeBase(), resource);
            } catch (Exception error) {
                error.printStackTrace();
            }
            if (url != null) {
                pendingAudioUrls.put(resource, url);
                totalResources++;
            }
        }
    }

    public Image createImage(int width, int height) {
        if (host == this) {
            // Images made here go into imageCache keyed by themselves, so destroy flushes them,
            // the offscreen buffer included.
            return cacheImage(super.createImage(width, height));
        } else {
            return cacheImage(host.createImage(width, height));
        }
    }

    public Image createImage(ImageProducer producer) {
        if (host == this) {
            return cacheImage(super.createImage(producer));
        } else {
            return cacheImage(host.createImage(producer));
        }
    }

    public abstract void paintGame(Graphics g);

    public void destroy() {
        stopEffects();
        stopMusic();
        Enumeration cacheIterator = imageCache.elements();
        while (cacheIterator.hasMoreElements()) {
            Image cachedImage = (Image)cacheIterator.nextElement();
            if (cachedImage != null) {
                cachedImage.flush();
            }
        }
        audioCache.clear();
        pendingAudioUrls.clear();
        modStreams.clear();
        pendingModUrls.clear();
        imageCache.clear();
        if (offscreenGraphics != null) {
            offscreenGraphics.dispose();
        }
        if (offscreenImage != null) {
            offscreenImage.flush();
        }
        super.destroy();
    }

    public boolean equals(Object other) {
        // Doubles as a callback from the Mod class loaded by name. Called with one of its
        // instances, it loads pending modules and answers false.
        if (other.getClass().getName().equals("com.normetix.audio.mod.Mod")) {
            loadPendingModules();
            return false;
        } else {
            return super.equals(other);
        }
    }

    public void submitScore(int index) {
        new ScoreSubmitter(this, getScrambledInt(index));
    }

    public URL getCodeBase() {
        if (host == this) {
            return super.getCodeBase();
        } else {
            return host.getCodeBase();
        }
    }

    public URL getDocumentBase() {
        if (host == this) {
            return super.getDocumentBase();
        } else {
            return host.getDocumentBase();
        }
    }

    public Image getCachedImage(String url) {
        return (Image)imageCache.get(url);
    }

    public Image getImage(URL url) {
        if (host == this) {
            return cacheImage(super.getImage(url));
        } else {
            return cacheImage(host.getImage(url));
        }
    }

    public Image getImage(URL base, String path) {
        if (host == this) {
            return cacheImage(super.getImage(base, path));
        } else {
            return cacheImage(host.getImage(base, path));
        }
    }

    public int getLoadPercent() {
        // For example, 3 loaded of 12 gives 25. With nothing queued it returns 100.
        return totalResources == 0 ? 100 : loadedResources * 100 / totalResources;
    }

    public String getParameter(String key) {
        if (host == this) {
            return super.getParameter(key);
        } else {
            return host.getParameter(key);
        }
    }

    public synchronized int getScrambledInt(int index) {
        // Reading also rekeys, so the stored bits change on every get.
        int value = scrambledInts[index] ^ scrambleKey;
        rescramble();
        return value;
    }

    public void loadPendingResources() {
        // The archive goes first. Entries found there are removed from the pending tables so they
        // are not fetched again.
        loadArchive();
        Enumeration keys = pendingAudioUrls.keys();
        while (keys.hasMoreElements()) {
            try {
                Object key = keys.nextElement();
                AudioData sample = new AudioStream(((URL)pendingAudioUrls.get(key)).openConnection().getInputStream()).getData();
                audioCache.put(key, sample);
            } catch (Exception error) {
                error.printStackTrace();
            }
            // Counted even when loading fails, so the percentage still advances.
            loadedResources++;
            repaint();
        }
        pendingAudioUrls.clear();
        Object key;
        keys = pendingImageUrls.keys();
        while (keys.hasMoreElements()) {
            try {
                key = keys.nextElement();
                Image image;
                if (host == this) {
                    image = super.getImage(getCodeBase(), (String)key);
                } else {
                    image = host.getImage(getCodeBase(), (String)key);
                }
                if (image != null) {
                    mediaTracker.addImage(image, 0);
                    // Blocks this thread until each image finishes loading or fails, one at a
                    // time.
                    mediaTracker.waitForAll();
                    cacheNamedImage(image, (String)key);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            loadedResources++;
            repaint();
        }
        pendingImageUrls.clear();
    }

    public void loadPendingModules() {
        Enumeration keys = pendingModUrls.keys();
        while (keys.hasMoreElements()) {
            try {
                Object key = keys.nextElement();
                Object[] params = new Object[1];
                try {
                    URL url = (URL)pendingModUrls.get(key);
                    if (url.getFile().toLowerCase().endsWith(".gz")) {
                        params[0] = new GZIPInputStream(url.openStream());
                    } else {
                        params[0] = url.openStream();
                    }
                    // The Mod class receives the stream through equals. If the class is missing or
                    // fails, the module is skipped without a message.
                    Class.forName("com.normetix.audio.mod.Mod").newInstance().equals(params);
                    modStreams.put(key, params[0]);
                } catch (Exception missingModError) {
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            repaint();
        }
        pendingModUrls.clear();
        // Music requested before modules were ready starts now.
        resumePendingMusic();
    }

    private void notifyMod() {
        Object[] params = new Object[2];
        params[0] = this;
        params[1] = new Integer(1);
        try {
            Class.forName("com.normetix.audio.mod.Mod").newInstance().equals(params);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void loadArchive() {
        try {
            Image image = null;
            AudioData sample = null;
            // Any failure, including a missing archive, is swallowed; the remaining queued
            // resources then load one by one.
            ZipInputStream zipStream = new ZipInputStream(new URL(getCodeBase(), archiveName).openStream());
            DataInputStream din = new DataInputStream(zipStream);
            for (ZipEntry entry = zipStream.getNextEntry(); entry != null; entry = zipStream.getNextEntry()) {
                if (entry.getName().toLowerCase().trim().endsWith(".gif") || entry.getName().toLowerCase().trim().endsWith(".jpg")) {
                    byte[] buffer = new byte[(int)entry.getSize()];
                    din.readFully(buffer);
                    image = Toolkit.getDefaultToolkit().createImage(buffer);
                    try {
                        mediaTracker.addImage(image, 0);
                        mediaTracker.waitForAll();
                    } catch (Exception error) { }
                    cacheNamedImage(image, entry.getName());
                    // Removal matches only when the entry name equals the queued path exactly.
                    pendingImageUrls.remove(entry.getName());
                    loadedResources++;
                    repaint();
                } else if (entry.getName().toLowerCase().trim().endsWith(".au")) {
                    byte[] buffer = new byte[(int)entry.getSize()];
                    din.readFully(buffer);
                    sample = new AudioStream(new ByteArrayInputStream(buffer)).getData();
                    audioCache.put(entry.getName(), sample);
                    pendingAudioUrls.remove(entry.getName());
                    loadedResources++;
                    repaint();
                }
                zipStream.closeEntry();
            }
            zipStream.close();
            zipStream = null;
        } catch (Exception error) { }
    }

    public synchronized void playLoopingMusic(String resource) {
        if (!audioDisabled) {
            stopMusic();
            // If the module isn't loaded yet, the request is remembered and Mod is notified.
            // resumePendingMusic replays it after loading.
            AudioData data = (AudioData)modStreams.get(resource);
            if (data != null) {
                ContinuousAudioDataStream stream = new ContinuousAudioDataStream(data);
                AudioPlayer.player.start(stream);
                currentStream = stream;
                pendingMusic = null;
            } else {
                pendingMusic = resource;
                pendingIsMusic = true;
                notifyMod();
            }
        }
    }

    private void resumePendingMusic() {
        if (pendingMusic != null) {
            if (pendingIsMusic) {
                playLoopingMusic(pendingMusic);
            } else {
                playMusicOnce(pendingMusic);
            }
        }
    }

    public void paint(Graphics g) {
        if (offscreenGraphics == null) {
            // The buffer is sized on first paint and never resized afterwards.
            offscreenImage = createImage(size().width, size().height);
            offscreenGraphics = offscreenImage.getGraphics();
        }
        Graphics g2 = offscreenGraphics.create();
        if (loading) {
            drawLoadingScreen(g2);
        } else {
            paintGame(g2);
        }
        // update calls paint without clearing first, so the whole frame comes from the buffer in
        // one draw.
        g.drawImage(offscreenImage, 0, 0, this);
        g2.dispose();
    }

    public void playMusicOnce(String resource) {
        if (!audioDisabled) {
            stopMusic();
            AudioData data = (AudioData)modStreams.get(resource);
            if (data != null) {
                AudioDataStream stream = new AudioDataStream(data);
                AudioPlayer.player.start(stream);
                currentStream = stream;
                pendingMusic = null;
            } else {
                pendingMusic = resource;
                pendingIsMusic = false;
                notifyMod();
            }
        }
    }

    public void playEffect(String resource) {
        if (!muted) {
            AudioData data = (AudioData)audioCache.get(resource);
            if (data != null) {
                AudioDataStream stream = new AudioDataStream(data);
                AudioPlayer.player.start(stream);
                // Tracked so stopEffects and muting can cut off effects still playing. Muting
                // covers effects only, not music.
                activeStreams.put(stream, stream);
            }
        }
    }

    public Dimension preferredSize() {
        if (host == this) {
            return super.preferredSize();
        } else {
            return host.preferredSize();
        }
    }

    // Stored values are kept XORed with a key that is replaced on every access.
    private void rescramble() {
        // Callers hold the instance lock. Each stored value is XORed with old and new key, so its
        // decoded value is unchanged.
        int oldValue = scrambleKey;
        long oldLong = scrambleKeyLong;
        scrambleKey = random.nextInt();
        scrambleKeyLong = random.nextLong();
        for (int i = 0; i < scrambledInts.length; i++) {
            scrambledInts[i] = scrambledInts[i] ^ oldValue ^ scrambleKey;
        }
        for (int i = 0; i < scrambledLongs.length; i++) {
            scrambledLongs[i] = scrambledLongs[i] ^ oldLong ^ scrambleKeyLong;
        }
    }

    public void drawLoadingScreen(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, size().width, size().height);
        g.setColor(getForeground());
        g.setFont(new Font("Dialog", Font.BOLD, 14));
        String message = loadingMessage + " (" + getLoadPercent() + "%)";
        g.drawString(message, size().width / 2 - g.getFontMetrics().stringWidth(message) / 2, size().height / 2 - g.getFontMetrics().getHeight() / 2);
    }

    public void repaint() {
        // When embedded, repaints go to host so its painting shows the change.
        if (embedded) {
            host.repaint();
        } else {
            super.repaint();
        }
    }

    public void repaint(int x, int y, int width, int height) {
        if (embedded) {
            host.repaint(x, y, width, height);
        } else {
            super.repaint(x, y, width, height);
        }
    }

    public void repaint(long delay) {
        if (embedded) {
            host.repaint(delay);
        } else {
            super.repaint(delay);
        }
    }

    public void repaint(long delay, int x, int y, int width, int height) {
        if (embedded) {
            host.repaint(delay, x, y, width, height);
        } else {
            super.repaint(delay, x, y, width, height);
        }
    }

    public void setLoading(boolean state) {
        loading = state;
        repaint();
    }

    public synchronized void setScrambledInt(int index, int value) {
        // Writing past the end grows the array to index + 1 and keeps older slots.
        if (index >= scrambledInts.length) {
            int[] oldArray = scrambledInts;
            scrambledInts = new int[index + 1];
            System.arraycopy(oldArray, 0, scrambledInts, 0, oldArray.length);
        }
        scrambledInts[index] = value ^ scrambleKey;
        rescramble();
    }

    public void setMuted(boolean value) {
        // Only a real change stops the effects that are playing.
        if (muted != value) {
            muted = value;
            stopEffects();
        }
    }

    public void showStatus(String text) {
        if (host == this) {
            super.showStatus(text);
        } else {
            host.showStatus(text);
        }
    }

    public synchronized void stopMusic() {
        if (currentStream != null) {
            AudioPlayer.player.stop(currentStream);
        }
    }

    public synchronized void stopEffects() {
        InputStream stream = null;
        Enumeration streams = activeStreams.elements();
        while (streams.hasMoreElements()) {
            stream = (InputStream)streams.nextElement();
            if (stream != null) {
                AudioPlayer.player.stop(stream);
            }
        }
        activeStreams.clear();
    }

    private Image cacheImage(Image image) {
        // contains checks values; these entries are keyed by the image itself.
        if (image != null && !imageCache.contains(image)) {
            imageCache.put(image, image);
        }
        return image;
    }

    private Image cacheNamedImage(Image image, String name) {
        if (image != null && name != null) {
            // Only name-keyed entries can be found through getCachedImage.
            imageCache.put(name, image);
        }
        return image;
    }

    public void update(Graphics g) {
        paint(g);
    }
}

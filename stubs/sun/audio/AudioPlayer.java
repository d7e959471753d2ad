/*
 * Replacement for the JDK's sun.audio.AudioPlayer, gone since Java 9: plays each started
 * AudioDataStream on a javax.sound.sampled line of its own until the stream ends or is
 * stopped. Where there is no sound device it plays nothing.
 */
package sun.audio;

import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();
    private Hashtable playing = new Hashtable();

    public void start(InputStream stream) {
        final AudioDataStream sound = (AudioDataStream)stream;
        Thread thread = new Thread() {
            public void run() {
                play(sound, this);
            }
        };
        thread.setDaemon(true);
        playing.put(sound, thread);
        thread.start();
    }

    public void stop(InputStream stream) {
        playing.remove(stream);
    }

    private void play(AudioDataStream sound, Thread thread) {
        try {
            SourceDataLine line = AudioSystem.getSourceDataLine(sound.data.format);
            line.open(sound.data.format);
            line.start();
            byte[] buffer = new byte[1024];
            int count;
            while (playing.get(sound) == thread && (count = sound.read(buffer, 0, buffer.length)) > 0) {
                line.write(buffer, 0, count);
            }
            line.drain();
            line.close();
        } catch (Exception noSoundDevice) { }
        playing.remove(sound, thread);
    }
}

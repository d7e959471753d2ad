/*
 * Replacement for the JDK's sun.audio.AudioStream, gone since Java 9: reads a Sun .au stream
 * through javax.sound.sampled, decoding it to signed PCM.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {
    public AudioStream(InputStream in) throws IOException {
        super(decode(in));
    }

    private static AudioInputStream decode(InputStream in) throws IOException {
        try {
            AudioInputStream source = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
            return AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, source);
        } catch (UnsupportedAudioFileException error) {
            throw new IOException(error.toString());
        }
    }

    public AudioData getData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return new AudioData(((AudioInputStream)in).getFormat(), out.toByteArray());
    }
}

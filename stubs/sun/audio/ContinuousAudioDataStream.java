/*
 * Replacement for the JDK's sun.audio.ContinuousAudioDataStream, gone since Java 9: an
 * AudioDataStream that starts again from the beginning when it reaches its end.
 */
package sun.audio;

public class ContinuousAudioDataStream extends AudioDataStream {
    public ContinuousAudioDataStream(AudioData data) {
        super(data);
    }

    public int read(byte[] buffer, int offset, int length) {
        int count = super.read(buffer, offset, length);
        if (count < 0) {
            reset();
            count = super.read(buffer, offset, length);
        }
        return count;
    }
}

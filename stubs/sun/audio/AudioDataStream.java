/*
 * Replacement for the JDK's sun.audio.AudioDataStream, gone since Java 9: plays an AudioData
 * once when started on AudioPlayer.player.
 */
package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream {
    AudioData data;

    public AudioDataStream(AudioData data) {
        super(data.buffer);
        this.data = data;
    }
}

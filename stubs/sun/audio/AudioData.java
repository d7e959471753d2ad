/*
 * Replacement for the JDK's sun.audio.AudioData, gone since Java 9: one sound, decoded by
 * AudioStream into its format and bytes, ready for AudioPlayer.
 */
package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData {
    AudioFormat format;
    byte[] buffer;

    AudioData(AudioFormat format, byte[] buffer) {
        this.format = format;
        this.buffer = buffer;
    }
}

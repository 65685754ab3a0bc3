// Stand-in for the level meter library's listener: it receives each recorded PCM buffer.
package com.google.speech.levelmeter;

public interface MicrophoneInputListener {
    void processAudioFrame(short[] buffer);
}

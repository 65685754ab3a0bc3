// Stand-in for the level meter library's listener: it receives each recorded PCM buffer.
package com.google.speech.levelmeter;

public interface b {
    void a(short[] buffer);
}

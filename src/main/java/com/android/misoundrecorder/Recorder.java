/*
 * Records the microphone as 16-bit PCM on a worker thread and encodes it to MP3 through jump3r or
 * to Ogg Opus through Concentus and an Ogg writer. startRecording stops any earlier capture, opens
 * the microphone and an AudioWriter, publishes the state in RecorderService's static fields, keeps
 * the new Capture in the static field running and starts its thread. The thread reads 100 ms at a
 * time, hands copies to the level listener and encodes them unless paused. When it ends, it
 * releases the microphone, closes the file, clears running and broadcasts the end. stopRecording
 * waits for that end.
 */
package com.android.misoundrecorder;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.LocalBroadcastManager;

import com.app.studio.voicerecord.utils.ActCode;
import com.google.speech.levelmeter.MicrophoneInputListener;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.MPGLib;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import org.gagravarr.ogg.OggFile;
import org.gagravarr.ogg.OggPacketWriter;
import org.gagravarr.opus.OpusAudioData;
import org.gagravarr.opus.OpusInfo;
import org.gagravarr.opus.OpusTags;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Records the microphone (16-bit PCM) on its own thread into an MP3 or an Ogg Opus file in the
 * record directory. The running capture and its file belong to the process, not to one Recorder,
 * so a Recorder made later by a recreated screen shows and stops the same recording.
 */
public class Recorder {
    public static final String RECORDING_BROADCAST = "com.android.misoundrecorder.broadcast";
    public static final int ERROR_START = 1;
    public static final int ERROR_READ = 2;
    public static final int ERROR_WRITE = 3;

    /**
     * The one active capture. Its own thread clears it when finishing, but only while it still
     * points at that capture.
     */
    private static Capture running;
    /**
     * Replaced at every start before the microphone is opened, so it changes even when the start
     * then fails.
     */
    private static File sampleFile;
    /** The screen that shows the input level, if the last Recorder was made by one. */
    private static volatile MicrophoneInputListener levelListener;

    private final Context context;
    private int state;

    /**
     * The application context is kept because the capture thread holds this context for its
     * broadcasts. A context that is not a MicrophoneInputListener leaves the previous listener in
     * place.
     */
    public Recorder(Context context) {
        this.context = context.getApplicationContext();
        if (context instanceof MicrophoneInputListener) {
            levelListener = (MicrophoneInputListener) context;
        }
    }

    public File getSampleFile() {
        return sampleFile;
    }

    /** 1 while the recorder reports recording, 0 once it reported the end. */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Starts recording into name + ext under the record directory. maxSize is a limit in bytes,
     * -1 for none; bitRate is in kbit/s. Returns false when the microphone or the file can't be
     * opened.
     */
    public boolean startRecording(String name, String ext, long maxSize, int sampleRate, int channels,
                                  int bitRate, boolean ogg) {
        // Joins any earlier capture first, so at most one thread records and the earlier file is
        // complete before a new one is named.
        stopRecording();
        File dir = new File(SoundRecorderPreferenceActivity.getRecordDirectory(context));
        // The result of mkdirs is ignored; if the folder can't be made, opening the file in the
        // writer throws and the start fails with ERROR_START.
        dir.mkdirs();
        sampleFile = new File(dir, name + ext);
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // Reads of 100 ms at a time.
        int samples = sampleRate / 10 * channels;
        // Both sides are in bytes, at 2 bytes per 16-bit sample, so the AudioRecord buffer holds
        // at least one full read (8820 samples need 17640 bytes). getMinBufferSize returns a
        // negative error code for unsupported settings, and then the read size wins.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT), samples * 2);
        AudioRecord audioRecord = null;
        AudioWriter writer = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A microphone that could not be acquired gives an AudioRecord whose state is not
            // STATE_INITIALIZED instead of an exception, so that case is turned into one here.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not available");
            }
            // The encoder and file are opened before the microphone starts, so a refused format
            // never leaves a running AudioRecord.
            writer = ogg ? new OpusWriter(sampleFile, sampleRate, channels, bitRate)
                    : new Mp3Writer(sampleFile, sampleRate, channels, bitRate);
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            if (audioRecord != null) audioRecord.release();
            if (writer != null) writer.close();
            sendRecordingState(context, false, ERROR_START);
            return false;
        }
        // The shared state is set before the thread starts, so the thread's finally block, which
        // resets it, always runs after it.
        RecorderService.setCurrentFilePath(sampleFile.getAbsolutePath());
        RecorderService.isPaused = false;
        RecorderService.recordState = RecorderService.STATE_RECORDING;
        running = new Capture(context, audioRecord, writer, new short[samples], sampleFile, maxSize);
        state = 1;
        // Sent before the thread starts, so this broadcast is queued ahead of the end broadcast
        // the thread sends.
        sendRecordingState(context, true, 0);
        running.thread.start();
        return true;
    }

    /** Stops the running recording, if any, and returns once its file is complete. */
    public void stopRecording() {
        // Read into a local because the capture thread may set running to null at any moment.
        Capture capture = running;
        if (capture != null) {
            // Blocks until the capture thread has closed the file. Called from that thread itself,
            // it only raises the stop flag.
            capture.finish();
        }
    }

    /**
     * The "is_recording" extra is always set, and "error_code" only for a nonzero error.
     * RecorderService's receiver ends its notification when is_recording is false.
     */
    static void sendRecordingState(Context context, boolean recording, int errorCode) {
        Intent intent = new Intent(RECORDING_BROADCAST);
        intent.putExtra("is_recording", recording);
        if (errorCode != 0) {
            intent.putExtra("error_code", errorCode);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The capture loop: reads the microphone, feeds the level meter, writes unless paused. */
    private static final class Capture implements Runnable {
        private final Context context;
        private final AudioRecord audioRecord;
        private final AudioWriter writer;
        private final short[] buffer;
        private final File file;
        private final long maxSize;
        /**
         * Made together with the capture but started only by startRecording, after running points
         * at it.
         */
        private final Thread thread = new Thread(this, "Recorder");
        /**
         * Volatile because another thread sets it and the loop reads it before each read.
         */
        private volatile boolean stopRequested;

        Capture(Context context, AudioRecord audioRecord, AudioWriter writer, short[] buffer, File file, long maxSize) {
            this.context = context;
            this.audioRecord = audioRecord;
            this.writer = writer;
            this.buffer = buffer;
            this.file = file;
            this.maxSize = maxSize;
        }

        /**
         * The loop checks the flag only between reads, so stopping can take up to one 100 ms read.
         * Joining is skipped on the capture thread itself, where join would never return. The
         * interrupt flag is restored if the wait is interrupted.
         */
        void finish() {
            stopRequested = true;
            if (thread != Thread.currentThread()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            int error = 0;
            try {
                while (!stopRequested) {
                    // A negative result is an AudioRecord error code and ends the recording with
                    // ERROR_READ. Fewer samples than asked are handled as they come.
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        error = ERROR_READ;
                        break;
                    }
                    if (read == 0) {
                        continue;
                    }
                    // Read once into a local because a new Recorder can replace the volatile
                    // listener between the check and the call.
                    MicrophoneInputListener listener = levelListener;
                    if (listener != null) {
                        // The listener gets its own copy, trimmed to the samples read, because the
                        // next read reuses buffer.
                        listener.processAudioFrame(read == buffer.length ? buffer.clone() : Arrays.copyOf(buffer, read));
                    }
                    // While paused, the microphone is still read and the meter still fed, but
                    // nothing reaches the encoder, so the pause leaves no gap or silence in the
                    // file.
                    if (!RecorderService.isPaused) {
                        writer.write(buffer, read);
                    }
                    // A maxSize of 0 or below means no limit. The check uses the bytes already on
                    // disk after each write, so data still held by the buffered stream and the
                    // encoder's tail are not counted.
                    if (maxSize > 0 && file.length() >= maxSize) {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only encoder and file write failures land here. A read error has already set
                // ERROR_READ, and a size limit or stop request ends with 0.
                error = ERROR_WRITE;
            } finally {
                // Runs on every exit. The microphone is freed before the writer flushes, and the
                // shared state is reset only after the file is closed, so a screen that sees the
                // stop finds a complete file.
                audioRecord.stop();
                audioRecord.release();
                writer.close();
                // Compared because running may already point at a newer capture; that one must not
                // be forgotten.
                if (running == this) {
                    running = null;
                }
                RecorderService.recordState = RecorderService.STATE_STOPPED;
                RecorderService.isPaused = false;
                // The end broadcast carries 0 after a stop or a size limit and an error code
                // otherwise. The reset action follows it.
                sendRecordingState(context, false, error);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ActCode.resetAction));
            }
        }
    }

    /** An encoder writing one file. */
    private interface AudioWriter {
        /** Encodes count interleaved samples. */
        void write(short[] pcm, int count) throws IOException;

        /** Flushes the encoder and closes the file; failures are only logged. */
        void close();
    }

    /** MP3 at a constant bit rate through jump3r. */
    private static final class Mp3Writer implements AudioWriter {
        /**
         * Samples per channel per encode call: 1152, the number in one MPEG-1 Layer III frame.
         */
        private static final int CHUNK = 1152;
        private final Lame lame = new Lame();
        private final LameGlobalFlags flags;
        private final OutputStream out;
        private final int channels;
        private final int[] left = new int[CHUNK];
        private final int[] right = new int[CHUNK];
        /**
         * One output buffer, reused by every encode call and by the final flush.
         */
        private final byte[] mp3 = new byte[CHUNK * 5 / 4 + 7200];

        Mp3Writer(File file, int sampleRate, int channels, int bitRate) throws IOException {
            this.channels = channels;
            // The jump3r parts are built separately and wired to each other through setModules
            // before lame_init uses them.
            GainAnalysis ga = new GainAnalysis();
            BitStream bs = new BitStream();
            Presets presets = new Presets();
            QuantizePVT qupvt = new QuantizePVT();
            Quantize qu = new Quantize();
            VBRTag vbr = new VBRTag();
            Version ver = new Version();
            ID3Tag id3 = new ID3Tag();
            Reservoir rv = new Reservoir();
            Takehiro tak = new Takehiro();
            MPGLib mpg = new MPGLib();
            de.sciss.jump3r.mpg.Interface intf = new de.sciss.jump3r.mpg.Interface();
            Common common = new Common();
            lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
            bs.setModules(ga, mpg, ver, vbr);
            id3.setModules(bs, ver);
            presets.setModules(lame);
            qu.setModules(bs, rv, qupvt, tak);
            qupvt.setModules(tak, rv, lame.enc.psy);
            rv.setModules(bs);
            tak.setModules(qupvt);
            vbr.setModules(lame, bs, ver);
            mpg.setModules(intf, common);
            intf.setModules(vbr, common);

            flags = lame.lame_init();
            flags.num_channels = channels;
            flags.in_samplerate = sampleRate;
            flags.out_samplerate = sampleRate;
            flags.mode = channels == 2 ? MPEGMode.STEREO : MPEGMode.MONO;
            // Constant bit rate, with no VBR header and no automatic ID3 tag, so the file holds
            // only MPEG frames.
            flags.VBR = VbrMode.vbr_off;
            flags.brate = bitRate;
            flags.quality = 5;
            flags.bWriteVbrTag = false;
            flags.write_id3tag_automatic = false;
            // A negative result means the settings were refused. It is checked before the file is
            // opened, so a refused format leaves no empty file behind.
            if (lame.lame_init_params(flags) < 0) {
                throw new IOException("MP3 encoder refused " + sampleRate + " Hz, " + bitRate + " kbit/s");
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
        }

        @Override
        public void write(short[] pcm, int count) throws IOException {
            // Frames are samples per channel. 8820 stereo samples give 4410 frames, encoded in
            // chunks of 1152, 1152, 1152 and 954.
            int frames = count / channels;
            for (int start = 0; start < frames; start += CHUNK) {
                int n = Math.min(CHUNK, frames - start);
                for (int i = 0; i < n; i++) {
                    int at = (start + i) * channels;
                    // Shifting by 16 puts the 16-bit sample in the top of a 32-bit int, the
                    // full-scale range that lame_encode_buffer_int takes.
                    left[i] = pcm[at] << 16;
                    // For mono, at + channels - 1 equals at, so the right array repeats the left
                    // one. For stereo it is the next interleaved sample.
                    right[i] = pcm[at + channels - 1] << 16;
                }
                // Returns the bytes produced, which can be 0 while the encoder still holds the
                // samples, or a negative error.
                int size = lame.lame_encode_buffer_int(flags, left, right, n, mp3, 0, mp3.length);
                if (size < 0) {
                    throw new IOException("MP3 encoder error " + size);
                }
                out.write(mp3, 0, size);
            }
        }

        @Override
        public void close() {
            try {
                // Writes the frames still held inside the encoder. Without this flush the last
                // part of the recording would be lost.
                int size = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
                if (size > 0) {
                    out.write(mp3, 0, size);
                }
                lame.lame_close(flags);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the file even when the flush failed.
                closeQuietly(out);
            }
        }
    }

    /** Opus in 20 ms packets, one Ogg page flushed about every half second. */
    private static final class OpusWriter implements AudioWriter {
        /** Ogg Opus counts granule positions in 48 kHz samples. */
        private static final int GRANULE_RATE = 48000;
        /**
         * frame holds one 20 ms frame of interleaved samples. filled counts the samples already in
         * it. granule is the end position of the last packet, in 48 kHz samples. count is the
         * number of audio packets buffered so far.
         */
        private final OpusEncoder encoder;
        private final OutputStream out;
        private final OggFile ogg;
        private final OggPacketWriter packets;
        private final short[] frame;
        private final int frameSize;
        private final int granuleStep;
        private final byte[] packet = new byte[1275];
        private int filled;
        private long granule;
        private int count;

        OpusWriter(File file, int sampleRate, int channels, int bitRate) throws IOException {
            try {
                encoder = new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
            } catch (OpusException e) {
                throw new IOException(e);
            }
            // The bit rate setting is in kbit/s, and the encoder takes bit/s.
            encoder.setBitrate(bitRate * 1000);
            // 20 ms per channel: 48000 / 50 = 960 samples, 16000 / 50 = 320.
            frameSize = sampleRate / 50;
            frame = new short[frameSize * channels];
            // Always 48000 / 50 = 960, whatever the input rate, because every packet holds 20 ms.
            granuleStep = GRANULE_RATE / 50;
            OpusInfo info = new OpusInfo();
            info.setNumChannels(channels);
            info.setSampleRate(sampleRate);
            // The encoder's lookahead is in input-rate samples and is scaled to 48 kHz in long
            // arithmetic. For example, 104 samples at 16000 Hz give 104 * 48000 / 16000 = 312.
            int preSkip = (int) ((long) encoder.getLookahead() * GRANULE_RATE / sampleRate);
            info.setPreSkip(preSkip);
            // Starting at the pre-skip makes each packet's granule count the skipped samples, as
            // players subtract them.
            granule = preSkip;
            out = new BufferedOutputStream(new FileOutputStream(file));
            ogg = new OggFile(out);
            packets = ogg.getPacketWriter();
            // Both header packets are flushed at once, so they sit on pages of their own ahead of
            // any audio.
            packets.bufferPacket(info.write(), true);
            packets.bufferPacket(new OpusTags().write(), true);
        }

        @Override
        public void write(short[] pcm, int count) throws IOException {
            int at = 0;
            while (at < count) {
                // Copies only as much as fits in the current frame. A remainder stays in frame for
                // the next call, so frames can span calls.
                int n = Math.min(count - at, frame.length - filled);
                System.arraycopy(pcm, at, frame, filled, n);
                filled += n;
                at += n;
                if (filled == frame.length) {
                    encodeFrame();
                }
            }
        }

        private void encodeFrame() throws IOException {
            int size;
            try {
                // frameSize is per channel, and the encoder reads frameSize * channels interleaved
                // samples.
                size = encoder.encode(frame, 0, frameSize, packet, 0, packet.length);
            } catch (OpusException e) {
                throw new IOException(e);
            }
            filled = 0;
            granule += granuleStep;
            // A full page of 25 packets is flushed only when another packet follows, so that
            // close finds the last packet buffered and flags it end-of-stream.
            if (count > 0 && count % 25 == 0) {
                packets.flush();
            }
            count++;
            // Only the first size bytes are copied out because packet is reused for the next
            // frame. Each packet is buffered with its end granule.
            packets.bufferPacket(new OpusAudioData(Arrays.copyOf(packet, size)).write(), granule);
        }

        @Override
        public void close() {
            try {
                // A partial last frame is padded with zero samples (silence) and encoded, so its
                // samples still reach the file. The granule still advances by a full 960.
                if (filled > 0) {
                    Arrays.fill(frame, filled, frame.length, (short) 0);
                    encodeFrame();
                }
                // Closing the packet writer writes the last buffered page; see the note above
                // encodeFrame.
                packets.close();
                ogg.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The file is closed even when encoding or the Ogg close failed.
                closeQuietly(out);
            }
        }
    }

    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

package com.app.studio.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import io.github.jaredmdobson.concentus.OpusDecoder;

import org.gagravarr.ogg.OggFile;
import org.gagravarr.ogg.OggPacket;
import org.gagravarr.ogg.OggPacketReader;
import org.gagravarr.opus.OpusInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

/** Decodes the recordings the way a player would, to check what they hold. */
final class AudioFiles {
    private AudioFiles() {
    }

    /** Decodes an MP3 with jump3r's decoder; returns seconds of audio. */
    static double mp3Seconds(File file, int sampleRate, int channels) throws Exception {
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        intf.setModules(new VBRTag(), common);
        mpg.setModules(intf, common);
        MPGLib.mpstr_tag decoder = mpg.hip_decode_init();
        byte[] data = Files.readAllBytes(file.toPath());
        short[] left = new short[4608];
        short[] right = new short[4608];
        MP3Data info = new MP3Data();
        long samples = 0;
        int n = mpg.hip_decode1_headers(decoder, data, data.length, left, right, info);
        // 0 means the decoder needs more input: after the first frames, that is the end.
        for (int idle = 0; n >= 0 && idle < 3; n = mpg.hip_decode1_headers(decoder, data, 0, left, right, info)) {
            samples += n;
            idle = n == 0 ? idle + 1 : 0;
        }
        assertTrue("no MP3 header decoded", info.header_parsed);
        assertEquals(sampleRate, info.samplerate);
        assertEquals(channels, info.stereo);
        return samples / (double) sampleRate;
    }

    /**
     * Reads an Ogg Opus file page by page, decodes every audio packet, and checks that none is
     * empty, that the last one ends the stream and that the granule positions grow with the
     * decoded audio; returns seconds of audio.
     */
    static double oggOpusSeconds(File file, int sampleRate, int channels) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            OggPacketReader reader = new OggFile(in).getPacketReader();
            OpusInfo info = new OpusInfo(reader.getNextPacket());
            assertEquals(sampleRate, info.getSampleRate());
            assertEquals(channels, info.getNumChannels());
            reader.getNextPacket(); // OpusTags
            OpusDecoder decoder = new OpusDecoder(sampleRate, channels);
            short[] pcm = new short[sampleRate / 10 * channels];
            long decoded = 0;
            long granule = info.getPreSkip();
            OggPacket packet;
            OggPacket last = null;
            while ((packet = reader.getNextPacket()) != null) {
                last = packet;
                byte[] data = packet.getData();
                assertTrue("empty audio packet", data.length > 0);
                decoded += decoder.decode(data, 0, data.length, pcm, 0, sampleRate / 50, false);
                if (packet.getGranulePosition() > 0) {
                    assertTrue(packet.getGranulePosition() >= granule);
                    granule = packet.getGranulePosition();
                }
            }
            assertTrue("last packet does not end the stream", last.isEndOfStream());
            assertEquals(info.getPreSkip() + decoded * 48000 / sampleRate, granule, 960 * 25);
            return decoded / (double) sampleRate;
        }
    }
}

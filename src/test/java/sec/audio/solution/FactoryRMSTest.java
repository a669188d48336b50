/*
 * Feeds synthetic stereo 16-bit PCM to FactoryRMS and checks the per-channel levels it reports.
 * Calc_RMS_init takes the frame size in bytes, Calc_RMS_exe is called once per frame, and
 * Calc_RMS_deinit writes the left and right results into a two-element array. The expected numbers
 * follow the dB arithmetic in the test comments.
 */
package sec.audio.solution;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FactoryRMSTest {
    /** Stereo 16-bit little-endian frame; right channel a full-scale square when fullRight. */
    private static byte[] frame(int pairs, boolean fullLeft, boolean fullRight) {
        // Four bytes per pair: left low, left high, right low, right high. A channel that is not
        // filled stays zero, which is silence.
        byte[] b = new byte[pairs * 4];
        for (int i = 0; i < pairs; i++) {
            short v = (short) (i % 2 == 0 ? 32767 : -32768);
            if (fullLeft) { b[i * 4] = (byte) v; b[i * 4 + 1] = (byte) (v >> 8); }
            if (fullRight) { b[i * 4 + 2] = (byte) v; b[i * 4 + 3] = (byte) (v >> 8); }
        }
        return b;
    }

    private static short[] rms(byte[]... frames) {
        FactoryRMS rms = new FactoryRMS();
        // All frames in one call have the length of the first, which sizes the calculator.
        rms.Calc_RMS_init(frames[0].length);
        for (byte[] f : frames) {
            rms.Calc_RMS_exe(f, f.length);
        }
        short[] result = new short[2];
        rms.Calc_RMS_deinit(result);
        return result;
    }

    @Test
    public void silenceAndFullScaleKeepTheirChannels() {
        // silence: -90 dB, +0.5 cut toward zero, +100 = 11; full-scale square: 0 dB + 3 gives 103
        // (a full-scale sine, -3.01 dB + 3, reads 0 dBFS: 100)
        assertArrayEquals(new short[] {11, 11}, rms(frame(800, false, false)));
        // Only the left channel is full scale, so left reads 103 and right stays at the silence
        // level of 11.
        assertArrayEquals(new short[] {103, 11}, rms(frame(800, true, false)));
        assertArrayEquals(new short[] {11, 103}, rms(frame(800, false, true)));
    }

    @Test
    public void averagesTheLevelsOfAllFrames() {
        // (-90 + 3) / 2 = -43.5 dB gives 57
        assertArrayEquals(new short[] {57, 57}, rms(frame(800, false, false), frame(800, true, true)));
    }
}

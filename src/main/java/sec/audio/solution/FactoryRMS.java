/*
 * Measures per-channel loudness in dBFS for 16-bit little-endian interleaved stereo PCM.
 * Calc_RMS_init allocates buffers sized by its argument and resets the counters. Each Calc_RMS_exe
 * call turns one byte block into one dB value per channel and appends it to a history.
 * Calc_RMS_deinit averages each history into a rounded result offset by 100 and releases the
 * buffers. The calls must come in that order: calling exe or deinit before init, or after deinit,
 * meets null arrays.
 */
package sec.audio.solution;

public class FactoryRMS {

        private int MIC_1_His_Calc_THDRMS_cnt = 0;
        private int MIC_2_His_Calc_THDRMS_cnt = 0;
        private int MIC_3_His_Calc_THDRMS_cnt = 0;
        private int MIC_4_His_Calc_THDRMS_cnt = 0;

        private int NUM_MIC                   = 0;
        private int HARMONIC_ORDER            = 5;
        private int FRAME_SIZE                = 2560;
        private int FFT_SIZE                  = 4096;
        private int M                         = 15;
        private int FS                        = 16000;
        private int NUM_BAND                  = 5;
        private double PI                     = 3.141592;
        private int LIMIT_DB                  = -100;
        private int Fund                      = 1000;
        public int L_His_Calc_FREQ_cnt        = 0;
        public int R_His_Calc_FREQ_cnt        = 0;
        /**
         * Field initializers run in textual order, so NUM_BAND is already 5 here and both arrays
         * get five entries, one per center_freq value.
         */
        public float[] L_Freq_Eng = new float[NUM_BAND];
        public float[] R_Freq_Eng = new float[NUM_BAND];
        public int[] center_freq = new int[] { 200, 500, 1000, 2000, 3000 };

        public final int BIG_EDIAN = 1;
        public final int Little_EDIAN = 2;
        private double[] L_His_Calc_RMS;

        private double[] R_His_Calc_RMS;

        private double[] L_inbuf_Calc_RMS;

        private double[] R_inbuf_Calc_RMS;

        private int L_His_Calc_RMS_cnt;
        private int R_His_Calc_RMS_cnt;

        private  int MIC_1_History_cnt=0;
        private  int MIC_2_History_cnt=0;
        private  int MIC_3_History_cnt=0;
        private  int MIC_4_History_cnt=0;

        public FactoryRMS ()
        {

        }

        /**
         * fs sets two limits: how many exe calls fit before the history arrays run out, and how
         * many frames (inputsize/4) a single exe call may hold.
         */
        public void Calc_RMS_init(int fs){

            L_His_Calc_RMS = new double[fs];
            R_His_Calc_RMS = new double[fs];
            L_inbuf_Calc_RMS = new double[fs];
            R_inbuf_Calc_RMS = new double[fs];

            for(int i = 0; i < fs ; i ++) {
                L_inbuf_Calc_RMS[i] = 0.0;
                R_inbuf_Calc_RMS[i] = 0.0;
                L_His_Calc_RMS[i] = 0.0;
                R_His_Calc_RMS[i] = 0.0;
            }

            L_His_Calc_RMS_cnt = 0;
            R_His_Calc_RMS_cnt = 0;
        }

        /**
         * result needs at least two slots. Each slot takes the mean of the stored dB values plus
         * 0.5, truncated toward zero by the short cast, then plus 100; a mean of -20.7 becomes
         * -20.2, then -20, then 80. With no exe calls the division is 0/0, NaN casts to 0, and
         * each slot gets 100.
         */
        public void Calc_RMS_deinit(short [] result){
            double L_rms_data = 0.0;
            double R_rms_data = 0.0;

            int i=0;

            for(i=0; i<L_His_Calc_RMS_cnt; i++){
                L_rms_data += L_His_Calc_RMS[i];
            }

            for(i=0; i<R_His_Calc_RMS_cnt; i++){
                R_rms_data += R_His_Calc_RMS[i];
            }

            result[0] =(short)(((short)(L_rms_data/L_His_Calc_RMS_cnt + 0.5)) + 100);
            result[1] =(short)(((short)(R_rms_data/R_His_Calc_RMS_cnt + 0.5)) + 100);

            L_inbuf_Calc_RMS = null;
            R_inbuf_Calc_RMS = null;

            L_His_Calc_RMS = null;
            R_His_Calc_RMS = null;
        }

        // Reads a little-endian 16-bit sample
        public static short readShort(byte[] src, int pos) {

              int result;

              // The high byte is shifted with its sign, which makes the result negative when its
              // top bit is set, while the low byte is masked to stay unsigned; bytes 0x34, 0x12
              // give 0x1234.
              result = (src[pos + 1] << 8) | (src[pos] & 0xFF);

              return (short)result;
        }

        /**
         * inputsize is the byte count to read from data and should be a multiple of 4, one 2-byte
         * sample per channel per frame; in shortData, even indices are left and odd indices are
         * right.
         */
        public void Calc_RMS_exe(byte[] data, int inputsize){

          double L_rms = 0.0;
          double R_rms = 0.0;
          int i=0;

          short[] shortData = new short[inputsize / 2];

          for (i=0 ; i<inputsize ; i+=2) {
              shortData[i/2] = readShort(data, i);
          }

          for(i=0; i<inputsize/4; i++){
              // Dividing by 32768 scales samples to the range -1 up to just under 1.
              L_inbuf_Calc_RMS[i] = (double)shortData[i*2]/32768.0;
              R_inbuf_Calc_RMS[i] = (double)shortData[i*2+1]/32768.0;
          }

          L_rms = 0.0;
          for(i=0; i<inputsize/4; i++){
              L_rms += Math.pow(L_inbuf_Calc_RMS[i],2);
          }

          // The sum is zero only when every left sample is zero, or when inputsize is under 4 so
          // that no frame is read; -90 is then stored, which avoids log10 of zero.
          if(L_rms == 0){
              L_His_Calc_RMS[L_His_Calc_RMS_cnt++] = -90;
          }else{
              // Mean square over the samples per channel, inputsize/4, plus 3 dB so that a
              // full-scale sine reads 0 dBFS; a full-scale square wave reads +3.
              L_His_Calc_RMS[L_His_Calc_RMS_cnt++] = 3 + 20*Math.log10(Math.sqrt(L_rms/(inputsize/4)));
          }

          R_rms = 0.0;
          for(i=0; i<inputsize/4; i++){
              R_rms += Math.pow(R_inbuf_Calc_RMS[i],2);
          }

          if(R_rms == 0){
              R_His_Calc_RMS[R_His_Calc_RMS_cnt++] = -90;
          }else{
              // Same formula as the left channel: a constant level of 0.1 gives 20*log10(0.1) =
              // -20, plus 3, so -17 is stored.
              R_His_Calc_RMS[R_His_Calc_RMS_cnt++] = 3 + 20*Math.log10(Math.sqrt(R_rms/(inputsize/4)));
          }

        }
}

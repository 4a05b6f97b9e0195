/*
 * Decodes one audio track from an already opened MediaExtractor and turns it into an MP3 file,
 * reporting the outcome to a listener. run() feeds compressed samples into a MediaCodec decoder
 * and writes every decoded PCM frame into the file at inputPath. On the end-of-stream buffer it
 * encodes that PCM file to outputPath with LameUtil. It then derives the duration in milliseconds
 * from the PCM byte count and deletes the PCM file. Success is reported once the loops end, and
 * failure comes from any exception. readSampleData returns samples only from tracks selected on
 * the extractor, and run() selects none itself.
 */
package unnamed;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.qk.audiotool.lame.LameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioConverter implements Runnable {
    public MediaExtractor extractor;
    public int trackIndex;
    public static final String TAG = AudioConverter.class.getSimpleName();
    public String inputPath;
    public String outputPath;
    public AudioConvertManager.OnConvertListener listener;
    /**
     * Set only in the end-of-stream branch, just before onConvertSuccess reports it.
     */
    public long duration = 0L;


    public AudioConverter(MediaExtractor extractor, int trackIndex, String inputPath, String outputPath,
            AudioConvertManager.OnConvertListener listener) {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.listener = listener;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {

        MediaCodec codec = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The decoder is created and configured from this track's own format, so its MIME type
            // decides which codec is used.
            MediaFormat oformat = extractor.getTrackFormat(trackIndex);
            String mime = oformat.getString(MediaFormat.KEY_MIME);

            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(oformat, null, null, 0);

            codec.start();
            // Array-based buffers are kept for devices below API 21. The output array is refetched
            // when the codec signals INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();


            MediaCodec.BufferInfo BufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // Opening the stream truncates the file at inputPath, and the decoded PCM is
            // accumulated there until encoding.
            fileOutputStream = new FileOutputStream(inputPath);
            boolean sawInputEOS = false;
            boolean sawEOS = false;
            // Each outer pass first feeds input without blocking, then drains all output that is
            // ready. The loop ends only after the end-of-stream output buffer has been handled.
            while (!sawEOS) {

                if (!sawInputEOS) {
                    int length = codecInputBuffers.length;
                    // The codec is asked for free input buffers up to the buffer count, each with
                    // timeout 0. An index below 0 means none is free now, and that attempt is
                    // simply skipped.
                    for (int i = 0; i < length; i++) {
                        int inputIndex = codec.dequeueInputBuffer(0);

                        if (inputIndex >= 0) {
                            ByteBuffer buffer = codecInputBuffers[inputIndex];
                            buffer.clear();
                            int sampleSize = extractor.readSampleData(buffer, 0);
                            // A negative size means the extractor has no more samples. An empty
                            // buffer flagged END_OF_STREAM tells the decoder to flush and later
                            // mark its last output buffer. sawInputEOS stops any further feeding.
                            if (sampleSize < 0) {
                                sawInputEOS = true;
                                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                BufferInfo.offset = 0;
                                BufferInfo.size = sampleSize;

                                BufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;

                                BufferInfo.presentationTimeUs = extractor.getSampleTime();

                                //把数据传给解码器
                                codec.queueInputBuffer(inputIndex, BufferInfo.offset,
                                        sampleSize, BufferInfo.presentationTimeUs, 0);

                                // Advancing only after queueing ensures that each sample is sent
                                // once; without it, the same sample would be read again.
                                extractor.advance();
                            }
                        }
                    }
                }
                boolean sawOutputEOS = false;
                // Output is drained until INFO_TRY_AGAIN_LATER. In that case sawOutputEOS only
                // ends this inner loop, and the outer loop goes back to feeding input.
                while (!sawOutputEOS) {
                    //获取解码后的数据
                    int outputIndex = codec.dequeueOutputBuffer(info, 0);

                    switch (outputIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            codecOutputBuffers = codec.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            codec.getOutputFormat();

                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            sawOutputEOS = true;
                            break;


                        default:
                            if (outputIndex < 0) {
                                break;
                            }
                            MediaFormat format = codec.getOutputFormat();
                            // These defaults, 16000 Hz and 4 channels, apply only when the output
                            // format lacks these keys, and they then feed both the LAME setup and
                            // the duration formula.
                            int samplerate = 16000;
                            int cn = 4;
                            int bit = 2;
                            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                samplerate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                            }
                            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {

                                cn = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                            }
                            if (format.containsKey("bit-width")) {
                                // bit holds 3 for an 8-bit width and 2 otherwise. The bytes per
                                // sample used later for the duration are derived from it.
                                bit = format.getInteger("bit-width") == 8 ? 3 : 2;

                            }
                            AudioTrack.getMinBufferSize(samplerate, cn, bit);
                            ByteBuffer outputBuffer;
                            // API 21 and later fetch the buffer by index; older versions use the
                            // cached array.
                            if (Build.VERSION.SDK_INT >= 21) {
                                outputBuffer = codec.getOutputBuffer(outputIndex);
                            } else {
                                outputBuffer = codecOutputBuffers[outputIndex];
                            }
                            // The frame is copied out before releaseOutputBuffer returns the
                            // buffer to the codec, which may then overwrite it.
                            final byte[] data = new byte[info.size];
                            //获取一帧pcm数据
                            outputBuffer.get(data);
                            outputBuffer.clear();
                            //再把数据写入到音频文件中去
                            fileOutputStream.write(data);
                            fileOutputStream.flush();
                            codec.releaseOutputBuffer(outputIndex, false);


                            // Only the buffer carrying END_OF_STREAM triggers encoding, so the PCM
                            // file is complete when LameUtil reads it.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                extractor.release();


                                LogUtil2.debug(TAG, samplerate + "---" + cn + "---" + bit);
                                LameUtil.init(samplerate, cn, samplerate, 128, 7);

                                // 文件转换
                                Log.e(TAG, "---开始转换成mp3----:::");
                                LameUtil.encodeFile(inputPath, outputPath);
                                File pcmFile = new File(inputPath);
                                // Bytes per millisecond are bytes per sample * samplerate * cn / 1000,
                                // truncated. Example: 2 * 44100 * 2 / 1000 = 176, so 1,764,000
                                // bytes gives 10022 ms. If the product is below 1000 the division
                                // by zero lands in the catch as a failure.
                                duration = pcmFile.length() / ((bit == 3 ? 1 : bit) * samplerate * cn / 1000);
                                Log.e(TAG, "---转换成mp3成功----:::--" + duration);
                                if (pcmFile.exists()) {
                                    pcmFile.delete();
                                }

                                // Both flags are set so the inner and outer loops end together
                                // after the codec is stopped.
                                sawEOS = sawOutputEOS = true;
                                codec.stop();
                                codec.release();
                            }
                    }
                }
            }
            fileOutputStream.close();

            // This point is reached only through the end-of-stream branch, so duration has already
            // been computed.
            if (listener != null) {
                listener.onConvertSuccess(outputPath, duration);
            }


        } catch (Exception e) {
            // Any failure ends here and reports onConvertFailed instead of success: codec setup,
            // file IO, encoding, or the duration division.
            e.printStackTrace();
            if (listener != null) {
                listener.onConvertFailed();
            }

        } finally {
            // The stream is closed and the codec released on every path, including after an
            // exception.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (codec != null) {
                codec.release();
            }
        }

    }
}

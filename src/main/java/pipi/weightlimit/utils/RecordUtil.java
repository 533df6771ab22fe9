/*
 * Records microphone audio to an AMR narrowband file at the path given to the constructor. start
 * creates the recorder and stop releases it; getAmplitude may be polled from another thread in
 * between.
 */
package pipi.weightlimit.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音: 用麦克风录成 AMR 文件到给定路径.
 */
public class RecordUtil {

    private String mPath;

    private MediaRecorder mRecorder;

    public RecordUtil(String path) {
        mPath = path;
    }

    /**
     * 开始录音, 文件所在目录不存在时先创建
     */
    public void start() throws IOException {
        File parent = new File(mPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
        // start; start builds a fresh recorder because a released one cannot be reused.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mPath);
        mRecorder.prepare();
        mRecorder.start();
    }

    /**
     * 停止并释放录音机, 重复调用无影响
     */
    public void stop() throws IOException {
        if (mRecorder != null) {
            try {
                // stop throws if nothing valid was recorded; the finally block still releases the
                // recorder and clears the field.
                mRecorder.stop();
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * 上次调用以来的最大振幅(0-32767), 没在录音时为 0
     */
    public double getAmplitude() {
        // 在计时线程里调用, 可能刚好被主线程 stop
        MediaRecorder recorder = mRecorder;
        if (recorder != null) {
            try {
                return recorder.getMaxAmplitude();
            } catch (IllegalStateException e) {
            }
        }
        return 0;
    }
}

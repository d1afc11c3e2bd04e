/*
 * Plays generated tones through a stereo 16-bit PCM AudioTrack in streaming mode, with the left
 * channel muted and the right channel at full volume. The constructor opens and starts the track,
 * then creates the ToneGenerator and sets its long and short rates. playSequence writes 50 copies
 * of one short tone, then has the generator encode each value into frames and writes those frames
 * in order. release stops and frees the track and clears the field. restart does the same, then
 * reopens the track on the music stream instead of the system stream.
 */
package app.audio.decode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * AudioPlayer 类实现了 AudioConstants 接口。
 * 该类主要用于音频播放功能，包括初始化音频设备、播放声音信号等。
 */
public class AudioPlayer implements AudioConstants {

    // 日志标签
    public final String tag = AudioPlayer.class.toString();
    // AudioTrack 对象，用于播放音频数据
    public AudioTrack audioTrack = null;
    // 标志当前播放线程是否正在运行
    public volatile boolean running = true;

    /**
     * 构造方法，初始化 AudioTrack 并配置播放频率
     */
    public AudioPlayer() {
        // Opens and starts the track before the generator exists, so the track is already playing
        // when the first data is written.
        initAudioTrack();
        generator = new ToneGenerator();
        generator.setLongRate(11.025F);  // 设置长信号的频率
        generator.setShortRate(7.35F);  // 设置短信号的频率
    }

    // 声音生成器实例，用于生成音频信号
    public ToneGenerator generator;
    // 采样数据数组
    public short[] samples;
    // Handler 对象
    public Handler handler = new Handler();

    /**
     * 初始化 AudioTrack 对象
     */
    private void initAudioTrack() {
        String mode = "--------------" + android.os.Build.MODEL; // 设备信息
        // 获取最小缓冲区大小
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_OUT,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // 创建 AudioTrack 对象
        audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, SAMPLE_RATE_OUT,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        // The left gain is 0 and the right gain is full, so the output is heard on the right
        // channel only.
        audioTrack.setStereoVolume(0, 1);  // 设置左右声道的音量
        audioTrack.play();  // 开始播放
    }

    /**
     * 启动音频播放线程
     */
    private void startPlaybackThread() {
        // Set back to true before starting, so an earlier stopPlaybackThread does not end the new
        // loop at once.
        running = true;
        new Thread(new Runnable() {
            public void run() {
                // Because running is volatile, this thread sees a stop made on another thread, but
                // it checks only between writes.
                while (running) {
                    // 生成短信号并写入 AudioTrack
                    short[] sm_tone = generator.generateShortTone();
                    if (audioTrack != null) {
                        audioTrack.write(sm_tone, 0, sm_tone.length);
                        audioTrack.flush();
                    }
                }
            }

        }).start();
    }

    /**
     * 停止音频播放线程
     */
    private void stopPlaybackThread() {
        running = false;
    }

    /**
     * 将一个值编码为多帧音频数据并播放
     */
    private void playFrames(short b) {
        // encodeByte returns a list of frames, and they are written in list order.
        java.util.ArrayList<short[]> bytes = generator.encodeByte(b);
        for (short[] frame : bytes) {
            try {
                if (audioTrack != null) {
                    audioTrack.write(frame, 0, frame.length);
                    audioTrack.flush();
                    audioTrack.reloadStaticData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write drops the rest of this value's frames, and playSequence goes on
                // with the next value.
                break;
            }
        }
    }

    /**
     * 释放并停止 AudioTrack
     */
    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            // Clearing the field makes later writes skip and makes a second release do nothing.
            audioTrack = null;
        }
    }

    /**
     * 连续播放 50 次短信号缓冲区数据
     */
    public void playBuffer() {
        // The tone is generated once, and the same array is written on every pass.
        short[] sm_tone = generator.generateShortTone();
        for (int i = 0; i < 50; i++) {
            try {
                if (audioTrack != null) {
                    audioTrack.write(sm_tone, 0, sm_tone.length);
                    audioTrack.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 播放一段序列
     *
     * @param b 字节序列
     */
    public void playSequence(int[] b) {
        // Writes a block of 50 short tones before any encoded value.
        playBuffer();
        for (int tmpb : b) {
            // The cast keeps the low 16 bits, so 70000 becomes 4464 and 65536 becomes 0.
            playFrames((short) tmpb);
        }
    }

    /**
     * 重启音频播放器，重新初始化 AudioTrack
     */
    public void restart() {
        // Frees the old track before the new one is created.
        release();
        String mode = "--------------" + android.os.Build.MODEL;
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_OUT,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // Uses STREAM_MUSIC where initAudioTrack uses STREAM_SYSTEM, so after a restart the output
        // follows the media volume.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_OUT,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(0, 1);
        audioTrack.play();
    }

}

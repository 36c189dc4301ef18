/*
 * Holds static, process-wide text-to-speech state: a synthesizer, its listeners, and a buffer of
 * synthesized audio. setParam configures mTts from mSharedPreferences, so both must be assigned
 * before it is called. While speech is synthesized, mTtsListener.onEvent collects the audio chunks
 * in container. On successful completion, onCompleted writes them in order into a memory file
 * through writeToFile and then saves the written bytes to external storage. mTotalSize is shared
 * between these steps as both the byte count and the next write offset.
 */
package com.dorsatix.store.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.MemoryFile;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.msc.util.FileUtil;

import java.io.IOException;
import java.util.Vector;

public class Voice {
    private final String TAG = "MainActivity";
    // 语音合成对象
    public static SpeechSynthesizer mTts;
    // 默认发音人
    private static String voicer = "xiaoyan";
    // 引擎类型
    private static String mEngineType = "cloud";
    public static SharedPreferences mSharedPreferences;
    /**
     * Treats any nonzero init code as a failure and passes a message with that code to showTip.
     */
    public static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                showTip("初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };
    /**
     * Holds audio chunks in arrival order until onCompleted writes them. Vector's methods are
     * synchronized, so adds from the callback thread are locked.
     */
    private static Vector<byte[]> container = new Vector<byte[]>();
    private static MemoryFile memFile;
    /**
     * Both the number of bytes written to memFile and the offset where the next chunk goes. It is
     * volatile, so a write on one thread is seen on others.
     */
    public volatile static long mTotalSize = 0;
    /**
     * Latest synthesis and playback percentages reported by the callbacks below.
     */
    private static int mPercentForBuffering = 0;
    private static int mPercentForPlaying = 0;
    public static SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            showTip("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            showTip("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            showTip("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            mPercentForBuffering = percent;
            Log.e("MscSpeechLog_", "percent =" + percent);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            mPercentForPlaying = percent;
            Log.e("MscSpeechLog_", "percent =" + percent);
        }

        @Override
        public void onCompleted(SpeechError error) {
            System.out.println("oncompleted");
            if (error == null) {
                // save the file to sdcard

                // 每句从头写入，保存的文件只含这一句
                mTotalSize = 0;
                try {
                    // Chunks are written in arrival order, each appended at mTotalSize. For
                    // example, chunks of 100 and 50 bytes land at offsets 0 and 100, leaving
                    // mTotalSize at 150.
                    for (int i = 0; i < container.size(); i++) {
                        byte[] buf = container.get(i);


                        writeToFile(buf);


                    }
                } catch (IOException e) {
                    // write errors are ignored
                }
                // 已写入的缓冲清空，下一句只写自己的音频
                container.clear();


                // Saves the first mTotalSize bytes of the memory file, which is exactly the audio
                // just written.
                FileUtil.saveFile(memFile, mTotalSize, Environment
                        .getExternalStorageDirectory() + "/" + "1" + ".pcm");
            } else if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 会话id事件
            if (20001 == eventType) {
                obj.getString("session_id");
            }

            // 合成音频数据
            if (21001 == eventType) {
                byte[] buf = obj.getByteArray("buffer");
                Log.e("MscSpeechLog_", "bufis =" + buf.length);
                container.add(buf);
            }

        }
    };

    /**
     * Clearing "params" first drops every value from an earlier call, so only the settings below
     * apply. Missing preferences fall back to "50" for speed, pitch and volume, and to "3" for the
     * stream type.
     */
    public static void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("tts_data_notify", "1");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            // 设置合成语速
            mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
            // 设置合成音调
            mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
            // 设置合成音量
            mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
        } else {
            mTts.setParameter("engine_type", "local");
            // 设置本地合成发音人
            mTts.setParameter("voice_name", "");
        }

        // 设置播放器音频流类型
        mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));

        // 设置播放合成音频时不打断音乐播放
        mTts.setParameter("request_audio_focus", "false");

        // 设置音频保存
            mTts.setParameter("audio_format", "pcm");
            // These two lines set the saved audio to raw PCM and choose where the synthesizer
            // writes it.
            mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
    }

    /**
     * Appends one chunk to memFile at offset mTotalSize, then advances mTotalSize by the chunk's
     * length.
     */
    private static void writeToFile(byte[] buf) throws IOException {
        // A null or empty chunk returns before the memory file is created, so no file is made for
        // nothing.
        if (buf == null || buf.length == 0) {
            return;
        }

        // The memory file is created lazily on the first non-empty buffer. Its capacity is fixed
        // at 1920000 bytes, so one utterance's audio must fit in it.
        if (Voice.memFile == null) {
            Log.e("MscSpeechLog_", "ffffffffff");
            String path = Environment
                    .getExternalStorageDirectory() + "/" + "1" + ".pcm";
            Voice.memFile = new MemoryFile(path, 1920000);
            // With purging off, the system cannot discard the file's contents under memory
            // pressure before they are saved.
            Voice.memFile.allowPurging(false);
        }
        // For example, with 1000 bytes already written, a 200-byte buffer fills offsets 1000 to
        // 1199 and mTotalSize becomes 1200.
        Voice.memFile.writeBytes(buf, 0, (int) Voice.mTotalSize, buf.length);
        Voice.mTotalSize += buf.length;

    }

    private static void showTip(String s){

    }
}

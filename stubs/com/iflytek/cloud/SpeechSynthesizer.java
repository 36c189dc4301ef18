// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (the SDK and its cloud can't be had here):
// synthesizes with espeak-ng, honouring speed, pitch and volume (0-100, 50 by default), and hands the
// 16-bit PCM to the listener as the SDK does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final int WAV_HEADER = 44;
    private static final int BUFFER_SIZE = 8192;
    private final Map<String, String> mParams = new HashMap<>();

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        listener.onInit(0);
        return new SpeechSynthesizer();
    }

    /** "params" with null clears all parameters. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /**
     * Calls every listener method before returning and plays no sound, while the iFlytek SDK
     * synthesizes in the background and plays the audio itself.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        byte[] pcm = synthesize(text);
        if (pcm.length == 0) {
            SpeechError error = new SpeechError(1, "语音合成失败");
            listener.onCompleted(error);
            return 1;
        }
        listener.onSpeakBegin();
        if ("1".equals(mParams.get("tts_data_notify"))) {
            for (int i = 0; i < pcm.length; i += BUFFER_SIZE) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("buffer", Arrays.copyOfRange(pcm, i, Math.min(pcm.length, i + BUFFER_SIZE)));
                listener.onEvent(21001, 0, 0, bundle);
            }
        }
        // Progress comes once, at 100, while the SDK reports it step by step as it buffers and
        // plays.
        listener.onBufferProgress(100, 0, text.length(), null);
        listener.onSpeakProgress(100, 0, text.length());
        listener.onCompleted(null);
        return 0;
    }

    /** The PCM of the text, or nothing when espeak-ng fails. */
    private byte[] synthesize(String text) {
        int speed = param("speed"), pitch = param("pitch"), volume = param("volume");
        try {
            Process process = new ProcessBuilder("espeak-ng", "-v", "cmn", "--stdout",
                    "-s", String.valueOf(80 + speed * 19 / 10), "-p", String.valueOf(Math.min(pitch, 99)),
                    "-a", String.valueOf(volume * 2)).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(text.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            try (InputStream out = process.getInputStream()) {
                out.transferTo(wav);
            }
            byte[] bytes = wav.toByteArray();
            if (process.waitFor() != 0 || bytes.length <= WAV_HEADER) {
                return new byte[0];
            }
            return Arrays.copyOfRange(bytes, WAV_HEADER, bytes.length);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private int param(String key) {
        return Integer.parseInt(mParams.getOrDefault(key, "50"));
    }
}

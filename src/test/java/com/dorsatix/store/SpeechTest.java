/*
 * Robolectric tests of text-to-speech as JavaScript's speak() drives it; they check the PCM audio
 * that the Voice engine writes to 1.pcm in external storage. Before each test, consent is saved
 * and the install permission is granted, so the launch runs as it does after consent; the module
 * is then taken from the bridge. The SharedMemory shadow is installed for the whole class through
 * @Config, so every test in it uses the replacement.
 */
package com.dorsatix.store;

import static com.dorsatix.store.LaunchTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.dorsatix.store.react.module.MyNativeModule;
import com.dorsatix.store.util.Voice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSharedMemory;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;

/** Speech: JavaScript's speak() through the launched app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechTest.FlatNameSharedMemory.class)
public class SpeechTest {
    /** Robolectric makes a temp file named after the memory, and Voice names it with a path. */
    @Implements(SharedMemory.class)
    public static class FlatNameSharedMemory extends ShadowSharedMemory {
        @Implementation
        protected static FileDescriptor nCreate(String name, int size) throws ErrnoException {
            // Replacing each slash with an underscore turns the name into a single file name, so
            // the temp file is created directly in one directory.
            return ShadowSharedMemory.nCreate(name.replace('/', '_'), size);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MyNativeModule module;

    @Before
    public void launchAfterConsent() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // commit writes synchronously, so the value is in place before launch reads it.
        app.getSharedPreferences("sp_dialog", Context.MODE_PRIVATE).edit().putString("dialog", "true").commit();
        launch();
        module = MyNativeModule.mContext.getNativeModule(MyNativeModule.class);
    }

    /** Speaks and returns the saved audio. */
    private byte[] spoken(String text) throws Exception {
        module.speak(text);
        // The file is read right after speak returns, so under Robolectric the audio must be
        // written within the call.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "1.pcm").toPath());
    }

    @Test
    public void eachUtteranceIsSavedAlone() throws Exception {
        byte[] first = spoken("扫描成功");
        assertTrue(first.length > 0);
        // Identical bytes for the same text show that the file is rewritten for each utterance,
        // not appended to.
        assertArrayEquals(first, spoken("扫描成功"));
    }

    @Test
    public void fasterSpeedGivesFewerBytesAndAnEmptyTextNone() throws Exception {
        int normal = spoken("您有一个新订单").length;
        // The speed is saved as a string under speed_preference and takes effect on the next
        // speak.
        app.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE).edit().putString("speed_preference", "80").commit();
        byte[] fast = spoken("您有一个新订单");
        assertTrue(fast.length < normal);
        // An empty text leaves the file as it was, so it still holds the fast utterance.
        assertArrayEquals(fast, spoken(""));
    }
}

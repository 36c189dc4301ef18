/*
 * Robolectric tests of barcode scanning and of permission requests as JavaScript triggers them
 * through MyNativeModule. Each test launches MainActivity first, so the bridge and
 * MyNativeModule.mContext exist; scan() then calls the module and builds the ScanActivity that it
 * started. Robolectric supplies no camera frames. Barcodes are therefore generated with ZXing and
 * decoded with the scan view's own decoder factory, so the enabled formats apply. Results are fed
 * to the view's result callback through reflection. Media playback is stubbed so that each
 * MediaPlayer created counts as one beep.
 */
package com.dorsatix.store;

import static com.dorsatix.store.LaunchTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorsatix.store.react.module.MyNativeModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** Barcode scan, and the permission requests, as JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Product code used for the EAN-13 cases.
     */
    private static final String EAN_13 = "6901234567892";
    private final Application app = RuntimeEnvironment.getApplication();
    private int beeps;

    @Before
    public void launchApp() {
        launch();
        // Gives every media source a 100 ms duration and no preparation delay, so players can be
        // prepared under Robolectric; the create listener counts every player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps++);
    }

    private static MyNativeModule module() {
        // Looks the module up on the bridge context saved by the latest module instance, which is
        // the one the launch created.
        return MyNativeModule.mContext.getNativeModule(MyNativeModule.class);
    }

    /** Has JavaScript call scan(data) and starts the activity that it asks for. */
    private ScanActivity scan(String data) {
        module().scan(data);
        // Checks that scan starts ScanActivity with the event name as its data extra, then builds
        // that activity from the same intent so it sees what JavaScript sent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(data, intent.getStringExtra("data"));
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /** Decodes a generated barcode with the scan view's own decoder factory. */
    private static Result decode(ScanActivity activity, BarcodeFormat format, String text) throws Exception {
        // Asks for at least 300 by 120 pixels; the writer may return a larger matrix, so the sizes
        // are read back from it.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300, 120);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set bits become opaque black and clear bits opaque white, as ARGB ints in
                // row-major order.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.scan_view)).getBarcodeView();
        // Going through the view's factory applies the formats ScanActivity chose for the event
        // name; an image in a format it did not enable decodes to null.
        return view.getDecoderFactory().createDecoder(Collections.emptyMap())
                .decode(new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels));
    }

    /** Hands a result to the scan view as its decoder thread does; the camera gives no frames here. */
    private static void deliver(ScanActivity activity, Result result) {
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.scan_view)).getBarcodeView();
        // resultCallback is private in BarcodeView, so reflection reaches it; the message has the
        // shape the decode thread posts on success.
        Handler.Callback callback = ReflectionHelpers.getField(view, "resultCallback");
        callback.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(result, null)));
    }

    @Test
    public void scanSendsTheCodeToJavaScriptAndFinishes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity activity = scan("AddInventory");
        deliver(activity, decode(activity, BarcodeFormat.EAN_13, EAN_13));
        // Exactly one beep for one successful scan.
        assertEquals(1, beeps);
        // The event name passed to scan becomes the emitted event, with the code under key; the
        // emit shows up in the ReactNativeJS log tag.
        assertEquals("emit AddInventory {key=" + EAN_13 + "}", ShadowLog.getLogsForTag("ReactNativeJS").get(0).msg);
        // The activity finishes itself after sending the code.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatsFollowTheEventName() throws Exception {
        ScanActivity inventory = scan("AddInventory");
        // AddInventory rejects Code 128, while order accepts Code 128 and rejects EAN-13, so the
        // event name decides the formats.
        assertNull(decode(inventory, BarcodeFormat.CODE_128, "ORDER-1"));
        ScanActivity order = scan("order");
        assertEquals("ORDER-1", decode(order, BarcodeFormat.CODE_128, "ORDER-1").getText());
        assertNull(decode(order, BarcodeFormat.EAN_13, EAN_13));
    }

    @Test
    public void resultWithoutTextIsToldAndScanningGoesOn() throws Exception {
        ScanActivity activity = scan("order");
        // A result with null text stands for a decode that gave nothing readable.
        deliver(activity, new Result(null, null, null, BarcodeFormat.CODE_128));
        assertEquals("无法识别条形码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advances 1.5 s of main-looper time before the next result is delivered; the readable
        // code then finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        deliver(activity, decode(activity, BarcodeFormat.CODE_128, "ORDER-1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraIsTold() {
        ScanActivity activity = scan("order");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Reports a denial for the camera request, as the system would.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("请手动打开相机权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestPermissionsAsksOnlyWhileStorageIsDenied() {
        module().requestPermissions();
        // The request goes through the activity saved in MainApplication.mContext; with storage
        // denied, the app asks for six permissions with request code 16.
        ShadowActivity.PermissionsRequest request = shadowOf(MainApplication.mContext).getLastRequestedPermission();
        assertEquals(16, request.requestCode);
        assertEquals(6, request.requestedPermissions.length);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module().requestPermissions();
        // The same request object as before: once storage is granted, the second call requests
        // nothing.
        assertSame(request, shadowOf(MainApplication.mContext).getLastRequestedPermission());
    }
}

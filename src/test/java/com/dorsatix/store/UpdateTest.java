/*
 * Robolectric tests of the saved-update flow. A version entry in sp_Version makes the launch offer
 * an XupdateDialog, whose update button downloads the APK with DownloadTask and opens the
 * installer. A local HttpServer on a free port serves 100,000 seeded random bytes at /store.apk.
 * Any other path gets the server's default 404, which is the failed-download case. Every test
 * saves consent first, so no consent dialog comes before the offer.
 */
package com.dorsatix.store;

import static com.dorsatix.store.LaunchTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dorsatix.store.util.XupdateDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.Supplier;

/** Saved-update offer, and the APK download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final byte[] APK = new byte[100_000];
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void serveApkAndSaveConsentAndVersion() throws Exception {
        // Port 0 picks a free port, which saveVersion reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store.apk", exchange -> {
            // Sending the known length lets DownloadTask publish progress up to 100 percent.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(APK);
            }
        });
        server.start();
        // Filled after start but before any request, with a fixed seed, so the bytes are the same
        // on every run.
        new Random(7).nextBytes(APK);
        app.getSharedPreferences("sp_dialog", Context.MODE_PRIVATE).edit().putString("dialog", "true").commit();
        // Environment.isExternalStorageManager reads the first external dir
        ShadowEnvironment.addExternalDir("sdcard");
        // The entry is the URL, the change text and the version name joined by commas; the dialog
        // shows the last two separately.
        saveVersion("store.apk");
        // the download runs on the calling thread, its results on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void saveVersion(String file) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
        app.getSharedPreferences("sp_Version", Context.MODE_PRIVATE).edit().putString("Version", url + ",修复已知问题,2.1.0").commit();
    }

    private String savedVersion() {
        return app.getSharedPreferences("sp_Version", Context.MODE_PRIVATE).getString("Version", null);
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about five seconds, for work done on other
     * threads; returns null if nothing has appeared by then.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            result = value.get();
        }
        return result;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Launches with the install permission; the update dialog is on top. */
    private MainActivity offer() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = launch().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof XupdateDialog);
        // Clears the activities started during the launch, so the next started activity found is
        // the installer.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void offerAsksForFileAccessAndShowsTheSavedVersion() {
        // The errored mode denies all-files access, so the launch asks for it through the settings
        // screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = launch().get();
        ShadowActivity.IntentForResult fileAccess = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, fileAccess.intent.getAction());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否升级到2.1.0版本？", text(dialog, R.id.tv_title));
        assertEquals("修复已知问题", text(dialog, R.id.tv_update_info));
        // Closing dismisses the dialog but keeps the saved version.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(savedVersion() != null);
    }

    @Test
    public void withoutInstallPermissionOnlyAnOkResultLeadsToTheOffer() throws Exception {
        // Without the install permission, the launch prompts for it instead of offering the
        // update.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity activity = launch().get();
        // the prompt is built and served on a thread of its own
        AlertDialog dialog = await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    ? (AlertDialog) latest : null;
        });
        assertEquals("安装权限", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.dorsatix.store", settings.intent.getDataString());
        // The settings screen for this package is opened for a result with request code 1.
        assertEquals(1, settings.requestCode);

        // A cancelled result shows no offer; only RESULT_OK leads to the XupdateDialog.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof XupdateDialog);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof XupdateDialog);
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        offer();
        // ll_update and proBar are static on XupdateDialog, so the test reaches them without the
        // dialog instance.
        XupdateDialog.ll_update.performClick();
        // The executor override made the download run inline; idling then delivers the progress
        // and the post-execute step.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(APK, Files.readAllBytes(new File(app.getExternalFilesDir(null), "update.apk").toPath()));
        // The last chunk publishes 100, which must equal the bar's maximum.
        assertEquals(XupdateDialog.proBar.getMax(), XupdateDialog.proBar.getProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dorsatix.store.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A successful download clears the saved version.
        assertNull(savedVersion());
    }

    @Test
    public void failedDownloadToastsAndInstallsNothing() {
        // Points at a path the server does not serve, so the response is not 200 and DownloadTask
        // returns null.
        saveVersion("missing.apk");
        offer();
        XupdateDialog.ll_update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // No installer is started after the failure.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

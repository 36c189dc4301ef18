/*
 * Robolectric tests of the first-launch consent chain as MainActivity drives it. The chain runs
 * from the terms dialog, through the refusal dialogs that follow each refuse, to the permission
 * dialog that every agree opens. The tests also check what ends up in shared preferences. Each
 * test launches with LaunchTest.launch and walks the chain by clicking views on
 * ShadowDialog.getLatestDialog, so the most recently shown dialog is always the one acted on.
 * Consent is saved as dialog in sp_dialog only when the permission dialog is confirmed. Every
 * refusal leaves it unset, so the next launch starts again with DownLoadTipsDialog.
 */
package com.dorsatix.store;

import static com.dorsatix.store.LaunchTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dorsatix.store.util.AgreeAndContinueDialog;
import com.dorsatix.store.util.DisagreeAgreementDialog;
import com.dorsatix.store.util.DownLoadTipsDialog;
import com.dorsatix.store.util.PermissionSetDialog;
import com.dorsatix.store.util.Voice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** First-launch consent flow. */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** With the install permission, the version check shows nothing when no version is saved. */
    @Before
    public void installPermission() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /**
     * Clicks a view of the topmost dialog and returns the dialog that is topmost afterwards: the
     * next step of the flow, or the same dialog if none opened.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a string from a private preferences file; null means the key was never written.
     */
    private String saved(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void disagreeingThreeTimesSavesNothing() {
        launch();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_info);
        assertTrue(text.getText().toString().contains("《示例商城用户注册协议》"));
        assertTrue(text.getText().toString().contains("2.为了完成您订单的支付"));
        // Two link spans show that the HTML links survived Html.fromHtml; the movement method
        // checked next is what makes them clickable.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(text.getMovementMethod() != null);

        assertTrue(click(R.id.main_btn_nodisagree) instanceof DisagreeAgreementDialog);
        Dialog last = click(R.id.main_btn_disagree);
        assertTrue(last instanceof AgreeAndContinueDialog);
        // A third refusal opens no further dialog and closes the last one.
        click(R.id.main_btn_disagree);
        assertFalse(last.isShowing());
        assertNull(saved("sp_dialog", "dialog"));

        // Nothing was saved, so a fresh launch shows the terms dialog again.
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadTipsDialog);
    }

    @Test
    public void everyAgreeOpensThePermissionDialogWhoseRefusalSavesNothing() {
        launch();
        assertTrue(click(R.id.ll_update) instanceof PermissionSetDialog);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals("权限申请", title.getText().toString());
        // Refusing the permissions closes the dialog and still saves no consent.
        PermissionSetDialog.ll_refuse.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(saved("sp_dialog", "dialog"));

        // Agreeing after one refusal, and then after two, must lead to the same permission dialog.
        launch();
        click(R.id.main_btn_nodisagree);
        assertTrue(click(R.id.ll_update) instanceof PermissionSetDialog);

        launch();
        click(R.id.main_btn_nodisagree);
        click(R.id.main_btn_disagree);
        assertTrue(click(R.id.ll_update) instanceof PermissionSetDialog);
    }

    @Test
    public void confirmingSavesConsentAsksForStorageAndStartsSpeech() {
        MainActivity activity = launch().get();
        click(R.id.ll_update);
        // Cleared, so the assertNotNull below shows that confirming creates the speech engine.
        Voice.mTts = null;
        PermissionSetDialog.ll_update.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("true", saved("sp_dialog", "dialog"));
        assertEquals("ture", saved("sp_request", "request"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Storage is requested with request code 16, the same code that requestPermissions uses in
        // ScanTest.
        assertEquals(16, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNotNull(Voice.mTts);

        // the next launch shows no consent dialog, and with no saved version no update dialog
        launch();
        // Exactly Dialog and not a subclass: only the plain splash dialog shows, with neither a
        // consent dialog nor an update dialog on top.
        assertEquals(Dialog.class, ShadowDialog.getLatestDialog().getClass());
    }
}

/*
 * Prints what a user sees at startup. It launches MainActivity, then walks the topmost dialog's
 * view tree depth first and prints the text of every TextView in layout order under the dialog's
 * class name.
 */
package com.dorsatix.store;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example of the README, not a test (mvn test leaves it out): launches MainActivity as
 * the launcher does and prints the dialog on top with its texts. Run: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void start() {
        LaunchTest.launch();
        Dialog top = ShadowDialog.getLatestDialog();
        System.out.println("屏幕最上层: " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
    }

    /**
     * Recursion stops at any TextView, so a TextView subclass such as a Button is printed and
     * never searched further; views that are neither are skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

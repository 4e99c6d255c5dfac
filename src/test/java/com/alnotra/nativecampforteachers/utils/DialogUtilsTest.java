/*
 * Robolectric tests of DialogUtils.createProgressDialog: each test clears statics, builds a fresh
 * MainActivity, shows progress dialogs and then moves the main looper's clock forward with wait.
 * They check when the timeout cancels a dialog and calls the listener, and that show and dismiss
 * have no effect once the activity is finishing or destroyed.
 */
package com.alnotra.nativecampforteachers.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.alnotra.nativecampforteachers.AppRestart;
import com.alnotra.nativecampforteachers.R;
import com.alnotra.nativecampforteachers.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * Counts calls to mListener; JUnit makes a new test instance per test, so every test starts at
     * zero.
     */
    private final AtomicInteger mCancels = new AtomicInteger();
    private final DialogInterface.OnCancelListener mListener = dialog -> mCancels.incrementAndGet();

    @Before
    public void setUp() throws Exception {
        AppRestart.clearStatics();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Advances the paused main looper's simulated clock and runs the tasks that fall due, without
     * sleeping in real time.
     */
    private void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void defaultTimeoutCancelsAfter30SecondsAndRunsTheListener() {
        Dialog dialog = DialogUtils.createProgressDialog(mActivity, DialogUtils.PROGRESS_TIMEOUT_DEFAULT, mListener);
        dialog.show();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.avi).getVisibility());

        // 29 seconds then 1 more puts the cancel exactly at the 30-second default and not before.
        wait(29);
        assertTrue(dialog.isShowing());
        wait(1);
        assertFalse(dialog.isShowing());
        assertTrue(mCancels.get() > 0);
    }

    @Test
    public void givenTimeoutIsMillisecondsAndNoneNeverCancels() {
        // 2000 is taken in milliseconds, so wait(2) reaches it.
        Dialog timed = DialogUtils.createProgressDialog(mActivity, 2000, mListener);
        Dialog untimed = DialogUtils.createProgressDialog(mActivity, DialogUtils.PROGRESS_TIMEOUT_NONE, mListener);
        timed.show();
        untimed.show();

        wait(2);
        assertFalse(timed.isShowing());
        // 62 seconds in all pass, and the PROGRESS_TIMEOUT_NONE dialog still shows.
        wait(60);
        assertTrue(untimed.isShowing());
    }

    @Test
    public void noShowOrDismissOnAFinishingActivity() {
        // These dialogs get no listener from this test, so mCancels must stay 0.
        Dialog shown = DialogUtils.createProgressDialog(mActivity);
        Dialog later = DialogUtils.createProgressDialog(mActivity);
        shown.show();

        mActivity.finish();
        later.show();
        shown.dismiss();
        assertFalse(later.isShowing());
        assertTrue(shown.isShowing());

        wait(30);
        assertEquals(0, mCancels.get());
    }

    @Test
    public void noShowOnADestroyedActivity() {
        Dialog dialog = DialogUtils.createProgressDialog(mActivity, DialogUtils.PROGRESS_TIMEOUT_DEFAULT, mListener);
        // The activity is paused, stopped and destroyed before show is called.
        mController.pause().stop().destroy();
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}

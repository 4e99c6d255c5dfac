/*
 * Exercises CustomActivity's dialog-fragment tracking and its color lookup, called on a
 * MainActivity that each test gets freshly set up after clearing statics. The main looper is idled
 * after each show because the fragment transaction is expected to run there.
 */
package com.alnotra.nativecampforteachers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.alnotra.nativecampforteachers.AppRestart;
import com.alnotra.nativecampforteachers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        AppRestart.clearStatics();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogFragmentShowsAndIsTrackedAgainAfterRecreation() {
        mController.get().showDialogFragment(new DialogFragment());
        idle();
        assertTrue(mController.get().isShowingDialogFragment());

        // recreate() destroys the activity and builds a new instance; the dialog is expected to be
        // tracked on that new instance too.
        mController.recreate();
        idle();
        assertTrue(mController.get().isShowingDialogFragment());
    }

    @Test
    public void dialogFragmentIsDroppedWhilePausedOrDestroyed() {
        // A show while paused is expected to be dropped, not queued: no fragment under
        // FRAGMENT_TAG_DIALOG appears, even after resume.
        mController.pause();
        mController.get().showDialogFragment(new DialogFragment());
        idle();
        assertNull(mController.get().getSupportFragmentManager().findFragmentByTag(CustomActivity.FRAGMENT_TAG_DIALOG));
        assertFalse(mController.get().isShowingDialogFragment());

        mController.resume();
        assertFalse(mController.get().isShowingDialogFragment());
        // After destroy, a show must not throw and must add no fragment.
        mController.pause().stop().destroy();
        mController.get().showDialogFragment(new DialogFragment());
        assertNull(mController.get().getSupportFragmentManager().findFragmentByTag(CustomActivity.FRAGMENT_TAG_DIALOG));
    }

    @Test
    public void colorResourceIsRead() {
        // This is the value colorPrimary is expected to hold in the resources.
        assertEquals(0xFF1565C0, mController.get().getColorResource(R.color.colorPrimary));
    }
}

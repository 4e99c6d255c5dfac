/*
 * Builds a progress dialog with no title, a clear background and a loading indicator, and can
 * cancel it after a timeout. The main createProgressDialog turns the timeout argument into
 * milliseconds, sets up a ProgressDialog, attaches the cancel listener and starts the indicator.
 * The other overloads only choose a timeout and a listener. When a timeout applies, two delayed
 * cancels are queued: one here that skips a finishing Activity, and one through
 * ProgressDialog.setTimeOutHandler with its own parent checks.
 */
package com.alnotra.nativecampforteachers.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.alnotra.nativecampforteachers.R;
import com.alnotra.nativecampforteachers.network.NetworkHelper;
import com.alnotra.nativecampforteachers.views.ProgressDialog;
import com.wang.avi.AVLoadingIndicatorView;

public class DialogUtils {
    //TimeOut Time Default 30s
    public static final int PROGRESS_TIMEOUT_DEFAULT = 0;
    /**
     * Used in place of PROGRESS_TIMEOUT_DEFAULT, so passing 0 means 30 seconds rather than an
     * instant timeout.
     */
    public static final int PROGRESS_TIMEOUT_MILLISECONDS = 30000;
    //If TimeOut Time specified -1, no auto-hide dialog when time out occurred
    public static final int PROGRESS_TIMEOUT_NONE = -1;

    /**
     * Any other timeout is taken as milliseconds; for example 5000 cancels a dialog that is still
     * showing after five seconds.
     */
    public static Dialog createProgressDialog(Context context, int timeout, DialogInterface.OnCancelListener cancelListener) {
        if (timeout == PROGRESS_TIMEOUT_DEFAULT) {
            timeout = PROGRESS_TIMEOUT_MILLISECONDS;
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key does not cancel it, so only a timeout or the caller's own code closes it.
        dialog.setCancelable(false);
        //If TimeOut Time specified -1, no auto-hide dialog when time out occurred
        if (timeout != PROGRESS_TIMEOUT_NONE) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            Log.d("[destroy here]", "activity destroyed");
                            return;
                        }
                    }
                    if (dialog.isShowing()) {
                        // cancel() fires the listener set below, so the caller hears about the
                        // timeout.
                        dialog.cancel();
                    }
                }
            };
            handler.postDelayed(runnable, timeout);
        }

        dialog.setOnCancelListener(cancelListener);
        // Queues a second delayed cancel with the same timeout inside ProgressDialog.
        dialog.setTimeOutHandler(timeout);
        // dialog_progress must contain a view with id avi, or the show() call fails.
        AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
        avi.show();
        return dialog;
    }

    /**
     * Uses the 30-second default with a cancel listener that does nothing.
     */
    public static Dialog createProgressDialog(Activity activity, NetworkHelper networkHelper) {
        return createProgressDialog(activity, PROGRESS_TIMEOUT_DEFAULT, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Never cancels on its own and has no cancel listener.
     */
    public static Dialog createProgressDialog(Context context) {
        return createProgressDialog(context, PROGRESS_TIMEOUT_NONE, null);
    }

    /**
     * The timeout follows the main overload's rules (0 means 30 s, -1 means none), with no cancel
     * listener.
     */
    public static Dialog createProgressDialog(Context context, int timeout) {
        return createProgressDialog(context, timeout, null);
    }
}

/*
 * A Dialog that will not show or dismiss once its owning CustomActivity is finishing or destroyed,
 * and that can cancel itself after a delay. Each constructor records whether the context is a
 * CustomActivity, and only then do show and dismiss check the parent's state. DialogUtils calls
 * setTimeOutHandler to queue the delayed cancel.
 */
package com.alnotra.nativecampforteachers.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.alnotra.nativecampforteachers.activity.CustomActivity;
import com.alnotra.nativecampforteachers.utils.DialogUtils;

public class ProgressDialog extends Dialog {
    private CustomActivity mParent;
    /**
     * False for any other context; show and dismiss then act as in Dialog.
     */
    private boolean mHasCustomActivity;

    public ProgressDialog(Context context) {
        super(context);
        if (context instanceof CustomActivity) {
            mParent = (CustomActivity) context;
            mHasCustomActivity = true;
        } else {
            mHasCustomActivity = false;
        }
    }

    protected ProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        if (context instanceof CustomActivity) {
            mParent = (CustomActivity) context;
            mHasCustomActivity = true;
        } else {
            mHasCustomActivity = false;
        }
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof CustomActivity) {
            mParent = (CustomActivity) context;
            mHasCustomActivity = true;
        } else {
            mHasCustomActivity = false;
        }
    }

    @Override
    public void show() {
        if (mHasCustomActivity) {
            if (mParent == null || mParent.isFinishing() || mParent.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (mHasCustomActivity) {
            // Also skips the call when the dialog is not showing.
            if (!isShowing() || mParent == null || mParent.isFinishing() || mParent.isDestroyed()) {
                return;
            }
        }
        super.dismiss();
    }

    /**
     * Takes milliseconds, and -1 queues nothing. The cancel runs only when mParent is set, so with
     * a context that is not a CustomActivity it never fires.
     */
    public void setTimeOutHandler(int timeout) {
        if (timeout != DialogUtils.PROGRESS_TIMEOUT_NONE) {
            // Bound to the calling thread's Looper, which must exist.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        if (mParent != null && !mParent.isFinishing() && !mParent.isDestroyed()) {
                            // cancel() fires any cancel listener and then goes through the dismiss
                            // override above.
                            cancel();
                        }
                    }
                }
            };
            handler.postDelayed(runnable, timeout);
        }
    }
}

/*
 * Base activity that tracks its own paused and destroyed state, keeps a NetworkHelper, and
 * remembers the dialog fragment stored under the "dialog" tag. When a logged-in user's push token
 * has been refreshed, onCreate re-sends it, and the send retries itself through its own callbacks.
 * Subclasses show dialogs through showDialogFragment, which respects the lifecycle flags, and call
 * fetchNotifCount to mirror the unread inquiry count onto the launcher badge.
 */
package com.alnotra.nativecampforteachers.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alnotra.nativecampforteachers.network.NetworkHelper;
import com.alnotra.nativecampforteachers.services.MyFirebaseInstanceIDService;
import com.alnotra.nativecampforteachers.utils.DebugLog;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class CustomActivity extends AppCompatActivity {
    protected DialogFragment mDialog;
    private boolean mIsDestroyed;
    private boolean mIsPaused;

    protected boolean mIsAlwaysCheckUpdate = false;

    protected boolean mIsShowingNotForceUpdate = false;

    protected NetworkHelper mNetworkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DebugLog.TAG, "Activity:" + this.getClass().getName() + ", onCreate");

        //FirebaseInstanceIDのトークンを取得 + ログイン時のPushNotificationトークンを送信
        FirebaseInstanceId.getInstance().getToken();
        if (NetworkHelper.isUserLoggedIn() && MyFirebaseInstanceIDService.isTokenRefreshed()) {
            // The refresh flag is cleared before sending, so a later onCreate does not send again
            // even if every attempt fails.
            MyFirebaseInstanceIDService.setTokenIsRefreshed(false);
            sendPushNotificationToken(0);
        }

        mIsDestroyed = false;
        mIsPaused = false;

        // This always assigns a new helper, even when sendPushNotificationToken above has already
        // created one.
        mNetworkHelper = new NetworkHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsDestroyed = false;
        mIsPaused = false;

        // A tracked dialog that is no longer showing is dropped. The lookup below then replaces
        // the reference with whatever fragment the manager holds under "dialog", so a dialog
        // restored after recreation is tracked again, or the reference becomes null if there is
        // none.
        if (mDialog != null && mDialog.getDialog() != null && !mDialog.getDialog().isShowing()) {
            mDialog = null;
        }

        if (getSupportFragmentManager() != null) {
            mDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DIALOG);
        }

        if (mDialog != null) {
            DebugLog.d("dialog : " + mDialog.getClass().getName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
    }

    public void showDialogFragment(DialogFragment dialog) {
        // The dialog is dropped, not queued, when this is called between onPause and the next
        // onResume, or after onDestroy.
        if (mIsPaused || mIsDestroyed) {
            return;
        }

        dialog.show(getSupportFragmentManager(), FRAGMENT_TAG_DIALOG);
        mDialog = dialog;
    }

    public boolean isShowingDialogFragment() {
        return (mDialog != null && mDialog.getDialog() != null && mDialog.getDialog().isShowing());
    }

    /**
     * This returns this class's own flag, which onDestroy sets and onResume clears, not the
     * framework's state.
     */
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public int getColorResource(int id) {
        // From API 23 the theme-aware overload is used. Older versions fall back to the
        // single-argument lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(id, getTheme());
        } else {
            return getResources().getColor(id);
        }
    }

    public NetworkHelper getNetworkHelper() {
        return mNetworkHelper;
    }

    protected void sendPushNotificationToken(final int trialCount) {
        // Each failure calls this again with the count plus one, so starting at 0 gives at most
        // four requests (counts 0 to 3). Count 4 stops here.
        if (trialCount > 3) {
            return;
        }

        Log.d(DebugLog.TAG, "push notification :send FCM token");
        String token = FirebaseInstanceId.getInstance().getToken();
        // May be called from onCreate before the helper is created
        if (mNetworkHelper == null) {
            mNetworkHelper = new NetworkHelper(this);
        }
        mNetworkHelper.registPushToken(token, new NetworkHelper.NetworkCallback() {
            @Override
            public void finish(JSONObject json) {
                if (!json.optBoolean("success")) {
                    sendPushNotificationToken(trialCount + 1);
                }
            }

            @Override
            public void error(String error, String statusCode) {
                sendPushNotificationToken(trialCount + 1);
            }
        });
    }

    // PUSHの通知数を取得して、ShortcutBadgerクラスによるアイコンの通知数は見えるようにする
    public void fetchNotifCount() {
        // This needs mNetworkHelper, so it must run after onCreate.
        if (!NetworkHelper.isUserLoggedIn()) {
            return;
        }

        mNetworkHelper.getNotifCount(new NetworkHelper.NetworkCallback() {
            @Override
            public void finish(JSONObject json) {
                Log.d(DebugLog.TAG, "notif_count: " + json);
                // A missing key reads as 0, which clears the badge. Errors are ignored and leave
                // the current badge unchanged.
                int count = json.optInt("inquiry_unread_count", 0);

                if (count > 0) {
                    ShortcutBadger.applyCount(getApplicationContext(), count);
                } else {
                    ShortcutBadger.removeCount(getApplicationContext());
                }
            }

            @Override
            public void error(String error, String statusCode) {
            }
        });
    }

    public static final int CHECK_STATUS_ID_NO_NEW_VERSION = 0;
    public static final int CHECK_STATUS_ID_HAS_NEW_VERSION = 1;
    public static final int CHECK_STATUS_ID_HAS_NEW_VERSION_FORCE = 2;
    public static final int CHECK_STATUS_ID_IS_MAINTENANCE = 3;
    public static final int CHECK_STATUS_ID_NETWORK_ERROR = 4;
    public static final int CHECK_STATUS_ID_NOT_CHECKED = 5;
    public static final String FRAGMENT_TAG_DIALOG = "dialog";
}

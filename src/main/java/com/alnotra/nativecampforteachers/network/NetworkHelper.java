/*
 * Builds and sends Volley JSON requests to the teacher API and holds the logged-in teacher's api
 * token in a static field shared by every instance. The constructor takes the application request
 * queue and loads the saved token from PreferencesManager, so a token stored with setApiToken
 * survives a restart and userLogOut clears both copies. The static factories wrap a request so its
 * callback gets finish for a reply without an "error" value and error(id, message) otherwise. The
 * instance methods put the token in a body, build a POST through createPostRequest and enqueue it,
 * so an instance must exist before they are called.
 */
package com.alnotra.nativecampforteachers.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alnotra.nativecampforteachers.AlnoTraApplication;
import com.alnotra.nativecampforteachers.managers.PreferencesManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

    public static final int SERVER_TYPE_LOCAL = 0;
    public static final int SERVER_TYPE_STAGING = 1;
    public static final int SERVER_TYPE_PRODUCTION = 2;

    // servers
    public static final int SERVER_TYPE = SERVER_TYPE_PRODUCTION;
    /**
     * Sent as "api_version" in each JSON-object POST body whose url contains SERVER_HOST.
     */
    public static final int API_VERSION = 7;

    public static String SOCKET_HOST = "socket.lessons.example";
    public static final String SERVER_BASE = "https://lessons.example";
    public static final String SERVER_API = "https://lessons.example/api/";
    public static final String SERVER_HOST = "lessons.example";

    public static final String URL_LOGIN = SERVER_BASE + "/teacher/mobapp/login"; //login
    public static final String URL_HOME = SERVER_BASE + "/teacher/mobapp"; //home
    public static final String URL_SCHEDULE = SERVER_BASE + "/teacher/mobapp/schedule"; //schedule
    public static final String URL_USAGE_SCHEDULE = SERVER_BASE + "/teacher/mobapp/usage/schedule";
    public static final String URL_MENU = SERVER_BASE + "/teacher/mobapp/settings"; //setting

    /**
     * Per-attempt timeout given to DefaultRetryPolicy; with Volley's default retry count and
     * backoff a slow call can take longer than this in total.
     */
    public static final int TIMEOUT_MILLISECONDS = 30 * 1000;

    /**
     * Parts joined by addApiTokenToUrl: "?" starts a query string and "&" extends an existing one.
     */
    private static final String URL_API_TOKEN = "token=";
    private static final String URL_API_TOKEN_TOP = "?";
    private static final String URL_API_TOKEN_ADD = "&";

    /**
     * Static so all instances and the static helpers see one token; null means logged out.
     */
    private static String sApiToken;

    private Context mContext;
    private RequestQueue mQueue;

    public NetworkHelper(Context context) {

        mContext = context;

        // A new object's field is always null here, so every instance takes its queue from the
        // application.
        if (mQueue == null) {
            mQueue = AlnoTraApplication.getRequestQueue();
        }

        PreferencesManager pref = PreferencesManager.getInstance(mContext);
        // Loads from preferences only while memory holds no token, so a token already set in this
        // process is never replaced by the stored one.
        if (sApiToken == null && pref.hasApiToken()) {
            sApiToken = pref.getApiToken();
            Log.d("teacherapp", "api token loaded");
        }
    }

    /**
     * Memory and preferences are updated together, so the constructor reloads the same token after
     * a restart.
     */
    public void setApiToken(String token) {
        sApiToken = token;
        PreferencesManager pref = PreferencesManager.getInstance(mContext);
        pref.setApiToken(sApiToken);
    }

    /**
     * True for any non-null token, including an empty string given to setApiToken.
     */
    public static boolean isUserLoggedIn() {
        return (sApiToken != null);
    }

    /**
     * Stores an empty token instead of removing it, nulls the memory copy so isUserLoggedIn turns
     * false, and removes the launcher badge that push messages set.
     */
    public void userLogOut() {
        PreferencesManager pref = PreferencesManager.getInstance(mContext);
        pref.setApiToken("");
        sApiToken = null;
        ShortcutBadger.removeCount(mContext);
    }


    public static String getApiToken() {
        return sApiToken;
    }

    /**
     * Also true when logged out, which keeps addApiTokenToUrl from changing urls then; the test is
     * a plain substring match, so "xtoken=1" in a url counts as well.
     */
    public static boolean urlHasApiToken(String serverUrl) {
        return !isUserLoggedIn() || serverUrl.contains(URL_API_TOKEN);
    }

    public static String addApiTokenToUrl(String targetUrl) {
        if (isUserLoggedIn()) {
            if (!urlHasApiToken(targetUrl)) {
                String addedTo;
                if (targetUrl.contains(URL_API_TOKEN_TOP)) {
                    addedTo = targetUrl + URL_API_TOKEN_ADD + URL_API_TOKEN + getApiToken();
                } else {
                    addedTo = targetUrl + URL_API_TOKEN_TOP + URL_API_TOKEN + getApiToken();
                }

                return addedTo;
            }
        }
        return targetUrl;
    }

    /**
     * Result sink for every request built here: finish gets the parsed reply, error gets an id and
     * a message.
     */
    public interface NetworkCallback {
        void finish(JSONObject data);

        void error(String id, String msg);
    }

    /**
     * Returns the request without enqueuing it; the caller adds it to a queue, and an "error"
     * value in an HTTP success reply still goes to callback.error.
     */
    public static JsonObjectRequest createGetRequest(String url, JSONObject postObject, final NetworkCallback callback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, postObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("teacherapp", "response =" + response.toString());

                        // A null callback is allowed: the request still runs and its result is
                        // dropped.
                        if (callback == null) {
                            return;
                        }

                        // isNull is true both when "error" is absent and when it is JSON null, so
                        // both count as success.
                        if (response.isNull("error")) {
                            callback.finish(response);
                        } else {
                            // "id" falls back to NOTHING_ID and "message" to an empty string when
                            // missing.
                            callback.error(
                                    response.optJSONObject("error").optString("id", NetworkError.Id.NOTHING_ID),
                                    response.optJSONObject("error").optString("message")
                            );
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback == null) {
                            return;
                        }

                        Log.d("teacherapp", "error =" + error.getMessage());
                        // Every transport or parse failure of a GET is reported as VOLLEY_ERROR,
                        // unlike POST; the message can be null.
                        callback.error(NetworkError.Id.VOLLEY_ERROR, error.getMessage());

                    }
                });

        RetryPolicy policy = new DefaultRetryPolicy(TIMEOUT_MILLISECONDS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // Caching is off so each call reaches the server instead of reusing an earlier reply.
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(policy);

        return jsonObjectRequest;
    }

    public static JsonObjectRequest createPostRequest(String url, JSONObject postObject, final NetworkCallback callback) {
        JsonObjectRequest jsonObjectRequest;

        // the body carries the api token, so it is not logged
        Log.d("teacherapp", "url : " + url);

        // Only urls containing SERVER_HOST get "api_version"; putOpt writes into the caller's
        // object, so a body reused later already carries it.
        if (url.contains(SERVER_HOST)) {
            // requests to our own server need the api version
            try {
                postObject.putOpt("api_version", API_VERSION);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("teacherapp", "response =" + response.toString());

                if (callback == null) {
                    return;
                }

                if (response.isNull("error")) {
                    callback.finish(response);
                } else {
                    callback.error(
                            response.optJSONObject("error").optString("id", NetworkError.Id.NOTHING_ID),
                            response.optJSONObject("error").optString("message")
                    );
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null) {
                    return;
                }

                // A reply Volley cannot parse as JSON, such as an empty body, counts as success
                // with an empty object instead of an error.
                if (error.getCause() instanceof JSONException) {
                    Log.d("teacherapp", "JSONException");
                    callback.finish(new JSONObject());
                    return;
                }


                Log.d("teacherapp", "error = " + error.getMessage());

                // Other failures, such as timeouts or HTTP error statuses, reach the caller as
                // VOLLEY_ERROR.
                callback.error(NetworkError.Id.VOLLEY_ERROR, error.getMessage());
            }
        });

        RetryPolicy policy = new DefaultRetryPolicy(TIMEOUT_MILLISECONDS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(policy);

        return jsonObjectRequest;
    }

    /**
     * Same POST handling for an array body, without "api_version"; a parsed array reply reaches
     * finish wrapped as an object under the key "result".
     */
    public static JsonArrayRequest createPostRequest(String url, JSONArray postArray, final NetworkCallback callback) {
        JsonArrayRequest jsonArrayRequest;

        // the body may carry the api token, so it is not logged
        Log.d("teacherapp", "url : " + url);

        jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url, postArray, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d("teacherapp", "response =" + response.toString());

                if (callback == null) {
                    return;
                }

                JSONObject object = new JSONObject();

                try {
                    object.putOpt("result",response);
                    callback.finish(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reported with JSON_EXCEPTION and an empty message, so callers can tell it
                    // apart from transport failures.
                    callback.error(NetworkError.Id.JSON_EXCEPTION, "");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null) {
                    return;
                }

                // As in the object version, an unparsable reply is treated as success with an
                // empty object, not a "result" array.
                if (error.getCause() instanceof JSONException) {
                    Log.d("teacherapp", "JSONException");
                    callback.finish(new JSONObject());
                    return;
                }


                Log.d("teacherapp", "error = " + error.getMessage());

                callback.error(NetworkError.Id.VOLLEY_ERROR, error.getMessage());
            }
        });

        RetryPolicy policy = new DefaultRetryPolicy(TIMEOUT_MILLISECONDS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonArrayRequest.setShouldCache(false);
        jsonArrayRequest.setRetryPolicy(policy);

        return jsonArrayRequest;
    }


    /**
     * The filter accepts every request, so this cancels everything in mQueue, not only requests
     * this instance added; Volley then delivers no callbacks for them.
     */
    public void cancelAll(){
        if(mQueue!= null){
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Reads the token when called; if logged out getApiToken is null and putOpt leaves
     * "teachers_api_token" out of the body.
     */
    public void registPushToken(String token, final NetworkCallback callback) {

        JSONObject postObject = new JSONObject();
        try {
            postObject.putOpt("teachers_api_token", NetworkHelper.getApiToken());
            postObject.putOpt("device_token", token);
            postObject.putOpt("device_type", 2);// android

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // SERVER_API contains SERVER_HOST, so createPostRequest also adds "api_version" to this
        // body.
        JsonObjectRequest jsonObjectRequest = createPostRequest(SERVER_API + "lecturer/device_register", postObject, callback);

        mQueue.add(jsonObjectRequest);
    }

    /**
     * Same body as registPushToken; for the body to carry the teacher's token it has to run before
     * userLogOut nulls it.
     */
    public void unregistPushToken(String token, final NetworkCallback callback) {

        JSONObject postObject = new JSONObject();
        try {
            postObject.putOpt("teachers_api_token", NetworkHelper.getApiToken());
            postObject.putOpt("device_token", token);
            postObject.putOpt("device_type", 2);// android

        } catch (JSONException e) {
            e.printStackTrace();

        }

        JsonObjectRequest jsonObjectRequest = createPostRequest(SERVER_API + "lecturer/device_unregister", postObject, callback);

        mQueue.add(jsonObjectRequest);
    }

    /**
     * Posts only the api token, plus the "api_version" that createPostRequest adds.
     */
    public void sendAppLogin(final NetworkCallback callback) {

        JSONObject postObject = new JSONObject();
        try {
            postObject.putOpt("teachers_api_token", NetworkHelper.getApiToken());

        } catch (JSONException e) {
            e.printStackTrace();

        }

        JsonObjectRequest jsonObjectRequest = createPostRequest(SERVER_API + "lecturer/app_login", postObject, callback);

        mQueue.add(jsonObjectRequest);
    }

    /**
     * The raw reply goes to callback.finish; nothing here reads a count from it or updates the
     * badge.
     */
    public void getNotifCount(final NetworkCallback callback) {

        JSONObject postObject = new JSONObject();
        try {
            postObject.putOpt("teachers_api_token", NetworkHelper.getApiToken());

        } catch (JSONException e) {
            e.printStackTrace();

        }

        JsonObjectRequest jsonObjectRequest = createPostRequest(SERVER_API + "lecturer/fetch_notif_count", postObject, callback);

        mQueue.add(jsonObjectRequest);
    }
}

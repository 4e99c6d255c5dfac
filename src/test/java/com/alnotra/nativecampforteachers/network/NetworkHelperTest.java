/*
 * Tests NetworkHelper's rule for adding the API token to URLs and how replies map to
 * NetworkCallback results. Requests go through the application's shared Volley queue to a
 * ReplyServer on loopback that answers every request with one fixed body. mCallback keeps a
 * one-line string for the last outcome in mReply; send() adds a request and idles the main looper
 * until mReply is set. A test that sends twice must therefore reset mReply to null and start a new
 * server between the two sends.
 */
package com.alnotra.nativecampforteachers.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnotra.nativecampforteachers.AppRestart;
import com.alnotra.nativecampforteachers.MainLooper;
import com.alnotra.nativecampforteachers.ReplyServer;
import com.alnotra.nativecampforteachers.AlnoTraApplication;
import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private ReplyServer mServer;
    private NetworkHelper mHelper;
    private volatile String mReply;

    /**
     * A result becomes "finish <json>" and a failure "error <id> <msg>"; a later outcome
     * overwrites an earlier one.
     */
    private final NetworkHelper.NetworkCallback mCallback = new NetworkHelper.NetworkCallback() {
        @Override
        public void finish(JSONObject data) {
            mReply = "finish " + data;
        }

        @Override
        public void error(String id, String msg) {
            mReply = "error " + id + " " + msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        AppRestart.clearStatics();
        mHelper = new NetworkHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("api.server");
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** Starts a server with this reply, to which api.server points the app. */
    private void serve(String reply) throws Exception {
        mServer = new ReplyServer(reply);
        // The rewriter sends only SERVER_API URLs here; tests that use mServer.url() reach this
        // server directly.
        System.setProperty("api.server", mServer.url());
    }

    private String send(Request<?> request) throws Exception {
        AlnoTraApplication.getRequestQueue().add(request);
        MainLooper.idleUntil(() -> mReply != null);
        return mReply;
    }

    @Test
    public void tokenIsAddedToUrlsOnlyWhenLoggedInAndMissing() {
        // With no token the URL is unchanged; with one, it is added after "?" or "&" depending on
        // whether there is a query, and an existing token= is left alone.
        assertEquals("a", NetworkHelper.addApiTokenToUrl("a"));
        mHelper.setApiToken("T");
        assertEquals("a?token=T", NetworkHelper.addApiTokenToUrl("a"));
        assertEquals("a?x=1&token=T", NetworkHelper.addApiTokenToUrl("a?x=1"));
        assertEquals("a?token=U", NetworkHelper.addApiTokenToUrl("a?token=U"));
    }

    @Test
    public void errorObjectMapsToItsIdOrNothingId() throws Exception {
        serve("{\"error\":{\"id\":\"invalid_api_token\",\"message\":\"m\"}}");
        // An error object in the reply becomes error(id, message), even from a 200 reply.
        assertEquals("error invalid_api_token m", send(NetworkHelper.createPostRequest(
                NetworkHelper.SERVER_API + "lecturer/app_login", new JSONObject(), mCallback)));
        // api_version goes only to the app's own server.
        assertTrue(mServer.requests.get(0), mServer.requests.get(0).endsWith("{\"api_version\":7}"));
        // The next serve() starts a new server, so this one is stopped first.
        mServer.stop();

        mReply = null;
        serve("{\"error\":{\"message\":\"m\"}}");
        // An error without an id is reported with the id "nothing_id".
        assertEquals("error nothing_id m", send(NetworkHelper.createGetRequest(mServer.url(), null, mCallback)));
    }

    @Test
    public void postRepliesMapToResultObjectsEvenWhenUnparseable() throws Exception {
        // A JSON array reply is wrapped under "result", and a body that is not JSON becomes an
        // empty object; both reach finish, not error.
        serve("[1,2]");
        assertEquals("finish {\"result\":[1,2]}",
                send(NetworkHelper.createPostRequest(mServer.url(), new JSONArray(), mCallback)));
        mServer.stop();

        mReply = null;
        serve("not json");
        assertEquals("finish {}", send(NetworkHelper.createPostRequest(mServer.url(), new JSONObject(), mCallback)));
        // This URL does not start with SERVER_API, so no api_version is added to the body.
        assertFalse(mServer.requests.get(0), mServer.requests.get(0).contains("api_version"));
    }

    @Test
    public void transportFailureIsVolleyError() throws Exception {
        int port;
        // The socket closes at once, so nothing listens on that port and the connection fails with
        // volley_error.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertTrue(send(NetworkHelper.createPostRequest("http://127.0.0.1:" + port + "/", new JSONObject(), mCallback))
                .startsWith("error volley_error"));
    }

    @Test
    public void cancelAllDropsQueuedReplies() throws Exception {
        serve("{}");
        mHelper.setApiToken("T");
        mHelper.getNotifCount(mCallback);
        // The request is cancelled right after it is queued; 500 ms of idling gives a reply time
        // to arrive, and a null mReply shows the callback never ran.
        mHelper.cancelAll();
        MainLooper.idleFor(500);
        assertNull(mReply);
    }
}

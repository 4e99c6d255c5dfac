/*
 * Stand-in for Firebase's push message: an optional notification part (title, body) and a data
 * map, built by whoever plays the push server.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Notification mNotification;
    private final Map<String, String> mData;

    public RemoteMessage(Notification notification, Map<String, String> data) {
        mNotification = notification;
        mData = data;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}

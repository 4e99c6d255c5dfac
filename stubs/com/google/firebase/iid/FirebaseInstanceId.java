/*
 * Stand-in for Firebase Instance ID (the served versions lack FirebaseInstanceIdService and need
 * AndroidX). Only the members the app calls: one instance per process whose push token is made once
 * at random.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}

package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the signed-in user's token,
 * holding that user's profile. Nobody is signed in: the current token is null, and only a test can
 * set one (package-private, from src/test).
 */
public final class AccessToken {

    static AccessToken current;

    final JSONObject profile;

    AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }
}

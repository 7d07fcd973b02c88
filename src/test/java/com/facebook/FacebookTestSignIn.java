package com.facebook;

import org.json.JSONObject;

/**
 * Test hook of the Facebook stand-in: signs a profile in, or out with null. Tests only.
 */
public final class FacebookTestSignIn {

    private FacebookTestSignIn() {
    }

    public static void signIn(JSONObject profile) {
        AccessToken.current = profile == null ? null : new AccessToken(profile);
    }
}

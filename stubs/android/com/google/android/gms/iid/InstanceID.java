/*
 * Stand-in for Google Cloud Messaging (it needs the Google Play services app): a push is an intent
 * whose extras are the message data, and each install gets a token of its own.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getSharedPreferences("instance_id_tokens", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * One token for each sender and scope, made on first request and kept for this install.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "/" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.edit().putString(key, token).apply();
        }
        return token;
    }
}

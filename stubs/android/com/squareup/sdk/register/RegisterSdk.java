/*
 * Stand-in for the Square Register SDK (not served; it hands payments to the Square Register app):
 * Register is not installed here, so no charge can be made and every job stays unpaid.
 */
package com.squareup.sdk.register;

import android.content.Context;

public final class RegisterSdk {
    public static RegisterClient createClient(Context context, String applicationId) {
        return new RegisterClient(applicationId);
    }
}

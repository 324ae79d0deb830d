/*
 * Stand-in for the Square Register SDK (not served; it hands payments to the Square Register app):
 * Register is not installed here, so no charge can be made and every job stays unpaid.
 */
package com.squareup.sdk.register;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

public class RegisterClient {
    static final String EXTRA_CLIENT_TRANSACTION_ID = "com.squareup.register.CLIENT_TRANSACTION_ID";
    static final String EXTRA_ERROR_CODE = "com.squareup.register.ERROR_CODE";
    static final String EXTRA_ERROR_DESCRIPTION = "com.squareup.register.ERROR_DESCRIPTION";

    private final String applicationId;

    RegisterClient(String applicationId) {
        this.applicationId = applicationId;
    }

    public Intent createChargeIntent(ChargeRequest request) {
        throw new ActivityNotFoundException("Square Register is not installed");
    }

    public void openRegisterPlayStoreListing() {
        Log.i("RegisterClient", "Square Register is not installed and no store is on this host");
    }

    public void launchRegister() {
        throw new ActivityNotFoundException("Square Register is not installed");
    }

    public ChargeRequest.Success parseChargeSuccess(Intent data) {
        return new ChargeRequest.Success(data.getStringExtra(EXTRA_CLIENT_TRANSACTION_ID));
    }

    public ChargeRequest.Error parseChargeError(Intent data) {
        return new ChargeRequest.Error(ChargeRequest.ErrorCode.valueOf(data.getStringExtra(EXTRA_ERROR_CODE)), data.getStringExtra(EXTRA_ERROR_DESCRIPTION));
    }
}

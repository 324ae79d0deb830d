/*
 * Asks the server whether the installed app build is the latest, sending its version name and
 * package name as query parameters through the base class's get call.
 */
package com.zensatra.drivermodule.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

public class ApiApplication extends ApiClient {
    Context mContext;

    public ApiApplication(Context context) {
        super(context);
        mContext = context;
    }

    public void isLatestVersion(Response.Listener<JSONObject> onSuccess) {
        try {
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            super.get("/application/islatest?version=" + version + "&app=" + mContext.getPackageName(), onSuccess);
        } catch (PackageManager.NameNotFoundException e) {
            // In this case no request is sent and onSuccess is never called.
            Log.e("ApiApplication:isLatestVersion", "PackageManager name not found");
        }
    }
}

/*
 * Checks and requests Android runtime permissions for storage writes, phone calls, location and
 * audio recording. Each has method returns true below API level 23 (Marshmallow), where
 * permissions are granted at install, and also when the context is null; otherwise it compares the
 * grant state with PERMISSION_GRANTED. Each request method casts its context to Activity and
 * passes a permission array and a request code to ActivityCompat. The answer therefore arrives
 * later, in that activity's onRequestPermissionsResult, matched by the code.
 */
package com.zensatra.drivermodule.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zensatra.drivermodule.constants.PermissionKeys;

public class Permissions {

    /**
     * Checks the same four permissions that requestAllPermission asks for, keeping the check and
     * the request in step.
     */
    public static boolean hasPermissions(Context context) {
        String[] PERMISSIONS = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // Below API 23 or with a null context the loop is skipped and the method reports true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                // Returns false at the first permission not granted, so a single denial among the
                // four is enough.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    public static void requestAllPermission(Context mContext, int requestCode){
        // The cast throws ClassCastException if the context is not an Activity, such as an
        // application context; the given request code comes back unchanged in the result callback.
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION},requestCode);
    }

    public static boolean hasStoragePermission(Context context){
        int result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (context != null) {
                result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    public static void requestStoragePermission(Context mContext, int requestCode){
        // Asks only for storage writing, and the same Activity cast rule applies.
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }


    public static boolean hasCallPhonePermission(Context context){
        int result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (context != null) {
                result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    /**
     * The request code is fixed at PermissionKeys.CALL_PHONE, so result handlers must match on it.
     */
    public static void requestCallPhonePermission(Context mContext){
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                Manifest.permission.CALL_PHONE
        }, PermissionKeys.CALL_PHONE);
    }


    //location

    public static boolean hasLocationPermission(Context context){
        int result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (context != null) {
                // Only fine location is checked, so a user who granted just coarse location still
                // gets false here, although requestLocationPermission asks for both.
                result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    public static void requestLocationPermission(Context mContext, int requestCode){
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);

    }




    //audio input
    public static boolean hasMicrophonePermission(Context context){
        int result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (context != null) {
                // RECORD_AUDIO is not among the four that requestAllPermission asks for, so it has
                // to be requested through requestMicrophonePermission.
                result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    /**
     * The request code is fixed at PermissionKeys.RECORD_AUDIO, so result handlers must match on it.
     */
    public static void requestMicrophonePermission(Context mContext){
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                Manifest.permission.RECORD_AUDIO
        }, PermissionKeys.RECORD_AUDIO);
    }
}

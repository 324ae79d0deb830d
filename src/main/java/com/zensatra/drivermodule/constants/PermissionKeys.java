/*
 * Three distinct integer keys that name the location, phone-call and audio-recording permissions.
 */
package com.zensatra.drivermodule.constants;

public class PermissionKeys {
    public static final int LOCATION_REQUEST = 1;
    public static final int CALL_PHONE = 2;
    public static final int RECORD_AUDIO = 3;
}

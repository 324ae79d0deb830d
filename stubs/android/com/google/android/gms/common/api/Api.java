/*
 * Stand-in for Google Play services (its app is not on this host): the connection, availability
 * and result types that the app calls.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}

package com.zensatra.drivermodule;

/**
 * Thrown when no location provider is on, or no location can be had yet.
 */
public class GpsNotEnabledException extends Exception {
}

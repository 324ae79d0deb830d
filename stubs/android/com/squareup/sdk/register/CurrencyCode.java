/*
 * Stand-in for the Square Register SDK (not served; it hands payments to the Square Register app):
 * Register is not installed here, so no charge can be made and every job stays unpaid.
 */
package com.squareup.sdk.register;

public enum CurrencyCode {
    USD
}

package com.zensatra.drivermodule.services;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats prices, decimals and the server's UTC dates for display.
 */
public class DataFormatter {

    /**
     * The server sends dates in UTC as "yyyy-MM-dd HH:mm:ss".
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Local time in the form JobsQueueAdapter parses, for example "03/14/2026 at 09:30 AM".
     */
    public static final String DISPLAY_DATE_FORMAT = "MM/dd/yyyy 'at' hh:mm a";

    /**
     * For example, 45.0 gives "$45.00".
     */
    public static String formatCurrency(Double amount) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    /**
     * Two decimals with a decimal point in every locale, for example 3.456 gives "3.46".
     */
    public static String formatDecimal(Double number) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * A date that is not in the server's form is returned as it is.
     */
    public static String formatDateFromServerUtc(String serverDate) {
        SimpleDateFormat utc = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(DISPLAY_DATE_FORMAT).format(utc.parse(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }
}

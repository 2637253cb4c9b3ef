/*
 * Formats the current local time as day/month/year, a dash, then 24-hour hours:minutes, ending in
 * a space.
 */
package com.elrato.textscanner;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static String currentTimestamp(){
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm ");

        return formatter.format(date);
    }
}

// Stand-in for AndBase's AbDateUtil, written from the app's callers.
package com.andbase.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbDateUtil {

    /** Now, formatted with format (SimpleDateFormat pattern). */
    public static String getCurrentDate(String format) {
        return getStringByFormat(new Date(), format);
    }

    /** date formatted with format; "" for a null date. */
    public static String getStringByFormat(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** text parsed with format; null when it does not parse. */
    public static Date getDateByFormat(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}

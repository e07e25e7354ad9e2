// Stand-in for AndBase's AbStrUtil, written from the app's callers.
package com.andbase.library.util;

public class AbStrUtil {

    /** True for null, "" or blank text. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** True for a mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isMobileNo(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /** The number of characters; 0 for null. */
    public static int strLength(String str) {
        return str == null ? 0 : str.length();
    }

    /** True if str holds at least one Chinese (CJK) character. */
    public static boolean isContainChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /** "y-M-d" zero-padded to "yyyy-MM-dd" (e.g. "2016-5-1" gives "2016-05-01"); other text is returned as is. */
    public static String dateTimeFormat(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String[] parts = dateTime.trim().split("-");
        if (parts.length != 3) {
            return dateTime;
        }
        return parts[0] + "-" + pad(parts[1]) + "-" + pad(parts[2]);
    }

    private static String pad(String s) {
        return s.length() == 1 ? "0" + s : s;
    }
}

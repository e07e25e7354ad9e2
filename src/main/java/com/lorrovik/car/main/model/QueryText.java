/*
 * Search-history row with a no-arg constructor and a three-argument one. The three-argument one
 * leaves id null, so it builds a row that has not yet been stored.
 */
package com.lorrovik.car.main.model;

/**
 * A search-history row, stored through AbDBDaoImpl in table QueryText (columns id, text, date,
 * type). type is car or shop; both kinds share the table.
 */
public class QueryText {

    /**
     * The two values for type. Filtering on them keeps car and shop history apart in the shared
     * table.
     */
    public static String car = "car";
    public static String shop = "shop";

    private Long id;
    private String text;
    private String date; // yyyy-MM-dd HH:mm:ss
    private String type;

    public QueryText() {
    }

    public QueryText(String text, String date, String type) {
        this.text = text;
        this.date = date;
        this.type = type;
    }

    public String getText() {
        return text;
    }
}

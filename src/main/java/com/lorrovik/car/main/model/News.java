/*
 * Getter-only news record with id, title, summary, image path and time, all kept exactly as
 * received. Nothing here parses the time or resolves the image path.
 */
package com.lorrovik.car.main.model;

/**
 * An industry news item. image is a path relative to the server; time is "yyyy-MM-dd".
 */
public class News {

    private Long id;
    private String title;
    private String summary;
    private String image;
    private String time;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage() {
        return image;
    }

    public String getTime() {
        return time;
    }
}

/*
 * Server answer adding a list of News items to AbResult's fields.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.List;

public class NewsResult extends AbResult {

    private List<News> newsList;

    public List<News> getNewsList() {
        return newsList;
    }
}

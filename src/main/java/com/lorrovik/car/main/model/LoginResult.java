/*
 * Adds three getter-only fields to AbResult: the User under the name item, plus the session id and
 * the token as plain strings.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

/**
 * Answer of login and register: the user, and the session id and token later requests carry.
 */
public class LoginResult extends AbResult {

    private User item;
    private String sessionId;
    private String token;

    public User getItem() {
        return item;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}

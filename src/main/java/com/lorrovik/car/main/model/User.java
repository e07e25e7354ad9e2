/*
 * Logged-in user record. id and userName have no setters, while password, nickname, gender and
 * photo path do. Profile edits therefore change this object in place rather than replacing it.
 */
package com.lorrovik.car.main.model;

/**
 * The logged-in user, read from LoginResult.item. gender true means 女 (female).
 */
public class User {

    private Long id;
    private String userName; // 手机号
    private String password;
    private String nickname;
    /**
     * A primitive boolean, so it is false, meaning not 女, whenever nothing sets it; it can never
     * be null.
     */
    private boolean gender;
    /**
     * Compare against "" before building a URL, since an empty value means no photo has been
     * uploaded.
     */
    private String userImgPath; // "" or a path relative to the server

    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean getGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public String getUserImgPath() {
        return userImgPath;
    }

    public void setUserImgPath(String userImgPath) {
        this.userImgPath = userImgPath;
    }
}

/*
 * Mutable menu entry with a numeric id, a display name and a picture name. All three have setters,
 * so entries can be built in code and not only read from a response.
 */
package com.lorrovik.car.main.model;

/**
 * An entry of the index menu. picture is "menu1".."menu5"; id picks the action in IndexMenuAdapter.
 */
public class Menu {

    private int id;
    private String name;
    private String picture;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}

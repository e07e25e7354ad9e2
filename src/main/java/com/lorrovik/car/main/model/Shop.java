/*
 * Getter-only shop record carrying both an id and an sid. certified, sales and score are boxed
 * types, so each can be null when a response leaves it out, and unboxing such a null throws.
 */
package com.lorrovik.car.main.model;

/**
 * A shop (店铺). storeImg is a path relative to the server.
 */
public class Shop {

    private Long id;
    private Long sid;
    private String storeName;
    private String address;
    private String storeImg;
    private Boolean certified; // 认证车商
    private Integer sales; // 销量
    private Double score; // 评分

    public Long getId() {
        return id;
    }

    public Long getSid() {
        return sid;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAddress() {
        return address;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public Boolean getCertified() {
        return certified;
    }

    public Integer getSales() {
        return sales;
    }

    public Double getScore() {
        return score;
    }
}

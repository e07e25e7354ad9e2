package com.lorrovik.car.main.adapter;

/**
 * @see 首页轮播图（未使用）
 * Only IndexFragment's field type; it is never built, so it has no members.
 */
public class ImageAdapter {
}

/*
 * Reuses ShopListAdapter unchanged for the favorite-shops list, so that screen has its own adapter
 * type.
 */
package com.lorrovik.car.main.adapter;

import android.content.Context;

import com.lorrovik.car.main.model.Shop;

import java.util.List;

/**
 * @see 收藏的店铺列表
 * Rows are the same as ShopListAdapter's.
 */
public class FavShopListAdapter extends ShopListAdapter {

    public FavShopListAdapter(Context context, List<Shop> list) {
        super(context, list);
    }
}

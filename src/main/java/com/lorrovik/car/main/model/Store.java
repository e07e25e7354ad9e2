package com.lorrovik.car.main.model;

/**
 * The shop as StoreResult names it; the same fields as Shop.
 */
public class Store extends Shop {
}

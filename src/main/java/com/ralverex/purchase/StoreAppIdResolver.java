/*
 * Gives the store app id for a purchase handler and returns an empty string for every handler.
 */
package com.ralverex.purchase;

public abstract class StoreAppIdResolver {
    public static String resolveStoreAppId(StorePurchaseHandler handler) {
        return "";
    }
}

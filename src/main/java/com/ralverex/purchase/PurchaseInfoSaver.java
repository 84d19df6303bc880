/*
 * Keeps per-order purchase state in memory and stores it in the purchaseinfosaver
 * SharedPreferences file, under three keys per order: the order id followed by _sku, _date or
 * _state. Every public method except the constructor returns at once outside F2P builds.
 * addPurchaseInfo adds orders with state 0, markFulfilled sets state 2 and markHandledFromLuaSide
 * sets state 3. loadPurchaseInfos rebuilds the map from the stored keys, and
 * handleNotCompletedPurchases passes each state-2 order to the controller's AfterFulfillPurchase,
 * once per instance.
 */
package com.ralverex.purchase;

import logging.Logger;

import util.Functions.Action2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.FriendsApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

// сохранение+загрузка данных о том, была ли исполнена покупка продукта.
// потребуется при восстановлении покупки
public class PurchaseInfoSaver {
    private static final Logger log = Logger.getLogger("PurchaseInfoSaver");

    private final PurchaseControllerBase controller;
    //key - string, orderId
    private final Map purchaseInfos = new HashMap();
    //key - string, _sku, _date, _state
    private final Map fieldSetters = new HashMap() {{
        // Maps each key suffix to the setter for its field; loadPurchaseInfos uses it to route a
        // stored value into the matching PurchaseInfo field, casting to String, Long or Integer.
        put("_sku", (Action2) (info, value) -> setSku((PurchaseInfo) info, value));
        put("_date", (Action2) (info, value) -> setDate((PurchaseInfo) info, value));
        put("_state", (Action2) (info, value) -> setState((PurchaseInfo) info, value));
    }};

    /**
     * Makes handleNotCompletedPurchases pass fulfilled orders to the controller only once per
     * instance.
     */
    private boolean notCompletedHandled;

    public PurchaseInfoSaver(PurchaseControllerBase controller) {
        this.controller = controller;
    }

    /**
     * productId holds the order id, which serves both as the map key and as the prefix of the
     * stored key names.
     */
    private static class PurchaseInfo {
        String productId;
        String sku;
        Date date;
        int state;

        public PurchaseInfo(String productId) {
            this.productId = productId;
        }

        public PurchaseInfo(String productId, String sku, Date date, int state) {
            this.productId = productId;
            this.sku = sku;
            this.date = date;
            this.state = state;
        }

        /**
         * commit writes synchronously, and date must be set first because getTime is called on it.
         */
        public void save() {
            final SharedPreferences preferences = Cocos2dxActivity.getContext().getSharedPreferences("purchaseinfosaver", Context.MODE_PRIVATE);
            preferences.edit()
                    .putString(productId + "_sku", sku)
                    .putLong(productId + "_date", date.getTime())
                    .putInt(productId + "_state", state).commit();
        }

        public void setDate(long value) {
            date = new Date(value);
        }
    }

    // в ручную выставляем статус покупки.
    public void markFulfilled(String orderId) {
        if (!FriendsApplication.isF2P())
            return;

        final PurchaseInfo info = (PurchaseInfo) purchaseInfos.get(orderId);
        if (info == null)
            return;

        // State 2 keeps the order eligible for handleNotCompletedPurchases until
        // markHandledFromLuaSide moves it to 3.
        info.state = 2;
        info.save();
    }

    public void handleNotCompletedPurchases() {
        if (!FriendsApplication.isF2P())
            return;

        if (notCompletedHandled)
            return;

        Set<String> keys = purchaseInfos.keySet();
        for (String key : keys) {
            final PurchaseInfo info = (PurchaseInfo) purchaseInfos.get(key);
            if (info == null)
                continue;

            // Only state 2 is passed on; orders in state 0 or 3 are skipped.
            if (info.state != 2)
                continue;

            log.log(true, String.format("HandleNotCompletedPurchases: calling AfterFulfillPurchase. %s, %s", info.sku, key));
            controller.AfterFulfillPurchase(key, info.sku, 0, false);
        }

        notCompletedHandled = true;
    }

    public void markHandledFromLuaSide(String orderId, String sku) {
        if (!FriendsApplication.isF2P())
            return;

        final PurchaseInfo info = (PurchaseInfo) purchaseInfos.get(orderId);
        if (info == null)
            return;

        log.log(true, String.format("HandledInAppFromLuaSide: %s, %s", sku, orderId));

        info.state = 3;
        info.save();
    }

    public void addPurchaseInfo(String orderId, String sku, Date date) {
        if (!FriendsApplication.isF2P())
            return;

        // Kept only in memory with state 0; nothing is written to preferences until a mark method
        // saves the order.
        final PurchaseInfo info = new PurchaseInfo(orderId, sku, date, 0);
        purchaseInfos.put(orderId, info);
    }

    @SuppressWarnings("unchecked")
    public void loadPurchaseInfos() {
        if (!FriendsApplication.isF2P())
            return;

        final SharedPreferences preferences = Cocos2dxActivity.getContext().getSharedPreferences("purchaseinfosaver", Context.MODE_PRIVATE);
        final Map<String, ?> allEntries = preferences.getAll();
        Set<String> keys = allEntries.keySet();
        for (String key : keys) {

            Set<String> suffixKeys = fieldSetters.keySet();
            for (String suffixKey : suffixKeys) {

                // For the key abc_state, indexOf("_state") is 3, so the order id is abc and the
                // Integer value goes to setState. The break stops after the first matching suffix.
                int index = key.indexOf(suffixKey);
                if (index == -1)
                    continue;

                final String orderId = key.substring(0, index);

                PurchaseInfo info = (PurchaseInfo) purchaseInfos.get(orderId);
                if (info == null) {
                    info = new PurchaseInfo(orderId);
                    purchaseInfos.put(orderId, info);
                }

                Object value = allEntries.get(key);

                Action2 setter = (Action2) fieldSetters.get(suffixKey);
                if (setter == null)
                    continue;

                setter.invoke(info, value);
                break;
            }
        }
    }

    private static void setSku(PurchaseInfo info, Object v) {
        info.sku = (String) v;
    }

    private static void setDate(PurchaseInfo info, Object v) {
        // SharedPreferences returns values stored with putLong as Long, which matches this cast.
        info.setDate((Long) v);
    }

    private static void setState(PurchaseInfo info, Object v) {
        info.state = (Integer) v;
    }
}

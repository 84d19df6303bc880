// Stand-in for Play Billing's BillingResult (com.android.billingclient.api, obfuscated as d_2): a response code and its debug message.
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;
    private final String debugMessage;

    public d_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** getDebugMessage() */
    public String a() {
        return debugMessage;
    }

    /** getResponseCode(): 0 OK, 1 USER_CANCELED, -1 SERVICE_DISCONNECTED, 5 DEVELOPER_ERROR, 6 ERROR, 8 ITEM_NOT_OWNED. */
    public int b() {
        return responseCode;
    }
}

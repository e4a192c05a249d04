package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Adjust SDK (an analytics server, not reached from here): one event with its token, revenue, order
 * id and callback parameters.
 */
public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private String revenue = "";
    private String orderId = "";

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double amount, String currency) {
        revenue = " revenue " + amount + " " + currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = " order " + orderId;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return eventToken + revenue + orderId + (callbackParameters.isEmpty() ? "" : " " + callbackParameters);
    }
}

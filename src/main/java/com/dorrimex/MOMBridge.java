/*
 * Receives numbered callback results and named events instead of Unity messages.
 */
package com.dorrimex;

public interface MOMBridge {
    public void onCallback(int cb, String result);
    public void onEvent(String name, String params);
}

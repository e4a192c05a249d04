package com.vungle.ads;

/**
 * Stand-in for the Vungle privacy call: the network is not here, so it changes nothing.
 */
public class VunglePrivacySettings {
    public static void setCCPAStatus(boolean optedIn) {
    }
}

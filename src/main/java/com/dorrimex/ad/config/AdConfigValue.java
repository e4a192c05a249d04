/*
 * Holds one ad network's settings: an app id and key, plus a unit key, a priority and an enable
 * flag for each of seven ad formats, and a firstInterEnable flag. Keys start empty, priorities
 * start at zero, every format is enabled by default, and firstInterEnable starts off. toString
 * prints the id, the key and one format per line for logging.
 */
package com.dorrimex.ad.config;

public class AdConfigValue {

    public String appId = "", appKey = "", bannerKey = "", interKey = "", videoKey = "", nativeKey = "", floatKey = "", boxKey = "", splashKey = "";

    public int bannerPriority = 0, interPriority = 0, videoPriority = 0, nativePriority = 0, floatPriority = 0, boxPriority = 0, splashPriority = 0;

    public boolean bannerEnable = true, interEnable = true, videoEnable = true, nativeEnable = true, floatEnable = true, boxEnable = true, splashEnable = true, firstInterEnable = false;

    public AdConfigValue() {

    }

    public String toString() {
        return "\nAppID:" + appId + " AppKey:" + appKey + "\n" + "Banner:" + bannerKey + " Priority:" + bannerPriority + "\n" + "Inter:" + interKey + " Priority:" + interPriority + "\n" + "Video:" + videoKey + " Priority:" + videoPriority + "\n" + "Native:" + nativeKey + " Priority:" + nativePriority + "\n" + "Float:" + floatKey + " Priority:" + floatPriority + "\n" + "Box:" + boxKey + " Priority:" + boxPriority + "\n" + "Splash:" + splashKey + " Priority:" + splashPriority;
    }
}

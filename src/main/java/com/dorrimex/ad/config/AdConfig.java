/*
 * Fills each adapter's AdConfigValue from the app manifest's meta-data, acting only on adapters
 * whose adName() is "AdMob". For those adapters it reads and enables the banner, interstitial,
 * reward and splash unit keys, and it clears and disables native, float and box. A meta-data value
 * may hold two keys separated by "~", and the one used depends on whether the app is detected as
 * preinstalled. One lazily created instance is shared through getIns().
 */
package com.dorrimex.ad.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.adapter.AdBaseAdapter;

import java.util.List;
import java.util.Locale;

public class AdConfig {

    public static final int BANNER_REQUEST_INTERVAL = 1000;
    public static final int SPLASH_TIMEOUT = 8000;
    private Context mContext;
    private List<AdBaseAdapter> mAdapters;

    private static AdConfig ins;

    /**
     * Creates the shared instance on the first call, and later calls return that same object.
     */
    public static AdConfig getIns() {
        if (ins == null) {
            ins = new AdConfig();
        }
        return ins;
    }

    public void requestConfig(Context context, List<AdBaseAdapter> adapters) {
        mContext = context;
        mAdapters = adapters;

        // Adapters with any other name keep their default config values.
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.adName().equals("AdMob")) {
                try {
                    // The GET_META_DATA flag is what makes metaData carry the manifest's meta-data
                    // entries.
                    ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

                    adapter.mConfigValue.appId = applicationInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");

                    String bannerKeys = applicationInfo.metaData.getString("admob.ad.banner.id");
                    // Example: "a~b" gives "b" when checkPreinstallApp returns true and "a"
                    // otherwise. A value with no "~" splits into one element and is used whole,
                    // and any parts after the second are ignored.
                    String[] bannerArray = bannerKeys.split("~");
                    if(bannerArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mContext.getPackageName())) {
                            bannerKeys = bannerArray[1];
                        } else {
                            bannerKeys = bannerArray[0];
                        }
                    }
                    adapter.mConfigValue.bannerKey = bannerKeys;
                    adapter.mConfigValue.bannerEnable = true;


                    // Same "~" selection as the banner key, applied to the interstitial unit.
                    String interKeys = applicationInfo.metaData.getString("admob.ad.inter.id");
                    String[] interArray = interKeys.split("~");
                    if(interArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mContext.getPackageName())) {
                            interKeys = interArray[1];
                        } else {
                            interKeys = interArray[0];
                        }
                    }
                    adapter.mConfigValue.interKey = interKeys;
                    adapter.mConfigValue.interEnable = true;

                    // Same "~" selection, applied to the rewarded video unit.
                    String rewardKeys = applicationInfo.metaData.getString("admob.ad.reward.id");
                    String[] rewardArray = rewardKeys.split("~");
                    if(rewardArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mContext.getPackageName())) {
                            rewardKeys = rewardArray[1];
                        } else {
                            rewardKeys = rewardArray[0];
                        }
                    }
                    adapter.mConfigValue.videoKey = rewardKeys;
                    adapter.mConfigValue.videoEnable = true;

                    // These formats get no manifest key here and are switched off, which overrides
                    // the default of true from AdConfigValue.
                    adapter.mConfigValue.nativeKey = "";
                    adapter.mConfigValue.nativeEnable = false;

                    adapter.mConfigValue.floatKey = "";
                    adapter.mConfigValue.floatEnable = false;

                    adapter.mConfigValue.boxKey = "";
                    adapter.mConfigValue.boxEnable = false;

                    // Same "~" selection, applied to the splash unit.
                    String splashKeys = applicationInfo.metaData.getString("admob.ad.splash.id");
                    String[] splashArray = splashKeys.split("~");
                    if(splashArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mContext.getPackageName())) {
                            splashKeys = splashArray[1];
                        } else {
                            splashKeys = splashArray[0];
                        }
                    }
                    adapter.mConfigValue.splashKey = splashKeys;
                    adapter.mConfigValue.splashEnable = true;

                    String country = Locale.getDefault().getCountry();
                    // The default locale's region code is tested with contains against CN, HK, MO
                    // and TW. en_US gives true, zh_CN gives false, and an empty country gives
                    // true.
                    adapter.mConfigValue.firstInterEnable = !country.contains("CN") && !country.contains("HK") && !country.contains("MO") && !country.contains("TW");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

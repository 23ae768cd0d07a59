/*
 * Lists the external share and map apps, each with a package, a launcher activity and a
 * display-name resource. SHARE_APPS and MAP_APPS group them for callers, and a display name can be
 * turned back into its App.
 */
package com.fenvara.ipark.enums;

import android.content.Context;
import android.provider.Telephony;
import android.text.TextUtils;

import com.fenvara.ipark.R;

public enum App {
    Twitter("com.twitter.android", "com.twitter.android.StartActivity",
            R.string.twitter),
    Facebook("com.facebook.katana", "com.facebook.katana.LoginActivity",
            R.string.facebook),
    QQ("com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.SplashActivity", R.string.qq),
    WhatsApp("com.whatsapp", "com.whatsapp.Main", R.string.whatsapp),
    /**
     * WeChatMessage and WeChatTimeline share the same package and activity and differ only by
     * their name resource.
     */
    WeChatMessage("com.tencent.mm", "com.tencent.mm.ui.LauncherUI",
            R.string.wechat_message),
    WeChatTimeline("com.tencent.mm", "com.tencent.mm.ui.LauncherUI",
            R.string.wechat_timeline),
    /**
     * The package and activity are empty because getPackageName looks up the device's default SMS
     * app for this entry at run time.
     */
    Messages("", "", R.string.messages),

    // Map
    BaiduMap("com.baidu.BaiduMap", "com.baidu.baidumaps.WelcomeScreen",
            R.string.baidu_map),
    GaodeMap("com.autonavi.minimap", "com.autonavi.map.activity.SplashActivity",
            R.string.gaode_map),
    GoogleMap("com.google.android.apps.maps", "com.google.android.maps.MapsActivity",
            R.string.google_map);

    public static final App[] SHARE_APPS = {Twitter, Facebook, QQ, WhatsApp,
            WeChatMessage, WeChatTimeline, Messages};
    /**
     * Map apps are listed as Baidu, Google, Gaode, which is not their declaration order.
     */
    public static final App[] MAP_APPS = {BaiduMap,
            GoogleMap,
            GaodeMap};

    private String packageName;

    private String launcherActivity;
    private int appNameId;

    public String getLauncherActivity() {
        return launcherActivity;
    }

    public int getAppNameId() {
        return appNameId;
    }

    public String getPackageName(Context context) {
        return this == Messages ?
                Telephony.Sms.getDefaultSmsPackage(context) :
                packageName;
    }

    App(String packageName, String launcherActivity, int nameId) {
        this.packageName = packageName;
        this.launcherActivity = launcherActivity;

        this.appNameId = nameId;
    }

    /**
     * Compares the name against each app's string in the current locale and returns the first
     * match, or null if none matches.
     */
    public static App getByName(String name, Context context) {
        App result = null;
        for (App app : values()) {
            if (TextUtils.equals(name, context.getString(app.getAppNameId()))) {
                result = app;
                break;
            }
        }
        return result;
    }


}

package com.prisario.adv.request;

import com.google.android.gms.ads.AdFormat;

/**
 * One ad placement: its name in the app, its ad unit id and its kind. Types: 1 banner,
 * 2 interstitial, 3 rectangle, 4 and 8 native, 5 rewarded, 6 app open, 7 rewarded interstitial.
 */
public class AdmobIdGroup {

    private final String name;
    private final String id;
    private final int type;

    public AdmobIdGroup(String name, String id, int type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public AdFormat getAdFormat() {
        switch (type) {
            case 1:
            case 3:
                return AdFormat.BANNER;
            case 2:
                return AdFormat.INTERSTITIAL;
            case 5:
                return AdFormat.REWARDED;
            case 6:
                return AdFormat.APP_OPEN_AD;
            case 7:
                return AdFormat.REWARDED_INTERSTITIAL;
            default:
                return AdFormat.NATIVE;
        }
    }
}

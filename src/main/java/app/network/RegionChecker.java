/*
 * Decides whether the device region, read through RegionUtil, falls outside a fixed list of
 * three-letter codes: the EU member states plus Switzerland, the United States and India. A null
 * context or a null region counts as inside the list.
 */
package app.network;

import android.content.Context;

import util.RegionUtil;

class RegionChecker {

    /**
     * Matching is exact and case-sensitive. For example, "jpn" returns true, "fra" returns false,
     * and "FRA" returns true.
     */
    public static boolean isOutsideSupportedRegion(Context context) {
        if (context == null) return false;
        String region = RegionUtil.getRegion(context);
        if (region == null)
            return false;

        return !("deu".equals(region)
                || "nld".equals(region)
                || "bel".equals(region)
                || "lux".equals(region)
                || "fra".equals(region)
                || "ita".equals(region)
                || "dnk".equals(region)
                || "irl".equals(region)
                || "grc".equals(region)
                || "esp".equals(region)
                || "prt".equals(region)
                || "swe".equals(region)
                || "fin".equals(region)
                || "aut".equals(region)
                || "cyp".equals(region)
                || "est".equals(region)
                || "lva".equals(region)
                || "ltu".equals(region)
                || "pol".equals(region)
                || "cze".equals(region)
                || "svk".equals(region)
                || "svn".equals(region)
                || "hun".equals(region)
                || "mlt".equals(region)
                || "rou".equals(region)
                || "bgr".equals(region)
                || "hrv".equals(region)

                || "che".equals(region)
                || "usa".equals(region)
                || "ind".equals(region)
        );
    }
}

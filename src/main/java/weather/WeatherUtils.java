/*
 * Stateless static helpers for a weather display: they map numeric condition codes to icon and
 * string resources, decide day or night from a WeatherData's sunrise and sunset values, join
 * address parts into one line, and derive a location key from coordinates. getWeatherIcon and
 * getWeatherText share the same code groups, and getWeatherIcon takes a day/night flag of the kind
 * isDaytime returns. generateLocationKey snaps coordinates with roundToTenth before hashing them,
 * so nearby points share a key. Sunrise and sunset strings go through normalizeTime before they
 * are parsed.
 */
package weather;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;

import resources.IconCodes;
import app.resources.StringRes;

import util.Logger;

import model.AddressInfo;
import model.WeatherData;

/** 根据Code 显示不同的天气图标 **/
public class WeatherUtils {
    /** 格式化时间字符串，去掉空格以及字母AM、PM **/
    private static String normalizeTime(String time) {
        String tempString;

        // Every space and every A, P and M is removed wherever it occurs, e.g. "06:45 PM" ->
        // "06:45"; isDaytime upper-cases the text first so lowercase am/pm is stripped too, and it
        // checks for PM on its own copy of the original.
        if (time.contains(" ")) {
            tempString = time.replace(" ", "");
        } else {
            tempString = time;
        }

        if (tempString.contains("A")) {
            tempString = tempString.replace("A", "");
        }

        if (tempString.contains("P")) {
            tempString = tempString.replace("P", "");
        }

        if (tempString.contains("M")) {
            tempString = tempString.replace("M", "");
        }

        Logger.log("WanKaiLog", "日出日落时间 = " + time + " 格式化后 = " + tempString);

        return tempString;
    }

    /** 地图地址信息拼接一下 **/
    public static String formatAddress(AddressInfo info) {
        if (info == null) {
            return "";
        }
        // The result has the shape "primary, secondary(note)", e.g. "Park", "City", "Gate 2" give
        // "Park, City(Gate 2)"; with no primary text the result is "" even if the other parts are
        // set.
        String adr = info.getPrimaryText();
        if (TextUtils.isEmpty(adr)) {
            return "";
        }
        StringBuilder address = new StringBuilder(adr);

        adr = info.getSecondaryText();
        if (!TextUtils.isEmpty(adr)) {
            address.append(", ").append(adr);
        }
        adr = info.getNoteText();
        if (!TextUtils.isEmpty(adr)) {
            address.append("(").append(adr).append(")");
        }

        return address.toString();
    }

    /** 根据经纬度生成 Key **/
    public static String generateLocationKey(float Latitude, float Longitude) {
        Logger.log("WanKaiLog", "纬度Latitude = " + Latitude + "; 经度Longitude = " + Longitude);

        String locationKey = Latitude + "," + Longitude;

        try {
            // Each coordinate is snapped to a 0.05 grid and printed with two decimals, e.g. 31.23,
            // 121.48 -> "31.25,121.50"; the pattern requires no integer digit, so 0.05 prints as
            // ".05".
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            String latitude = decimalFormat.format(roundToTenth(Latitude));
            String longitude = decimalFormat.format(roundToTenth(Longitude));

            locationKey = latitude + "," + longitude;

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(locationKey.getBytes());

            // Signum 1 reads the 16 digest bytes as a positive number; toString(16) drops leading
            // zeros, so the key can be shorter than 32 hex digits.
            BigInteger mdInt = new BigInteger(1, md.digest());

            locationKey = mdInt.toString(16);

            Logger.log("WanKaiLog", "纬度经度 = " + latitude + "," + longitude + "; 生成的Key = " + locationKey);
        } catch (NoSuchAlgorithmException e) {
            // 没有MD5时返回格式化后的经纬度
        }

        return locationKey;
    }

    /** 根据天气获取天气图标 **/
    public static int getWeatherIcon(int code, boolean isDay) {
        int iconRes;
        // Each case groups codes that share one icon, and isDay picks between day and night
        // versions; 122, the 263 group, 368/371 and 200/386/389 use a single icon either way.
        switch (code) {
            case 113: {
                if (isDay) {
                    iconRes = IconCodes.ICON_113_DAY;
                } else {
                    iconRes = IconCodes.ICON_113_NIGHT;
                }
                break;
            }
            case 116: {
                if (isDay) {
                    iconRes = IconCodes.ICON_116_DAY;
                } else {
                    iconRes = IconCodes.ICON_116_NIGHT;
                }
                break;
            }
            case 119: {
                if (isDay) {
                    iconRes = IconCodes.ICON_119_DAY;
                } else {
                    iconRes = IconCodes.ICON_119_NIGHT;
                }
                break;
            }
            case 122: {
                iconRes = IconCodes.ICON_122;
                break;
            }
            case 143:
            case 248:
            case 260: {
                if (isDay) {
                    iconRes = IconCodes.ICON_143_DAY;
                } else {
                    iconRes = IconCodes.ICON_143_NIGHT;
                }
                break;
            }
            case 293:
            case 263:
            case 299:
            case 305:
            case 353:{
                iconRes = IconCodes.ICON_263;
                break;
            }
            case 302:
            case 356: {
                if (isDay) {
                    iconRes = IconCodes.ICON_302_DAY;
                } else {
                    iconRes = IconCodes.ICON_302_NIGHT;
                }
                break;
            }
            case 308:
            case 359: {
                if (isDay) {
                    iconRes = IconCodes.ICON_308_DAY;
                } else {
                    iconRes = IconCodes.ICON_308_NIGHT;
                }
                break;
            }
            case 176:
            case 266:
            case 296: {
                if (isDay) {
                    iconRes = IconCodes.ICON_176_DAY;
                } else {
                    iconRes = IconCodes.ICON_176_NIGHT;
                }
                break;
            }
            case 179:
            case 227:
            case 326:
            case 323: {
                if (isDay) {
                    iconRes = IconCodes.ICON_179_DAY;
                } else {
                    iconRes = IconCodes.ICON_179_NIGHT;
                }
                break;
            }
            case 230:
            case 350: {
                if (isDay) {
                    iconRes = IconCodes.ICON_230_DAY;
                } else {
                    iconRes = IconCodes.ICON_230_NIGHT;
                }
                break;
            }
            case 182:
            case 317:
            case 320:
            case 362:
            case 365:
            case 374:
            case 377: {
                if (isDay) {
                    iconRes = IconCodes.ICON_182_DAY;
                } else {
                    iconRes = IconCodes.ICON_182_NIGHT;
                }
                break;
            }
            case 185:
            case 281:
            case 284:
            case 311:
            case 314: {
                if (isDay) {
                    iconRes = IconCodes.ICON_185_DAY;
                } else {
                    iconRes = IconCodes.ICON_185_NIGHT;
                }
                break;
            }
            case 335: {
                if (isDay) {
                    iconRes = IconCodes.ICON_335_DAY;
                } else {
                    iconRes = IconCodes.ICON_335_NIGHT;
                }
                break;
            }
            // 338 reuses the 335 icons, the same as case 335.
            case 338: {
                if (isDay) {
                    iconRes = IconCodes.ICON_335_DAY;
                } else {
                    iconRes = IconCodes.ICON_335_NIGHT;
                }
                break;
            }
            case 368:
            case 371: {
                iconRes = IconCodes.ICON_368;
                break;
            }
            case 200:
            case 386:
            case 389: {
                iconRes = IconCodes.ICON_200;
                break;
            }
            case 329:
            case 332: {
                if (isDay) {
                    iconRes = IconCodes.ICON_329_DAY;
                } else {
                    iconRes = IconCodes.ICON_329_NIGHT;
                }
                break;
            }
            case 392:
            case 395: {
                if (isDay) {
                    iconRes = IconCodes.ICON_392_DAY;
                } else {
                    iconRes = IconCodes.ICON_392_NIGHT;
                }
                break;
            }
            // Unknown codes fall back to the 113 icons.
            default: {
                if (isDay) {
                    iconRes = IconCodes.ICON_113_DAY;
                } else {
                    iconRes = IconCodes.ICON_113_NIGHT;
                }
            }
        }

        return iconRes;
    }

    /** 获取天气文字 **/
    public static String getWeatherText(Context context, int code) {
        int stringId;
        // Codes are grouped as in getWeatherIcon, with 335 and 338 sharing TEXT_335; unlisted
        // codes get TEXT_DEFAULT, not the 113 text.
        switch (code) {
            case 113: {
                stringId = StringRes.TEXT_113;
                break;
            }
            case 116: {
                stringId = StringRes.TEXT_116;
                break;
            }
            case 119: {
                stringId = StringRes.TEXT_119;
                break;
            }
            case 122: {
                stringId = StringRes.TEXT_122;
                break;
            }
            case 143:
            case 248:
            case 260: {
                stringId = StringRes.TEXT_143;
                break;
            }
            case 176:
            case 266:
            case 296: {
                stringId = StringRes.TEXT_176;
                break;
            }
            case 179:
            case 227:
            case 323:
            case 326: {
                stringId = StringRes.TEXT_179;
                break;
            }
            case 182:
            case 317:
            case 320:
            case 362:
            case 365:
            case 374:
            case 377: {
                stringId = StringRes.TEXT_182;
                break;
            }
            case 185:
            case 281:
            case 284:
            case 311:
            case 314: {
                stringId = StringRes.TEXT_185;
                break;
            }
            case 200:
            case 386:
            case 389: {
                stringId = StringRes.TEXT_200;
                break;
            }
            case 230:
            case 350: {
                stringId = StringRes.TEXT_230;
                break;
            }
            case 263:
            case 293:
            case 299:
            case 305:
            case 353: {
                stringId = StringRes.TEXT_263;
                break;
            }
            case 302:
            case 356: {
                stringId = StringRes.TEXT_302;
                break;
            }
            case 308:
            case 359: {
                stringId = StringRes.TEXT_308;
                break;
            }
            case 329:
            case 332: {
                stringId = StringRes.TEXT_329;
                break;
            }
            case 335:
            case 338: {
                stringId = StringRes.TEXT_335;
                break;
            }
            case 368:
            case 371: {
                stringId = StringRes.TEXT_368;
                break;
            }
            case 392:
            case 395: {
                stringId = StringRes.TEXT_392;
                break;
            }
            default: {
                stringId = StringRes.TEXT_DEFAULT;
            }
        }

        // The text is resolved through the given Context, so it follows that context's resources
        // and locale.
        return context.getString(stringId);
    }

    /** 是否是白天 **/
    public static boolean isDaytime(WeatherData info) {
        Calendar calendar = Calendar.getInstance();
        boolean isDayTime;
        try {
            // The current local time in minutes since midnight, e.g. 18:20 -> 1100.
            int curTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

            // A null value, a missing ':' or a non-numeric part throws, and the catch below then
            // uses the fixed hour range.
            String sunrise = info.getValue("sunrise").toUpperCase();
            String sunriseTime = normalizeTime(sunrise);

            int sunriseHour = Integer.parseInt(sunriseTime.substring(0, sunriseTime.indexOf(":")));
            int sunriseMin  = Integer.parseInt(sunriseTime.substring(sunriseTime.indexOf(":") + 1));
            // PM is detected on the upper-cased original because normalizeTime removed the
            // letters, e.g. "7:30 pm" -> "7:30", hour 7 + 12 = 19, value 1170.
            if (sunrise.contains("PM")) {
                sunriseHour += 12;
            }
            int sunriseVal = sunriseHour * 60 + sunriseMin;

            String sunset = info.getValue("sunset").toUpperCase();
            String sunsetTime = normalizeTime(sunset);

            int sunsetHour = Integer.parseInt(sunsetTime.substring(0, sunsetTime.indexOf(":")));
            int sunsetMin  = Integer.parseInt(sunsetTime.substring(sunsetTime.indexOf(":") + 1));
            if (sunset.contains("PM")) {
                sunsetHour += 12;
            }
            int sunsetVal = sunsetHour * 60 + sunsetMin;

            // In the usual order the day runs from sunrise to sunset with both ends included, e.g.
            // 390..1170.
            if (sunsetVal >= sunriseVal) {
                isDayTime = curTime >= sunriseVal && curTime <= sunsetVal;
            } else {
                // A sunset earlier than sunrise means day spans midnight, so the current time is
                // day when it is after sunrise or before sunset, with both ends excluded.
                isDayTime = curTime > sunriseVal || curTime < sunsetVal;
            }
        } catch (Exception e) {
            // Hours 7 through 18 inclusive count as day, so 18:59 is still day and 19:00 is night.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 7 && calendar.get(Calendar.HOUR_OF_DAY) <= 18) {
                isDayTime = true; // 白天
            } else {
                isDayTime = false; // 黑夜
            }
        }

        return isDayTime;
    }

    /** 按0.05的步长取近似值 **/
    public static float roundToTenth(float value) {
        // Snaps to steps of 0.05 through the fraction of value*10: up to 0.25 rounds down, above
        // that up to 0.75 adds 0.05, and above 0.75 adds a full 0.10. E.g. 31.23 -> 312.3,
        // fraction 0.3 -> 31.2 + 0.05 = 31.25, while 121.48 -> fraction 0.8 -> 121.5.
        if (value >= 0) {
            float tempValue = value * 10;
            float realPart = (int) tempValue;
            float floatPart = tempValue - realPart;
            if (floatPart >= 0 && floatPart <= 0.25) {
                return realPart / 10;
            } else if (floatPart > 0.25 && floatPart <= 0.75) {
                return realPart / 10 + 0.05f;
            } else {
                return realPart / 10 + 0.10f;
            }
        } else {
            // Negative values apply the same rule to the magnitude: the int cast truncates toward
            // zero and the step is subtracted, e.g. -31.23 -> -31.2 - 0.05 = -31.25.
            float floatPart = Math.abs(value) * 10 - (int) (Math.abs(value) * 10);
            if (floatPart >= 0 && floatPart <= 0.25) {
                // Float arithmetic can leave results such as 31.249999 instead of 31.25; the
                // two-decimal format in generateLocationKey rounds these back.
                return (int) (value * 10) / 10f;
            } else if (floatPart > 0.25 && floatPart <= 0.75) {
                return (int) (value * 10) / 10f - 0.05f;
            } else {
                return (int) (value * 10) / 10f - 0.10f;
            }
        }
    }
}

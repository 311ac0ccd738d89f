/*
 * Turns weather readings held as metric strings (℃, mbar, km/h) into display text in the chosen
 * unit. Each method parses the text as a float and converts it only for a recognised unit.
 * Unparseable text or an unknown unit falls back to the input as given, with the metric unit
 * appended (conditionally for temperature).
 */
package app.browser.util;

import com.prisario.browser.activity.UnitSettingActivity;

import app.weather.WeatherPrefs;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UnitConverter {

    /**
     * 格式化温度显示（华氏/摄氏）
     */
    public static String formatTemperature(String temperature, String unit, boolean isCelsius) {
        try {
            // Any unit other than ℉ leaves the number unchanged. In every branch the boolean only
            // decides whether a unit symbol is appended.
            if (!unit.equals("℉")) {
                return temperature + (isCelsius ? "℃" : "");
            }
            // Celsius to Fahrenheit, truncated toward zero by the int cast: 20 gives 68, and -0.5
            // gives 31.1, shown as 31.
            int converted = (int) ((Float.valueOf(temperature) * 1.8f) + 32.0f);
            return converted + (isCelsius ? "℉" : "");
        } catch (Exception e) {
            return temperature + (isCelsius ? "℃" : "");
        }
    }

    /**
     * 根据用户设置格式化温度
     */
    public static String formatTemperatureWithSettings(String temperature, boolean isCelsius) {
        int savedUnit = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
        String[] units = UnitSettingActivity.TEMPERATURE_UNITS;
        // The stored index wraps around the array length, so with two units a stored 3 selects
        // index 1.
        return formatTemperature(temperature, units[savedUnit % units.length], isCelsius);
    }

    /**
     * 转换气压单位（mbar → atm/kPa/mmHg）
     */
    public static String convertPressure(String pressureMbar, String targetUnit) {
        try {
            float value = Float.valueOf(pressureMbar);
            NumberFormat decimalFormat = new DecimalFormat("0.0");
            char c;
            // Switch on hashCode with an equals check in each case: atm maps to 0, kPa to 1, mmHg
            // to 2, and anything else to 65535, which no branch below handles.
            switch (targetUnit.hashCode()) {
                case 3354303:
                    c = targetUnit.equals("mmHg") ? (char) 2 : (char) 65535;
                    break;
                case 96922:
                    c = targetUnit.equals("atm") ? (char) 0 : (char) 65535;
                    break;
                case 105404:
                    c = targetUnit.equals("kPa") ? (char) 1 : (char) 65535;
                    break;
                default:
                    c = 65535;
                    break;
            }
            if (c == 0) {
                // For 1013 mbar, atm gives 1.000 (three decimals) and kPa gives 101.3;
                // DecimalFormat rounds both.
                return new DecimalFormat("0.000").format(value * 0.0009869) + "atm";
            }
            if (c == 1) {
                return decimalFormat.format(value * 0.1f) + "kPa";
            }
            if (c == 2) {
                return decimalFormat.format(value * 0.75f) + "mmHg";
            }
        } catch (Exception e) {
        }
        return pressureMbar + "mbar";
    }

    /**
     * 转换风速单位（km/h → m/s 或 miles/h）
     */
    public static String convertSpeed(String speedKmh, String targetUnit) {
        try {
            float windSpeed = Float.valueOf(speedKmh);
            NumberFormat decimalFormat = new DecimalFormat("0.0");
            char c;
            int hashCode = targetUnit.hashCode();
            // Same pattern: miles/h maps to 0 and m/s to 1. For example, 36 km/h gives 22.3
            // miles/h or 10.0 m/s.
            if (hashCode != 106321) {
                c = (hashCode == 1062575511 && targetUnit.equals("miles/h")) ? (char) 0 : (char) 65535;
            } else {
                c = targetUnit.equals("m/s") ? (char) 1 : (char) 65535;
            }
            if (c == 0) {
                return decimalFormat.format(windSpeed * 0.62f) + "miles/h";
            }
            if (c == 1) {
                return decimalFormat.format(windSpeed / 3.6f) + "m/s";
            }
        } catch (Exception e) {
        }
        return speedKmh + "km/h";
    }

    /**
     * 拼接温度范围文本，按单位换算（如 "15℃~20℃"）
     */
    public static String convertTemperaturePair(String min, String max, String separator, String unit) {
        try {
            float startValue = Float.valueOf(min);
            float endValue = Float.valueOf(max);
            // Only ℉ converts, using the same truncating formula on both ends: 15 and 20 with ~
            // give 59℉~68℉. Any other unit, or unparseable input, returns the raw values with ℃.
            char c = (unit.hashCode() == 8457 && unit.equals("℉")) ? (char) 0 : (char) 65535;
            if (c == 0) {
                return ((int) ((startValue * 1.8f) + 32.0f)) + "℉" + separator + ((int) ((1.8f * endValue) + 32.0f)) + "℉";
            }
        } catch (Exception e) {
        }
        return min + "℃" + separator + max + "℃";
    }
}

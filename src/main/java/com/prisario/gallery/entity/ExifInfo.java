/*
 * Reads a set of EXIF tags from an image file into string fields and formats some of them for a
 * details screen. fromPath opens the file with the platform ExifInterface and copies each tag's
 * raw text through the setters. Any tag or file it can't read is left as null. The text getters
 * turn those raw strings into display text and return null when the tag was absent; the ones
 * taking a Context pick a label from string resources. The getters at the end are aliases that
 * hand back the formatted text under the names the screen reads.
 */
package com.prisario.gallery.entity;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import app.res.StringIds2;

import java.io.IOException;

public class ExifInfo {

    private String focalLength; //焦距
    private String fNumber; //光圈
    private String isoSpeed; //ISO感光速率
    private String exposureTime; //曝光時間
    private String flash; // 闪关灯
    private String whiteBalance; //白平衡
    private String resolutionUnit; //分辨率长度单位
    private String xResolution; //X方向分辨率
    private String yResolution; //Y方向分辨率
    private String make;
    private String model;

    public static ExifInfo fromPath(String path) {
        ExifInfo exifInfo = new ExifInfo();
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exifInfo.setFocalLength(exifInterface.getAttribute("FocalLength"));
            exifInfo.setFNumber(exifInterface.getAttribute("FNumber"));
            exifInfo.setIsoSpeed(exifInterface.getAttribute("ISOSpeedRatings"));
            exifInfo.setWhiteBalance(exifInterface.getAttribute("WhiteBalance"));
            exifInfo.setFlash(exifInterface.getAttribute("Flash"));
            exifInfo.setExposureTime(exifInterface.getAttribute("ExposureTime"));
            exifInfo.setModel(exifInterface.getAttribute("Model"));
            exifInfo.setMake(exifInterface.getAttribute("Make"));
            // The resolution tags are read only on API 24 (N) and newer; on older devices those
            // three fields stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exifInfo.setResolutionUnit(exifInterface.getAttribute("ResolutionUnit"));
                exifInfo.setXResolution(exifInterface.getAttribute("XResolution"));
                exifInfo.setYResolution(exifInterface.getAttribute("YResolution"));
            }
        } catch (IOException e) {
        }
        // Returned even when the file couldn't be opened. In that case every field is null, the
        // text getters return null and getMakeAndModel returns an empty string.
        return exifInfo;
    }

    public String getFNumber() {
        return fNumber;
    }

    /**
     * Treats the stored value as seconds and shows its reciprocal, e.g. "0.008" gives 1/125 s;
     * times near one second or longer, and zero, are shown as stored. A non-numeric string throws
     * NumberFormatException.
     */
    public String getExposureTimeText() {
        if (exposureTime == null) return exposureTime;
        float seconds = Float.valueOf(exposureTime);
        // Rounding picks the nearest whole denominator: 0.5 gives 2 and prints "1/2 s", while 0.7
        // gives round(1.43) = 1, which is below 2 and prints "0.7 s".
        int imageExposureTime = seconds > 0 ? Math.round(1 / seconds) : 0;
        if (imageExposureTime < 2) return exposureTime + " s";
        return "1/" + imageExposureTime + " s";
    }

    /**
     * Any code with the fired bit (bit 0) set is shown as flash on; any other number shows flash
     * off, and a non-integer string throws.
     */
    public String getFlashText(Context context) {
        if (flash == null) return flash;
        // The flash tag is parsed as a decimal code: 25 has bit 0 set and reads as on, while 16
        // has it clear and reads as off.
        int flashCode = Integer.valueOf(flash);
        if ((flashCode & 1) != 0) {
            return context.getResources().getString(StringIds2.flashOn);
        } else {
            return context.getResources().getString(StringIds2.flashOff);
        }
    }

    public String getFocalLengthText() {
        if (focalLength == null) return focalLength;
        // Expects a rational written as numerator/denominator: "35/10" prints "3.5mm", and "50/1"
        // prints "50.0mm" because the float is concatenated as text. Text without a slash throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        float focalLengthMm = Float.valueOf(focalLength.split("/")[0]) / Float.valueOf(focalLength.split("/")[1]);
        return "" + focalLengthMm + "mm";
    }


    public String getIsoSpeed() {
        return isoSpeed;
    }

    public String getMakeAndModel() {
        // Joins make and model with a space. With only the make present the result keeps a
        // trailing space, and with neither present it is empty rather than null.
        StringBuilder build = new StringBuilder();
        if (!TextUtils.isEmpty(make)) {
            build.append(make).append(" ");
        }
        if (!TextUtils.isEmpty(model)) {
            build.append(model);
        }
        return build.toString();
    }

    public String getWhiteBalanceText(Context context) {
        if (whiteBalance == null) return whiteBalance;
        // Only the exact string "0" counts as auto; any other value, numeric or not, is shown as
        // manual.
        if (whiteBalance.equals("0")) {
            return context.getResources().getString(StringIds2.whiteBalanceAuto);
        } else {
            return context.getResources().getString(StringIds2.whiteBalanceManual);
        }
    }

    public void setFNumber(String fNumber) {
        this.fNumber = fNumber;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setFlash(String flash) {
        this.flash = flash;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public void setIsoSpeed(String isoSpeed) {
        this.isoSpeed = isoSpeed;
    }

    public void setResolutionUnit(String resolutionUnit) {
        this.resolutionUnit = resolutionUnit;
    }

    public void setXResolution(String XResolution) {
        this.xResolution = XResolution;
    }

    public void setYResolution(String YResolution) {
        this.yResolution = YResolution;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    // The values as the details screen shows them, under the names it reads them by.
    public String getModel() {
        return getMakeAndModel();
    }

    /**
     * Returns the formatted millimetre text rather than the raw rational, so it can throw the same
     * exceptions as getFocalLengthText.
     */
    public String getFocalLength() {
        return getFocalLengthText();
    }

    public String getAperture() {
        return getFNumber();
    }

    public String getIso() {
        return getIsoSpeed();
    }

    public String getExposureTime() {
        return getExposureTimeText();
    }

    public String getWhiteBalance(Context context) {
        return getWhiteBalanceText(context);
    }

    public String getFlash(Context context) {
        return getFlashText(context);
    }
}

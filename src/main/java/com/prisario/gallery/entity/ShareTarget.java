/*
 * A plain data holder in which each field has a getter and a setter, and nothing is computed or
 * checked.
 */
package com.prisario.gallery.entity;

import android.graphics.drawable.Drawable;

/**
 * An app activity that can receive shared media, with how often and how lately the user picked it.
 */
public class ShareTarget {

    /**
     * Null until set, since no constructor fills any field.
     */
    private String label;
    private String packageName;
    /**
     * Kept separate from packageName, and nothing here joins them.
     */
    private String className;
    private Drawable icon;
    /**
     * Both start at 0 and change only through their setters, and this class fixes no unit or
     * ranking for them.
     */
    private int usage;
    private long lastUsed;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
}

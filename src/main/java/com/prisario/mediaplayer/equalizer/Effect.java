/*
 * Holds one equalizer effect: an id, a name, a sort key, ten band values, a type and a preset
 * flag, and lets it travel through an Android Parcel. The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them, so the two must change together. Equality and
 * hashing use only id, type and preset, so two effects with different names or bands can be equal.
 * copyFrom copies another effect's values into this instance's own band array.
 */
package com.prisario.mediaplayer.equalizer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.resources.StringRes;

import java.util.Arrays;

import util.AppContext;

public class Effect implements Parcelable {
    private int effectId;
    private String name;
    private int sort;
    /**
     * Final: the default constructor allocates 10 slots, but the Parcel constructor uses whatever
     * length was written. setBandValue checks the real length, while getBandValue checks against
     * 10.
     */
    private final int[] bandValues;
    private int type;
    private boolean preset;

    public Effect() {
        this.bandValues = new int[10];
    }

    protected Effect(Parcel in) {
        effectId = in.readInt();
        name = in.readString();
        sort = in.readInt();
        bandValues = in.createIntArray();
        type = in.readInt();
        preset = in.readByte() != 0;
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };

    /**
     * The id stays 0 and all ten bands stay 0. isCustom only reports true once setId(1) is called.
     */
    public static Effect createCustom(int type) {
        Effect effect = new Effect();
        effect.name = "Custom";
        effect.type = type;
        return effect;
    }

    public Effect copy() {
        Effect effect = new Effect();
        effect.copyFrom(this);
        return effect;
    }

    public int getBandValue(int band) {
        // Band 10 or higher returns 0 instead of reading the array.
        return band < 10 ? bandValues[band] : 0;
    }

    public int[] getBandValues() {
        // Returns the live array, so writing into it changes this effect.
        return bandValues;
    }

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return effectId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Effect effect = (Effect) obj;
        // Name, sort and band values are left out, matching hashCode.
        return effectId == effect.effectId && type == effect.type && preset == effect.preset;
    }

    public String getName() {
        // A custom effect shows the localized string when an app context exists; otherwise it
        // falls back to the stored name.
        if (isCustom()) {
            Context context = AppContext.getInstance().getContext();
            if (context != null) {
                return context.getString(StringRes.custom);
            }
        }
        return name;
    }

    public int getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public int hashCode() {
        // For example, id 2, type 3 and preset true give (2*31+3)*31+1 = 2016.
        return (((effectId * 31) + type) * 31) + (preset ? 1 : 0);
    }

    public boolean isCustom() {
        return effectId == 1;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setBandValue(int band, int value) {
        int[] values = bandValues;
        // Indices at or past the array length are silently ignored.
        if (band < values.length) {
            values[band] = value;
        }
    }

    public void setBandValues(int[] values) {
        // A longer input drops its extra entries; a shorter one leaves the remaining bands
        // unchanged.
        for (int band = 0; band < values.length; band++) {
            setBandValue(band, values[band]);
        }
    }

    public void copyFrom(Effect effect) {
        setId(effect.getId());
        // Goes through getName, so a custom source copies the localized string, not its stored
        // name.
        setName(effect.getName());
        setSort(effect.getSort());
        setBandValues(effect.getBandValues());
        setPreset(effect.isPreset());
        setType(effect.getType());
    }

    public void setId(int id) {
        effectId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String toString() {
        return "Effect{id=" + effectId + ", name='" + name + '\'' + ", sort=" + sort + ", bandValues=" + Arrays.toString(bandValues) + ", type=" + type + ", preset=" + preset + '}';
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match the Parcel constructor.
        parcel.writeInt(effectId);
        parcel.writeString(name);
        parcel.writeInt(sort);
        parcel.writeIntArray(bandValues);
        parcel.writeInt(type);
        parcel.writeByte((byte) (preset ? 1 : 0));
    }
}

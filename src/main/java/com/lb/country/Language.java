/*
 * Holds a language's display name and code, and passes it between Android components through a
 * Parcel. Two instances are equal when their codes match, whatever their names, and hashing
 * follows the same rule.
 */
package com.lb.country;

import android.os.Parcel;
import android.os.Parcelable;

public class Language implements Parcelable {
    private String name;
    private String code;

    public Language() {
    }

    public static Language createEnglish() {
        Language language = new Language();
        language.setName("English");
        language.setCode("en");
        return language;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language language = (Language) o;

        // Only code is compared, so ("English","en") equals ("Anglais","en"), and two null codes
        // also count as equal.
        return code != null ? code.equals(language.code) : language.code == null;
    }

    @Override
    public int hashCode() {
        // Hashes code alone to stay consistent with equals; a null code hashes to 0.
        return code != null ? code.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes name then code; the Parcel constructor must read them in this same order, or the
        // two fields swap.
        parcel.writeString(name);
        parcel.writeString(code);
    }

    protected Language(Parcel parcel) {
        name = parcel.readString();
        code = parcel.readString();
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel parcel) {
            return new Language(parcel);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}

// Stand-in for AndBase's AbSampleItem (a parcelable id/text/letter/value item), written from the app's callers.
package com.andbase.library.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AbSampleItem implements Parcelable {

    private String id;
    private String text;
    private String letter;
    private String value;

    public AbSampleItem(String id, String text) {
        this(id, text, null, null);
    }

    public AbSampleItem(String id, String text, String letter) {
        this(id, text, letter, null);
    }

    public AbSampleItem(String id, String text, String letter, String value) {
        this.id = id;
        this.text = text;
        this.letter = letter;
        this.value = value;
    }

    public AbSampleItem(AbSampleItem other) {
        this(other.id, other.text, other.letter, other.value);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLetter() {
        return letter;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(letter);
        dest.writeString(value);
    }

    public static final Creator<AbSampleItem> CREATOR = new Creator<AbSampleItem>() {
        @Override
        public AbSampleItem createFromParcel(Parcel in) {
            return new AbSampleItem(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AbSampleItem[] newArray(int size) {
            return new AbSampleItem[size];
        }
    };
}

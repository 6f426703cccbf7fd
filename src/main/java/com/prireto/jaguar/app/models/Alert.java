/*
 * Alert identified only by its index into parallel resource arrays: big icons, icons, colors,
 * keys, titles and descriptions. Each getter reads the entry at that index from the given Context.
 * The index is the only state written to and read from a Parcel, and equals and hashCode use it
 * alone, so two Alerts built for the same position are interchangeable.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.interfaces.IAlert;

public class Alert implements IAlert {

    /**
     * Rebuilds an Alert through the private Parcel constructor, which reads back the single int
     * that writeToParcel wrote.
     */
    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    private final int alertPosition;

    public Alert(int alertPosition) {

        this.alertPosition = alertPosition;
    }

    @Override
    public Drawable getBigIcon(@NonNull Context context) {
        // Each TypedArray getter reads its value before calling recycle, because a recycled
        // TypedArray must not be used again.
        TypedArray bigIcons = context.getResources().obtainTypedArray(R.array.alerts_icons_big);
        Drawable icon = bigIcons.getDrawable(alertPosition);
        bigIcons.recycle();
        return icon;
    }

    @Override
    public Drawable getIcon(@NonNull Context context) {
        TypedArray icons = context.getResources().obtainTypedArray(R.array.alerts_icons);
        Drawable icon = icons.getDrawable(alertPosition);
        icons.recycle();
        return icon;
    }

    @Override
    @ColorInt
    public int getIconColor(@NonNull Context context) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.alerts_colors);
        // 0 is the fallback color passed to getColor.
        int color = colors.getColor(alertPosition, 0);
        colors.recycle();
        return color;
    }

    /**
     * Returns the alert key at this alert's position.
     */
    public String getAlertKey(@NonNull Context context) {
        TypedArray keys = context.getResources().obtainTypedArray(R.array.alerts_keys);
        String key = keys.getString(alertPosition);
        keys.recycle();
        return key;
    }

    @Override
    @NonNull
    public String getTitle(@NonNull Context context) {
        String[] titles = context.getResources().getStringArray(R.array.alerts_titles);
        // A position past the end gives an empty title instead of an exception; for example,
        // position 5 with a four-entry array returns "".
        return alertPosition >= titles.length ? "" : titles[alertPosition];
    }

    @Override
    @NonNull
    public String getDescription(@NonNull Context context) {
        String[] descriptions = context.getResources().getStringArray(R.array.alerts_descriptions);
        return alertPosition >= descriptions.length ? "" : descriptions[alertPosition];
    }

    /**
     * Every Alert reports the same order, 0.
     */
    @Override
    public int getOrder() {
        return 0;
    }

    public int getAlertPosition() {
        return alertPosition;
    }

    @Override
    public int hashCode() {
        // The result is 31 + alertPosition, e.g. 33 for position 2, which stays consistent with
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + alertPosition;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain Alert, even at
        // the same position.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Alert other = (Alert) obj;
        return alertPosition == other.alertPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the position is written; the private constructor reads it back.
        dest.writeInt(alertPosition);
    }

    private Alert(Parcel in) {
        this.alertPosition = in.readInt();
    }
}

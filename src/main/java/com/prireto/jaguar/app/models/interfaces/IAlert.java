package com.prireto.jaguar.app.models.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

/**
 * A vehicle health alert as the screens show it.
 */
public interface IAlert extends Parcelable {

    Drawable getBigIcon(Context context);

    Drawable getIcon(Context context);

    int getIconColor(Context context);

    String getTitle(Context context);

    String getDescription(Context context);

    int getOrder();
}

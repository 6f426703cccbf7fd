package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * A builder for the app's alerts, in the device's alert theme.
     */
    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}

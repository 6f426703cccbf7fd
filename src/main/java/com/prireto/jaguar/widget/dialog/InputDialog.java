/*
 * Builds the PIN prompt for a remote command. A subclass supplies what happens on OK (it gets the
 * typed text) and on Cancel.
 */
package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

/**
 * Asks for the PIN of a remote command, with the tries left.
 */
public abstract class InputDialog extends AlertDialog.Builder {

    public InputDialog(Context context, IPreferences preferences) {
        super(context);
        final EditText input = new EditText(context);
        // The numeric password variation shows a digit keypad and masks what is typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setTitle(R.string.pin_title);
        // The tries count is read once, when the dialog is built, so the message does not change
        // while the dialog is open.
        setMessage(context.getString(R.string.pin_message, preferences.numberOfPinTries()));
        setView(input);
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener drops the boolean from onInputEntered, and AlertDialog closes after
                // any button click, so returning false does not keep the dialog open.
                onInputEntered(input.getText().toString());
            }
        });
        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogCancelled(dialog);
            }
        });
    }

    /**
     * The PIN entered; true when it was taken.
     */
    public abstract boolean onInputEntered(String input);

    public abstract void onDialogCancelled(DialogInterface dialog);
}

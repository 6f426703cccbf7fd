/*
 * Shows a note in front of a remote command, or runs the command straight away when the user has
 * turned that note type off. The panel is reused: each show resets the checkbox and replaces the
 * OK listener, so only the latest action runs. There is no cancel path here; hiding the panel
 * another way just skips the action.
 */
package com.wirelesscar.tf2.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

/**
 * A note shown before a remote command: OK runs the command, and "don't remind me" skips the note
 * of that type from then on.
 */
public class NotePanel extends LinearLayout {

    public NotePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates the note layout into this panel, so the findViewById calls below find its text,
        // checkbox and button.
        inflate(context, R.layout.note_panel, this);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(final IPreferences.NotePanelDoNotRemindMe type, final IPreferences preferences, final OnClickListener action) {
        // The note is skipped: the action gets the panel itself as its view, and visibility is
        // left as it was.
        if (preferences.isDoNotRemindeMe(type)) {
            action.onClick(this);
            return;
        }
        ((TextView) findViewById(R.id.note_panel_text)).setText(type == IPreferences.NotePanelDoNotRemindMe.RDL ? R.string.note_lock
                : type == IPreferences.NotePanelDoNotRemindMe.RDU ? R.string.note_unlock : R.string.note_generic);
        final CheckBox dontRemind = (CheckBox) findViewById(R.id.note_panel_dont_remind);
        // The panel is reused, so a tick left over from an earlier note must not carry over.
        dontRemind.setChecked(false);
        dontRemind.setVisibility(preferences.isShowDoNotRemindMe() ? VISIBLE : GONE);
        Button ok = (Button) findViewById(R.id.note_panel_ok);
        // This replaces the previous listener, so an earlier show's action can no longer fire.
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written only if the box is ticked at the moment OK is tapped.
                if (dontRemind.isChecked()) {
                    preferences.setNotePanelDontRemindMeAgain(type);
                }
                // The panel is hidden before the action runs, so the action can show another note
                // on this panel.
                hide();
                action.onClick(v);
            }
        });
        setVisibility(VISIBLE);
    }
}

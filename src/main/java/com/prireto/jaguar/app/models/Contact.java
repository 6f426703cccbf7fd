/*
 * Stored contact entry with a lookup by contact type and a helper that turns the value into a tel:
 * URI.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.net.Uri;

import com.persistence.model.ORMQueryFactory;
import com.persistence.model.Entity;
import com.persistence.model.EntityList;
import com.prireto.jaguar.utils.DatabaseUtils;

public class Contact extends Entity {

    public String key;
    public String type;
    public String value;

    public static class ContactList extends EntityList<Contact> {
        public Contact[] contactInfos;
    }

    /**
     * Each constant's label is the key value looked up in storage.
     */
    public enum ContactType {
        DEALER("dealerData"),
        STOLEN_CENTRE("SVT"),
        ASSISTANCE("roadSideAssistanceData");

        private String label;

        ContactType(String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }
    }

    /**
     * Runs DatabaseUtils.query with "key = ?" bound to the type's label, and hands the callback
     * over for the results.
     */
    public static void get(Context context, ContactType contactType, DatabaseUtils.Callback<Contact> callback) {
        DatabaseUtils.query(ORMQueryFactory.from(context, Contact.class), "key = ?", new String[]{contactType.getLabel()}, callback);
    }

    public Uri getPhoneNumber() {
        return Uri.parse("tel:" + value);
    }
}

/*
 * Saves phone contacts to the database and checks that Contact.get returns only the contacts of
 * the requested type, in the order they were saved, each exposing its number as a tel URI.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.prireto.jaguar.utils.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves a phone-type contact whose key marks its kind. The context is attached before save.
     */
    private void store(String key, String value) {
        Contact contact = new Contact();
        contact.key = key;
        contact.type = "phone";
        contact.value = value;
        contact.setContext(app);
        contact.save();
    }

    @Test
    public void getsTheContactsOfTheTypeWithTheirPhoneUri() {
        store("dealerData", "+441234567");
        store("SVT", "+449999999");
        store("dealerData", "+447654321");
        final List<Contact> found = new ArrayList<>();
        // DEALER selects the two rows keyed dealerData and leaves out the SVT row. The asserts
        // right after this call rely on the callback having run by the time get returns.
        Contact.get(app, Contact.ContactType.DEALER, new DatabaseUtils.Callback<Contact>() {
            @Override
            public void onResult(List<Contact> result) {
                found.addAll(result);
            }
        });

        assertEquals(2, found.size());
        // The number comes back as a tel: URI built from the stored value.
        assertEquals("tel:+441234567", found.get(0).getPhoneNumber().toString());
        assertEquals("+447654321", found.get(1).value);
    }
}

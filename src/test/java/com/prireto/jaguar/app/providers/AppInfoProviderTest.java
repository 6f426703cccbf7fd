/*
 * Exercises the content provider that passes the signed-in user's refresh token and login name to
 * other apps. Before each test, preferences are opened through FreshPreferences and given a login
 * name and a refresh token. The test then queries the provider URI through the app's
 * ContentResolver and decrypts the two columns with an Encryptor the values must match. The tests
 * expect the credentials to be readable once and blank after that, and a delete on the URI to sign
 * out and deactivate the provider.
 */
package com.prireto.jaguar.app.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.FreshPreferences;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.utils.Encryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoProviderTest {

    /**
     * Only this exact path is served. Other paths under the same authority give no cursor and
     * delete nothing.
     */
    private static final Uri INFO = Uri.parse("content://com.jaguar.incontrolremote.infoprovider/965E0CDFEC83F5B669CF572A13FED084");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final Encryptor reader = new Encryptor("CIPHER_KEY_PLACEHOLDER");
    private Preferences preferences;

    @Before
    public void signIn() {
        preferences = FreshPreferences.open(app);
        preferences.setUserLoginName("driver@example.com");
        preferences.setRefreshToken("refresh-1");
    }

    /**
     * Returns null when the resolver returns no cursor. Otherwise it reads the first row's
     * refresh_token and username columns by name, and try-with-resources closes the cursor.
     */
    private String[] row(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            assertTrue(cursor.moveToFirst());
            return new String[]{cursor.getString(cursor.getColumnIndex("refresh_token")), cursor.getString(cursor.getColumnIndex("username"))};
        }
    }

    @Test
    public void handsOutTheCredentialsOnceEncryptedWithItsCipher() {
        // Confirms Robolectric runs the manifest's application class, so the provider runs under
        // the same application set-up as in the app.
        assertTrue(app instanceof JLRApplication);
        String[] first = row(INFO);
        assertEquals("refresh-1", reader.decrypt(app, first[0]));
        assertEquals("driver@example.com", reader.decrypt(app, first[1]));

        // A second query still returns a row, but both columns are empty strings, so the
        // credentials can be read only once.
        String[] second = row(INFO);
        assertEquals("", second[0]);
        assertEquals("", second[1]);
    }

    @Test
    public void unknownUriGivesNoCursorAndDeletesNothing() {
        Uri unknown = Uri.parse("content://com.jaguar.incontrolremote.infoprovider/other");
        // An unknown path must leave the provider active, so a stray delete does not sign the user
        // out.
        assertNull(row(unknown));
        assertEquals(0, resolver.delete(unknown, null, null));
        assertTrue(preferences.isProviderActive());
    }

    @Test
    public void deleteSignsOutAndDeactivates() {
        // The first delete reports one row, signs out and deactivates the provider. Later queries
        // give an empty token, and a second delete reports zero.
        assertEquals(1, resolver.delete(INFO, null, null));
        assertFalse(preferences.isProviderActive());
        assertNull(preferences.getUserLoginName());
        assertEquals("", row(INFO)[0]);
        assertEquals(0, resolver.delete(INFO, null, null));
    }
}

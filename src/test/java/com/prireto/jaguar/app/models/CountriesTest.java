/*
 * Checks the markets returned by Countries.getCountries: sixteen entries, names shown in the
 * default locale, and a calling-code prefix that toString can show or hide.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The JVM default locale is captured when the test instance is created and restored after each
     * test, because setDefault changes it for the whole process.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void readsTheMarketsWithLocalNamesAndCallingCodes() {
        Locale.setDefault(Locale.GERMANY);
        // Under the German locale the first market's name is rendered in German. Passing true
        // makes toString prefix each name with its calling code.
        Countries[] countries = Countries.getCountries(app, true);

        assertEquals(16, countries.length);
        assertEquals("GB", countries[0].getShortCode());
        assertEquals("+44 Vereinigtes Königreich", countries[0].toString());
        assertEquals("+1", countries[1].getCallingCode());

        // Switching calling codes off removes the prefix, leaving only the localized name.
        countries[0].showCallingCodes(false);
        assertEquals("Vereinigtes Königreich", countries[0].toString());
    }
}

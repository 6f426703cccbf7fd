/*
 * Content provider that hands a single-row cursor of encrypted credentials to queries on the one
 * registered authority and path. Flags kept in Preferences steer it. The real refresh token and
 * login name are returned only on the first matched query while the provider is active, and every
 * matched query then marks the data as shared. delete logs the user out and deactivates the
 * provider. Non-empty cursor values pass through the Encryptor, and empty ones stay empty.
 */
package com.prireto.jaguar.app.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.utils.BaseContentProvider;
import com.prireto.jaguar.utils.Encryptor;

public class AppInfoProvider extends BaseContentProvider {
    private static final String INFO_PATH = "965E0CDFEC83F5B669CF572A13FED084";
    /**
     * The code registered for the single accepted URI; isUnknownUri treats every other match
     * result as unknown.
     */
    private static final int infoMatchCode = 123;

    @NonNull
    private final Encryptor cipher = new Encryptor(AppInfoProvider.cipherKey);

    private static final String cipherKey = "CIPHER_KEY_PLACEHOLDER";
    @NonNull
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Nullable
    private Preferences preferences;

    static {
        uriMatcher.addURI("com.jaguar.incontrolremote.infoprovider",
                INFO_PATH,
                infoMatchCode);
    }

    /**
     * Dereferences preferences without a check. query calls it only after isProviderActive
     * returned true, which requires preferences to be non-null.
     */
    @NonNull
    private String refreshTokenOrEmpty() {
        String refreshToken = preferences.getRefreshToken();
        return refreshToken == null ? "" : refreshToken;
    }

    @NonNull
    private String userLoginNameOrEmpty() {
        String userLoginName = preferences.getUserLoginName();
        return userLoginName == null ? "" : userLoginName;
    }

    private boolean isProviderActive() {
        return preferences == null ? false : preferences.isProviderActive();
    }

    private void setActive(boolean active) {
        if (preferences != null) {
            preferences.setProviderStatus(active);
        }
    }

    private boolean isSharedOnce() {
        return preferences == null ? false : preferences.isProviderSharedOnce();
    }

    private void setSharedOnce(boolean sharedOnce) {
        if (preferences != null) {
            preferences.setProviderSharedOnce(sharedOnce);
        }
    }

    @Override
    public boolean onCreate() {
        // Preferences are initialised here, so all flag helpers see null, and report false or do
        // nothing, until onCreate has run.
        final Preferences preferences = new Preferences();
        preferences.manualInit(getContext());
        this.preferences = preferences;
        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Defaults to the EMPTY row: id 1 with two empty strings.
        MatrixCursor cursor = buildCursor(UserTokenRow.EMPTY, uri);
        if (isUnknownUri(uri)) {
            // An unmatched URI yields a null cursor and leaves the shared flag untouched.
            cursor = null;
        } else if (!isProviderActive()) {
            setSharedOnce(true);
        } else if (isSharedOnce()) {
            setSharedOnce(true);
        } else {
            // Real credentials are handed out only once while the provider is active
            cursor = buildCursor(new UserTokenRow(refreshTokenOrEmpty(), userLoginNameOrEmpty()), uri);
            setSharedOnce(true);
        }

        return cursor;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int result;
        if (isUnknownUri(uri) || !isProviderActive()) {
            result = 0;
        } else {
            // Logs out before deactivating, and returns 1 as the count only here. A second delete
            // therefore returns 0.
            logout();
            setActive(false);
            result = 1;
        }
        return result;
    }

    @Nullable
    private String encrypt(@Nullable String string) {
        return cipher.encrypt(getContext(), string);
    }

    private void logout() {
        if (preferences != null) {
            preferences.logout();
        }
    }

    private boolean isUnknownUri(Uri uri) {
        return uriMatcher.match(uri) != infoMatchCode;
    }

    private MatrixCursor buildCursor(UserTokenRow data, Uri uri) {
        final MatrixCursor cursor = new MatrixCursor(data.getColumnNames());
        cursor.addRow(data.toValues(new UserTokenRow.ValueTransformer() {
            @Nullable
            @Override
            public String transform(@NonNull String value) {
                // Empty strings are returned as-is instead of being encrypted, so the EMPTY row
                // stays recognisably empty.
                return !value.isEmpty() ? encrypt(value) : "";
            }
        }));

        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }
}

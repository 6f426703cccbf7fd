/*
 * Immutable refresh token and user name turned into a cursor row of id, token and user name, with
 * each string passed through a caller-supplied transformer.
 */
package com.prireto.jaguar.app.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class UserTokenRow {
    public static final UserTokenRow EMPTY = new UserTokenRow("", "");
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_REFRESH_TOKEN = "refresh_token";
    private static final String COLUMN_USERNAME = "username";
    private static final int DEFAULT_ID = 1;
    @NonNull
    private final String refreshToken;
    @NonNull
    private final String userName;

    /**
     * Refuses construction without arguments; rows come only from the two-string constructor.
     */
    private UserTokenRow() {
        throw new IllegalStateException();
    }

    public UserTokenRow(@NonNull String refreshToken, @NonNull String userName) {
        this.refreshToken = refreshToken;
        this.userName = userName;
    }

    @NonNull
    public String[] getColumnNames() {
        // The order must match toValues: id, token, then user name.
        return new String[]{COLUMN_ID, COLUMN_REFRESH_TOKEN, COLUMN_USERNAME};
    }

    public Object[] toValues(ValueTransformer transformer) {
        // The id is always 1, so every cursor built from this type holds exactly one row with that
        // id.
        return new Object[]{DEFAULT_ID, transformer.transform(refreshToken), transformer.transform(userName)};
    }

    public interface ValueTransformer {
        @Nullable
        String transform(@NonNull String value);
    }
}

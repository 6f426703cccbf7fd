// Stand-in for the app-version service, which can't be had here. It answers a version-compare
// request (a JSON object) with the date until which this app version is supported, as
// {"supportuntil": "dd-MM-yyyy"}, or "" when no end is set. The date comes from version.json
// beside this file; only a test's own call to setSupportUntil changes it. Answers come on the main
// thread, as a network client delivers them.
package com.wirelesscar.service;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionService {

    public interface Callback {
        void onSuccess(String body);

        void onError(String error);
    }

    private static VersionService instance;

    private String supportUntil;

    private VersionService() {
        try {
            supportUntil = RemoteServiceManager.readData("version.json").getString("supportuntil");
        } catch (JSONException e) {
            throw new IllegalStateException("version.json has no supportuntil", e);
        }
    }

    public static synchronized VersionService getInstance() {
        if (instance == null) {
            instance = new VersionService();
        }
        return instance;
    }

    public synchronized void setSupportUntil(String date) {
        supportUntil = date;
    }

    public void send(final String body, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    new JSONObject(body);
                    String answer;
                    synchronized (VersionService.this) {
                        answer = new JSONObject().put("supportuntil", supportUntil).toString();
                    }
                    callback.onSuccess(answer);
                } catch (JSONException e) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
}

package com.wirelesscar.tf2.app.viewmodel;

import com.prireto.jaguar.api.ApiErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vehicle's state as remote commands see it, with the error of the last command if it failed.
 * lock is LOCKED, UNLOCKED, LOCKING or UNLOCKING; alarm is ACTIVE, OFF or RESETTING; climate is
 * OFF, STARTING, ON or STOPPING.
 */
public class VehicleCommandStatus {

    private final JSONObject state;
    private final ApiErrorCode commandError;

    public VehicleCommandStatus(JSONObject state) {
        this(state, null);
    }

    private VehicleCommandStatus(JSONObject state, ApiErrorCode commandError) {
        this.state = state;
        this.commandError = commandError;
    }

    /** The same state with another lock or alarm value. */
    public VehicleCommandStatus with(String key, String value) {
        try {
            return new VehicleCommandStatus(new JSONObject(state.toString()).put(key, value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The same state, after a command that failed with this error. */
    public VehicleCommandStatus withCommandError(ApiErrorCode error) {
        return new VehicleCommandStatus(state, error);
    }

    public ApiErrorCode getCommandError() {
        return commandError;
    }

    public boolean isLocked() {
        return "LOCKED".equals(state.optString("lock"));
    }

    public boolean isUnlocked() {
        return "UNLOCKED".equals(state.optString("lock"));
    }

    public boolean isLocking() {
        return "LOCKING".equals(state.optString("lock"));
    }

    public boolean isUnlocking() {
        return "UNLOCKING".equals(state.optString("lock"));
    }

    public boolean isAlarmActive() {
        return "ACTIVE".equals(state.optString("alarm"));
    }

    public boolean isAlarmResetting() {
        return "RESETTING".equals(state.optString("alarm"));
    }

    public boolean isOnline() {
        return state.optBoolean("online", true);
    }

    public boolean isAsleep() {
        return state.optBoolean("asleep");
    }

    public boolean isServiceModeOn() {
        return state.optBoolean("serviceMode");
    }

    public boolean isEngineRunning() {
        return state.optBoolean("engineRunning");
    }

    public boolean isClimateStarting() {
        return "STARTING".equals(state.optString("climate"));
    }

    public boolean isClimateStopping() {
        return "STOPPING".equals(state.optString("climate"));
    }
}

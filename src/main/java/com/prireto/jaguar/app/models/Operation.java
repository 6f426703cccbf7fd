/*
 * Names one remote-services request by its Type and carries its optional parameters. A caller
 * builds it with the constructor and chains setParameter calls. Presenters then test the type with
 * is or any.
 */
package com.prireto.jaguar.app.models;

import java.util.EnumMap;
import java.util.Map;

/**
 * A request to the remote services and the parameters it was made with.
 */
public class Operation {

    public enum Type {
        LOGIN,
        FIND_USER_BY_LOGIN_NAME,
        REGISTER_MOBILE,
        LOST_PASSWORD,
        GET_USER_VEHICLES,
        GET_MARKETS_LIST,
        GET_VEHICLE_ATTRIBUTES,
        GET_VEHICLE_SUBSCRIPTIONS,
        GET_VEHICLE_SUBSCRIBED_PACKAGES,
        SET_NOTIFICATION_TARGETS,
        GET_VEHICLE_STATUS,
        REMOTE_LOCK,
        REMOTE_UNLOCK,
        ALARM_OFF,
        JOURNEY_LOG,
        SERVICE_MODE,
        TRANSPORT_MODE
    }

    public enum Parameter {
        EMAIL,
        VEHICLE
    }

    private final Type type;
    /**
     * An EnumMap keyed by Parameter: setting a parameter again replaces its value, and
     * getParameter gives null for one never set.
     */
    private final Map<Parameter, Object> parameters = new EnumMap<>(Parameter.class);

    public Operation(Type type) {
        this.type = type;
    }

    public Operation setParameter(Parameter parameter, Object value) {
        parameters.put(parameter, value);
        // Returns this, so several calls chain, as in new
        // Operation(Type.GET_VEHICLE_STATUS).setParameter(Parameter.VEHICLE, vin).
        return this;
    }

    public Type getType() {
        return type;
    }

    public Object getParameter(Parameter parameter) {
        return parameters.get(parameter);
    }

    public boolean is(Type type) {
        return this.type == type;
    }

    /**
     * With no types passed, the loop never runs and the answer is false.
     */
    public boolean any(Type... types) {
        for (Type t : types) {
            if (is(t)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // For example, Operation{LOGIN, {EMAIL=a}}, with the parameters in Parameter order.
        return "Operation{" + type + ", " + parameters + "}";
    }
}

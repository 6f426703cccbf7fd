package com.wirelesscar.tf2.app.events;

/**
 * Posted on the EventBus when the user has chosen a new target temperature.
 */
public class TemperatureSelectedEvent {
}

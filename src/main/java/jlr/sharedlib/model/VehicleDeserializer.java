/*
 * Lets Gson fill Vehicle-typed values: deserialize forwards to parseVehicle, which ignores the
 * given type and context and reads the element as a JaguarVehicle enum constant with a new default
 * Gson.
 */
package jlr.sharedlib.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class VehicleDeserializer implements JsonDeserializer<Vehicle> {
	
	public Vehicle parseVehicle(JsonElement element, Type type,
			JsonDeserializationContext context) {
		return new Gson().fromJson(element, JaguarVehicle.class);
	}
	
	@Override
	public Vehicle deserialize(JsonElement element, Type type,
			JsonDeserializationContext context) {

		return parseVehicle(element, type, context);
	}
}

/*
 * Checks how VehicleAttributes turns its raw fields into service flags, engine type, roof type,
 * window count, driving side and climate capabilities. For the service checks, subscribedTo saves
 * a SubscribedPackage for the same VIN, so those assertions expect a service to count only when
 * both the attribute array and the stored subscription name it. The other tests use an unsaved
 * VehicleAttributes and change one field between assertions, so each assertion depends on the
 * state the lines before it left.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prireto.jaguar.utils.DateUtils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VehicleAttributesTest {

    /**
     * The Robolectric application, used as the context that the subscription row is saved under.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static AvailableService service(String type, String enabled) {
        AvailableService service = new AvailableService();
        service.serviceType = type;
        service.serviceEnabled = enabled;
        return service;
    }

    private static Capabilities capability(String code) {
        Capabilities capability = new Capabilities();
        capability.capability = code;
        return capability;
    }

    /**
     * Saves a subscription row, then returns attributes carrying the same VIN so the lookup can
     * match them. The expiry is formatted thirty days after today, so it is in the future whenever
     * the test runs. Each call saves a further row.
     */
    private VehicleAttributes subscribedTo(String... services) {
        SubscribedPackage subscription = new SubscribedPackage();
        subscription.vin = "VIN-A";
        subscription.expirationDate = DateUtils.formatDate(new LocalDate().plusDays(30).toDate());
        subscription.services = services;
        subscription.setContext(app);
        subscription.save();
        VehicleAttributes attributes = new VehicleAttributes();
        attributes.vin = "VIN-A";
        return attributes;
    }

    @Test
    public void servicesNeedTheAttributeAndTheSubscription() {
        // JL is both subscribed and enabled. SVT is listed as disabled and then enabled, and the
        // assertion expects it to count as enabled. ECC is enabled but not subscribed, so it must
        // report false.
        VehicleAttributes attributes = subscribedTo("JL", "SVT");
        attributes.availableServices = new AvailableService[]{
                service("JL", "true"), service("SVT", "false"), service("SVT", "true"), service("ECC", "true")};
        assertTrue(attributes.isJLEnabled());
        assertTrue(attributes.isSvtEnabled());
        assertFalse(attributes.isEccEnabled());
    }

    @Test
    public void engineTypeFromTheChargingServiceAndFuel() {
        VehicleAttributes attributes = subscribedTo("CP");
        // With no available services the engine type is combustion, even though CP is subscribed.
        // An enabled CP service still gives combustion while fuelType is unset. With a charging
        // service, fuel "Electric" makes the vehicle a BEV and any other fuel makes it a PHEV.
        assertEquals(EngineType.INTERNAL_COMBUSTION_ENGINE, attributes.getEngineType());
        attributes.availableServices = new AvailableService[]{service("CP", "true")};
        assertEquals(EngineType.INTERNAL_COMBUSTION_ENGINE, attributes.getEngineType());
        attributes.fuelType = "Electric";
        assertTrue(attributes.isBev());
        attributes.fuelType = "Petrol";
        assertTrue(attributes.isPHEV());
    }

    @Test
    public void roofWindowsAndName() {
        VehicleAttributes attributes = new VehicleAttributes();
        attributes.vehicleBrand = "Jaguar";
        attributes.vehicleType = "F-TYPE";
        attributes.roofType = "OPENABLE";
        // With modelYear unset, an OPENABLE roof reports null. Once the year is 2017, the F-TYPE
        // reports CABRIOLET and other types, including a null type, report SUNROOF. The vehicle
        // name is the brand and the type joined by one space.
        assertNull(attributes.getRoofType());
        attributes.modelYear = 2017;
        assertEquals("CABRIOLET", attributes.getRoofType());
        attributes.vehicleType = "XE";
        assertEquals("SUNROOF", attributes.getRoofType());
        assertEquals("Jaguar XE", attributes.getVehicleName());
        attributes.vehicleType = null;
        assertEquals("SUNROOF", attributes.getRoofType());

        attributes.vehicleType = "Evoque";
        attributes.roofType = "cabriolet";
        // With 3 doors, a cabriolet roof (given in lower case here) gives 5 windows and a fixed
        // roof gives 3, so the cabriolet case adds two.
        attributes.numberOfDoors = 3;
        assertEquals(5, attributes.getNumberOfWindows());
        attributes.roofType = "FIXED";
        assertEquals(3, attributes.getNumberOfWindows());
    }

    @Test
    public void rightHandDriveFromTheFlagOptionsOrCountry() {
        // Country alone decides only while no capability or flag says otherwise: DEU is left-hand
        // drive and GBR is right-hand drive. A capability array that holds a null code alongside
        // "251SF" is expected to work and turns DEU right-hand. An explicit rightHandDriver string
        // overrides the country in both directions.
        VehicleAttributes attributes = new VehicleAttributes();
        attributes.country = "DEU";
        assertFalse(attributes.isRightHandDriver());
        attributes.country = "GBR";
        assertTrue(attributes.isRightHandDriver());
        attributes.country = "DEU";
        attributes.capabilities = new Capabilities[]{capability(null), capability("251SF")};
        assertTrue(attributes.isRightHandDriver());
        attributes.capabilities = null;
        attributes.rightHandDriver = "false";
        attributes.country = "GBR";
        assertFalse(attributes.isRightHandDriver());
        attributes.rightHandDriver = "true";
        assertTrue(attributes.isRightHandDriver());
    }

    @Test
    public void climateCapabilities() {
        // Without a capabilities array, timed climate is false. "043BJ" enables timed climate but
        // not the FFH toggle, which needs "043BP".
        VehicleAttributes attributes = new VehicleAttributes();
        assertFalse(attributes.isTimedClimate());
        attributes.capabilities = new Capabilities[]{capability("043BJ")};
        assertTrue(attributes.isTimedClimate());
        assertFalse(attributes.isFFHToggleAvailable());
        attributes.capabilities = new Capabilities[]{capability("043BP")};
        assertTrue(attributes.isFFHToggleAvailable());
    }
}

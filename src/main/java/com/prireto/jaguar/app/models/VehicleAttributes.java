/*
 * Carries a vehicle's stored attributes and answers feature questions from them. A service check
 * needs a matching entry in availableServices marked "true" and approval from AccountUtils for
 * this vin, while an option check looks for exact codes in capabilities. getEngineType builds on
 * both kinds of check, and isBev and isPHEV build on getEngineType, so they and everything derived
 * from them also depend on AppConfig.performanceLogLevel. The roof, window and driving-side
 * answers adjust the raw fields, or fall back from them, using the model year, vehicle type,
 * option codes and country.
 */
package com.prireto.jaguar.app.models;

import android.text.TextUtils;

import com.persistence.model.Entity;
import com.prireto.jaguar.AppConfig;
import com.prireto.jaguar.utils.AccountUtils;

import java.util.Arrays;
import java.util.Locale;

public class VehicleAttributes extends Entity {
    /**
     * Used as the window count in the cabriolet case of getNumberOfWindows, and one less than it,
     * 4, is the door threshold there.
     */
    public static final int DEAFULT_NUMBER_OF_DOORS = 5;
    public String vin;
    public String registrationNumber;
    public String carLocatorMapDistance;
    public String nickname;
    public String country;
    public String constructionDate;
    public String deliveryDate;
    public String bodyType;
    public int grossWeight;
    public String subscriptionType;
    public String subscriptionStartDate;
    public String subscriptionStopDate;
    public int numberOfDoors;
    public String roofType;
    public String vehicleType;
    public String vehicleBrand;
    public String rightHandDriver;
    public int modelYear;
    public Capabilities capabilities[];
    public String fuelType;
    public String timePartiallyAccessible;
    public String timeFullyAccessible;
    public String interiorCode;
    public String vehicleTypeCode;
    public String fuelTankVolume;
    public String exteriorCode;
    public String gearboxCode;
    public String engineCode;
    public String tyreDimensionCode;
    public String tyreInflationPressureLightCode;
    public String tyreInflationPressureHeavyCode;
    public AvailableService[] availableServices;

    public boolean isSvtEnabled() {
        return isServiceEnabled("SVT");
    }

    public boolean isJLEnabled() {
        return isServiceEnabled("JL");
    }

    public boolean isEccEnabled() {
        return isServiceEnabled("ECC");
    }

    public String getVehicleName() {
        // Joins brand and type with a space when the brand is present and differs from the type,
        // so brand A with type B gives "A B"; otherwise the brand alone is returned, which may be
        // null.
        return vehicleBrand != null && !vehicleBrand.equals(vehicleType) ? String.format(Locale.US, "%s %s", vehicleBrand, vehicleType) : vehicleBrand;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleTypeCode() {
        return vehicleTypeCode;
    }

    /**
     * Needs all three: an entry with exactly this serviceType, serviceEnabled equal to the
     * lowercase text "true", and AccountUtils approval for this vin. A matching entry that fails a
     * check doesn't end the loop, so a later entry of the same type can still return true; with no
     * entries the result is false.
     */
    public boolean isServiceEnabled(String serviceType) {
        if (availableServices != null) {
            for (AvailableService service : availableServices) {
                if (serviceType.equals(service.serviceType)) {
                    if ("true".equals(service.serviceEnabled)) {
                        if (AccountUtils.isServiceAvailable(this.vin, serviceType)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public EngineType getEngineType() {
        // Unless AppConfig.performanceLogLevel is ON, every vehicle reports a combustion engine.
        // That makes isBev and isPHEV false and leaves isFFHToggleAvailable to depend on the
        // option codes alone.
        if (AppConfig.performanceLogLevel != AppConfig.LogLevel.ON) {
            return EngineType.INTERNAL_COMBUSTION_ENGINE;
        }

        if (!isServiceEnabled("CP")) {
            return EngineType.INTERNAL_COMBUSTION_ENGINE;

        }

        if (fuelType == null) {
            return EngineType.INTERNAL_COMBUSTION_ENGINE;
        }
        // Only an exact, case-sensitive "Electric" gives an electric engine; any other non-null
        // fuel type reaches the hybrid result.
        if ("Electric".compareTo(fuelType) == 0) {
            return EngineType.ELECTRIC_ENGINE;
        }
        return EngineType.HYBRID_ELECTRIC_ENGINE;
    }

    /**
     * Returns the roof type. An openable roof is reported as cabriolet for an F-TYPE and as sunroof otherwise.
     * Vehicles older than model year 2016 have no roof type.
     *
     * @return the roof type
     */
    public String getRoofType() {
        if (modelYear < 2016) {
            return null;
        } else if (roofType != null && roofType.equalsIgnoreCase("OPENABLE")) {
            return "F-TYPE".equalsIgnoreCase(vehicleType) ? "CABRIOLET" : "SUNROOF";
        } else {
            return roofType;
        }
    }

    public void setRoofType(String roofType) {
        this.roofType = roofType;
    }

    /**
     * Check whether the vehicle is an Evoque with a cabriolet roof
     *
     * @return result is cabriolet Evoque or not
     */
    public boolean isCabrioletEvoqueL538() {
        // Reads the raw roofType field, not getRoofType, so neither the model-year cutoff nor the
        // OPENABLE mapping applies here; both comparisons ignore case.
        return roofType != null && roofType.equalsIgnoreCase("CABRIOLET") && vehicleType != null && vehicleType.equalsIgnoreCase("Evoque");
    }

    /**
     * Return the number of windows in the vehicle, same as the number of doors,
     * except for an Evoque Cabriolet with fewer than 4 doors, which always has 5.
     *
     * @return count the number of windows (doors).
     */
    public int getNumberOfWindows() {
        // The threshold is 5 - 1 = 4: such a cabriolet with 2 or 3 doors reports 5 windows, while
        // one with 4 doors reports 4.
        if (isCabrioletEvoqueL538() && numberOfDoors < VehicleAttributes.DEAFULT_NUMBER_OF_DOORS - 1) {
            //Cabriolet 5 doors L538  implementation
            return VehicleAttributes.DEAFULT_NUMBER_OF_DOORS;
        } else {
            return numberOfDoors;
        }
    }

    /**
     * A non-empty rightHandDriver value is read as a boolean. Only an empty or null value falls
     * back to the option codes and the country list.
     */
    public boolean isRightHandDriver() {
        if (TextUtils.isEmpty(rightHandDriver)) {
            boolean has254or251Option = containsAnyOfCapabilities("254SF", "251SF");
            // Either one of the two option codes or a country listed in RIGHT_HAND_COUNTRIES is
            // enough; a null country matches no entry.
            return has254or251Option || Arrays.asList(RIGHT_HAND_COUNTRIES).contains(country);
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" give
        // false.
        return Boolean.parseBoolean(rightHandDriver);
    }

    public boolean isTimedClimate() {

        return containsAnyOfCapabilities("043BP", "043BR", "043BJ");
    }

    public boolean isFFHToggleAvailable() {
        // Needs one of the first two codes checked by isTimedClimate, whose third code does not
        // count here; an electric engine, as getEngineType judges it, also makes this false.
        return containsAnyOfCapabilities("043BP", "043BR") && !isBev();
    }

    public boolean isBev() {
        return EngineType.ELECTRIC_ENGINE == getEngineType();
    }

    public boolean isPHEV() {
        return EngineType.HYBRID_ELECTRIC_ENGINE == getEngineType();
    }

    /**
     * Compares each code exactly and case-sensitively against every capability, skipping entries
     * whose capability text is null. Returns at the first hit, and returns false when capabilities
     * is null or no codes are passed.
     */
    public boolean containsAnyOfCapabilities(String... capabilitiesToCheck) {
        if (capabilities != null) {
            for (Capabilities capability : capabilities) {
                if (capability.capability != null) {
                    for (String capabilityToCheck : capabilitiesToCheck) {
                        if (capabilityToCheck.equals(capability.capability)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Three-letter country codes that isRightHandDriver compares exactly, with case, against the
     * country field; repeated entries do not change that check.
     */
    public static final String[] RIGHT_HAND_COUNTRIES = {
            "AIA",
            "ATG",
            "AUS",
            "BHS",
            "BGD",
            "BRB",
            "BMU",
            "BTN",
            "BWA",
            "VBG",
            "BRN",
            "CYM",
            "CXR",
            "CCK",
            "COK",
            "CYP",
            "DMA",
            "GBR",
            "FLK",
            "FJI",
            "GBR",
            "GRD",
            "GGY",
            "GUY",
            "HKG",
            "IND",
            "IDN",
            "IRL",
            "GBR",
            "IMN",
            "JAM",
            "JPN",
            "JEY",
            "KEN",
            "KIR",
            "LSO",
            "MAC",
            "MWI",
            "MYS",
            "MDV",
            "MLT",
            "MUS",
            "MSR",
            "MOZ",
            "NAM",
            "NRU",
            "NPL",
            "NZL",
            "NIU",
            "NFK",
            "GBR",
            "PAK",
            "PNG",
            "PCN",
            "KNA",
            "LCA",
            "SHN",
            "VCT",
            "WSM",
            "GBR",
            "SYC",
            "SGP",
            "SLB",
            "ZAF",
            "LKA",
            "SUR",
            "SWZ",
            "TZA",
            "THA",
            "TKL",
            "TON",
            "TTO",
            "TCA",
            "TUV",
            "UGA",
            "GBR",
            "VIR",
            "VGB",
            "VIR",
            "GBR",
            "ZMB",
            "ZWE"
    };
}

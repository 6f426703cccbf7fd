/*
 * The kinds of drive a vehicle can have.
 */
package com.prireto.jaguar.app.models;

public enum EngineType {
    INTERNAL_COMBUSTION_ENGINE,
    HYBRID_ELECTRIC_ENGINE,
    ELECTRIC_ENGINE
}

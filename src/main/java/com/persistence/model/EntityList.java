package com.persistence.model;

/**
 * A list of entities as a response delivers it; each subclass names its own array field.
 */
public abstract class EntityList<T extends Entity> {
}

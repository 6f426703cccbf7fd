package com.persistence.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A row of the table that ORMQueryFactory keeps for the subclass: its public, non-static fields
 * are the columns.
 */
public abstract class Entity {

    /** The row's SQLite id once stored or read; 0 while it is new. */
    long rowId;

    private Context context;

    /** Not a property: JSON read into an entity leaves it alone. */
    @JsonIgnore
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inserts the entity, or updates its row when it was stored or read before. setContext must
     * have run first.
     */
    public void save() {
        ORMQueryFactory.from(context, getClass()).save(this);
    }
}

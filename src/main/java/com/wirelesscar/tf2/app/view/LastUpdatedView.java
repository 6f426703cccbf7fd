package com.wirelesscar.tf2.app.view;

import java.util.Date;

/**
 * A screen that shows when the vehicle's status was last updated.
 */
public interface LastUpdatedView {

    /**
     * lastUpdated is null when the status was never loaded.
     */
    void setLastUpdated(boolean lastUpdateInProgress, Date lastUpdated);
}

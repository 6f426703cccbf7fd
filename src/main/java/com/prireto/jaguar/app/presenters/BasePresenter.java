package com.prireto.jaguar.app.presenters;

import android.app.Activity;

import com.google.inject.Inject;
import com.prireto.jaguar.api.ApiErrorCode;
import com.prireto.jaguar.app.models.Operation;

import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

import timber.log.Timber;

/**
 * A screen's presenter: V is the view its activity implements. While the activity is started, it
 * hears the outcome of the VehicleController's operations.
 */
public abstract class BasePresenter<V> {

    @Inject
    protected VehicleController vehicleController;

    @Inject
    private Activity activity;

    private boolean active;

    public Activity getActivity() {
        return activity;
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) activity;
    }

    /**
     * True between the activity's start and stop.
     */
    public boolean isActive() {
        return active;
    }

    public void onStartEvent(@Observes OnStartEvent event) {
        active = true;
        vehicleController.addListener(this);
    }

    public void onStopEvent(@Observes OnStopEvent event) {
        active = false;
        vehicleController.removeListener(this);
    }

    /**
     * Called by the view when it is resumed; a presenter that shows changing state refreshes it
     * here.
     */
    public void onViewResumed() {
    }

    /**
     * An operation succeeded.
     */
    public void handleOperation(Operation operation) {
        onOperationSuccess(operation);
    }

    /**
     * An operation failed with this error.
     */
    public void handleOperationError(Operation operation, ApiErrorCode errorCode) {
        Timber.e("Operation %s failed: %s", operation, errorCode);
    }

    public abstract void onOperationSuccess(Operation operation);

    public abstract void onOperationCancelled(Operation operation);

    public abstract void onOperationProgress(Operation operation, String message);
}

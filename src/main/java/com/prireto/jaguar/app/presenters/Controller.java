package com.prireto.jaguar.app.presenters;

/**
 * The model behind a screen; V is the view it drives while attached.
 */
public abstract class Controller<V> {

    private V view;

    public void attach(V view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    /**
     * null while no view is attached.
     */
    protected V getView() {
        return view;
    }
}

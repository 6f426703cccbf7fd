package com.prireto.jaguar.api;

/**
 * The outcome of the app version check that the screens read: whether the app may be used, and
 * whether the off-boarding screen is to be shown.
 */
public final class VersionCheckLifecycleCallbacks {

    public static boolean canUseApp = true;
    public static boolean offBoardingVisible = false;

    private VersionCheckLifecycleCallbacks() {
    }
}

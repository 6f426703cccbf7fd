/*
 * Lists what a sign-in presenter asks of its screen: loading and alerts, demo mode, expired
 * subscriptions, the forgot-password result, choosing a server environment, and moving on to the
 * main screen.
 */
package com.prireto.jaguar.app.views.interfaces;

import com.prireto.jaguar.app.ServerEnvironment;

import java.util.List;

/**
 * The sign-in screen as its presenter drives it.
 */
public interface LoginView {

    boolean isLoginFinished();

    void setDemoMode(boolean demoMode);

    void showLoginState(boolean animate, boolean skipAnimation);

    void showLoading();

    void hideLoading();

    void showAlert(String title, String message);

    void showAlertBox(String title, String message, boolean finishOnOk);

    void showSubscriptionExpiredAlert(boolean expired, String accountName);

    void showForgotSuccess(String email);

    void showSelectTargetDialog(String title, List<ServerEnvironment> environments, ServerEnvironment currentEnvironment);

    void navigateToMain(boolean shouldStartTour);
}

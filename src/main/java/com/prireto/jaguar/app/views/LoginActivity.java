/*
 * Activity for the login screen: it fades in the logo and form, slides the sign-in or
 * forgot-password form up when one of its fields gains focus, and passes typed credentials and
 * clicks to the injected LoginPresenter. The presenter drives the screen back through the
 * LoginView methods implemented here (loading state, alerts, dialogs, navigation to MainActivity).
 * Three flags are shared across the animation and dialog code: animating, forgotPasswordShown and
 * dialogShowing. measureScreen must run before any layout method, because availableHeight and
 * screenWidth feed every offset computed here.
 */
package com.prireto.jaguar.app.views;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.api.VersionCheckLifecycleCallbacks;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.presenters.BasePresenter;
import com.prireto.jaguar.app.presenters.LoginPresenter;
import com.prireto.jaguar.app.models.LoginEvent;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.interfaces.LoginView;
import com.prireto.jaguar.utils.AccountUtils;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.LoginEditText;
import com.prireto.jaguar.widget.view.listeners.BackListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.wirelesscar.tf2.app.view.activity.TourActivity;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;
import de.greenrobot.event.EventBus;
import timber.log.Timber;

/**
 * One instance per context under RoboGuice; implementing LoginView is what lets the presenter call
 * back into this activity.
 */
@ContextSingleton
public class LoginActivity extends RoboActivity implements LoginView {
    private static final String TAG = LoginActivity.class.getName();
    public static final String EXTRA_ANIMATE = "com.prireto.jaguar.EXTRA_ANIMATE";
    /**
     * Read in onCreate into loginWasFinished; when true, onResume does not call
     * presenter.onViewResumed.
     */
    public static final String EXTRA_LOGIN_WAS_FINISHED = "LOGIN_WAS_FINISHED";
    public static final String EXTRA_SHOW_LOCKED_ACCOUNT = "EXTRA_SHOW_LOCKED_ACCOUNT";
    /**
     * The STATE_* values are compared with preferences.getCompatibilityState() and sent under the
     * "STATE" extra to OffBoardingActivity in navigateToMain.
     */
    public static final String STATE_NOT_RECOMMENDED = "NOT_RECOMMENDED";
    public static final String STATE_NOT_ALLOWED = "NOT_ALLOWED";
    public static final String STATE_NOT_RECOMMENDED_UPDATE_TODAY = "NOT_RECOMMENDED_UPDATE_TODAY";
    public static final String STATE_OK = "OK";

    /**
     * RoboGuice fills these views after setContentView in onCreate, so none of them may be used
     * before that call.
     */
    @InjectView(R.id.login_login_container) RelativeLayout loginContainer;
    @InjectView(R.id.login_video_container) RelativeLayout videoContainer;
    @InjectView(R.id.login_edit_username) LoginEditText usernameEdit;
    @InjectView(R.id.login_edit_password) LoginEditText passwordEdit;
    @InjectView(R.id.login_bt_sign_in) Button signInButton;
    @InjectView(R.id.login_bt_demo) Button demoButton;
    @InjectView(R.id.login_forgot_password) TextView forgotPasswordView;
    @InjectView(R.id.login_logo)
    ImageView logoView;
    @InjectView(R.id.login_video_bg)
    ImageView videoBackground;
    @InjectView(R.id.login_root)
    RelativeLayout rootLayout;
    @InjectView(R.id.login_login_sign_in_cont)
    LinearLayout signInContainer;
    @InjectView(R.id.login_login_container_1)
    RelativeLayout loginContainer1;
    @InjectView(R.id.login_login_container_2)
    RelativeLayout loginContainer2;
    @InjectView(R.id.login_forgot_container_1) RelativeLayout forgotContainer1;
    @InjectView(R.id.login_forgot_container_main) LinearLayout forgotMainContainer;
    @InjectView(R.id.login_forgot_container_success) LinearLayout forgotSuccessContainer;
    @InjectView(R.id.login_email_on_success) TextView emailOnSuccessView;
    @InjectView(R.id.login_password_email)
    LoginEditText emailPasswordInput;

    @InjectView(R.id.login_loading_bar) ProgressBar loadingBar;

    /**
     * Distance the raised form moves up. computeSignInOffset recomputes it on every raise.
     */
    private float signInOffset;

    /**
     * True from a raise until the matching reset animation ends. It blocks a second sign-in raise
     * and back presses, and makes sign-in and onPause lower the form first.
     */
    private boolean animating;

    /**
     * Selects which panel onBackPressed and onPause act on; set by onForgotButtonClicked and
     * cleared by onBackSignInButtonClicked.
     */
    private boolean forgotPasswordShown;

    @Inject
    LoginPresenter presenter;

    private boolean loginWasFinished;

    /**
     * Set by onSignInButtonPressed and exposed through isSignInPending.
     */
    private boolean signInPending;

    @Inject
    IPreferences preferences;

    @Override
    public boolean isLoginFinished() {
        return loginWasFinished;
    }

    @Override
    public void setDemoMode(boolean demoMode) {
        ((JLRApplication)getApplication()).getSettings().setDemoModeActive(demoMode);
    }

    /**
     * Creates an intent that starts this activity without the intro animation
     * @param context the context
     * @param loginFinished whether login was finished
     * @param showLockedAccountDialog whether the locked account dialog should be shown
     * @return the intent
     */
    public static Intent createIntent (@NonNull Context context, boolean loginFinished, boolean showLockedAccountDialog) {
        // EXTRA_ANIMATE is always false in intents built here; the other two extras carry the
        // caller's arguments.
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra(EXTRA_ANIMATE, false);
        i.putExtra (EXTRA_LOGIN_WAS_FINISHED, loginFinished);
        i.putExtra (EXTRA_SHOW_LOCKED_ACCOUNT, showLockedAccountDialog);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Defaults to false when the activity is started without createIntent.
        loginWasFinished = getIntent().getBooleanExtra(EXTRA_LOGIN_WAS_FINISHED, false);

        // Must come before presenter.start so availableHeight and screenWidth are set before any
        // layout method uses them.
        measureScreen();

        presenter.start();

        if ("PRODUnsigned".equalsIgnoreCase("MOCK")) {
            // A long press on the logo asks the presenter to switch the target server.
            logoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    presenter.switchTargetServer();
                    return true;
                }
            });
        }

        // Focus on either sign-in field raises the form; the back listener on the custom edit text
        // lowers it again.
        usernameEdit.setOnFocusChangeListener(signInFocusListener);
        usernameEdit.setOnBackListener(backFromSignInListener);
        passwordEdit.setOnFocusChangeListener(signInFocusListener);
        passwordEdit.setOnEditorActionListener(passwordEditorActionListener);
        passwordEdit.setOnBackListener(backFromSignInListener);

        // The forgot-password email field uses forgotPasswordFocusListener, which raises the forgot
        // container.
        emailPasswordInput.setOnFocusChangeListener(forgotPasswordFocusListener);
        emailPasswordInput.setOnBackListener(backFromForgotListener);
        emailPasswordInput.setOnEditorActionListener(emailEditorActionListener);

        passwordEdit.setTypeface(Typeface.DEFAULT);
        // Masks typed characters while keeping the default typeface set on the line above.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());


        // Dexter allows only one request at a time, so a second request is skipped and logged
        // instead. Grant and deny need no handling here.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                    // Continuing on the rationale callback lets the system location prompt still
                    // appear.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            Timber.e("Dexter permissions request is ongoing! This is memory leak. See https://github.com/Karumi/Dexter/issues/197");
        }

        if ("PRODUnsigned".equalsIgnoreCase("MOCK")) {
            // Long press on the debug view opens the compatibility dialog with the current
            // preferences.
            View view = findViewById(R.id.debug);

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    OffBoardingActivity.showDebugCompatibilityDialog(LoginActivity.this, preferences);

                    return true;
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // After a finished login the presenter is not told about the resume.
        if (!loginWasFinished) {
            presenter.onViewResumed();
        }
    }

    private int availableHeight;

    /**
     * Signin container will rise from a third of available space
     */
    private void computeSignInOffset () {
        // getY includes any translation, so this must run while the container is at rest. Example:
        // availableHeight 1800 and Y 1200 give 1200 - 600 * 0.3 = 1020; moving up by 1020 leaves
        // the top at 180, which is 30% of the gap that was below it.
        signInOffset = signInContainer.getY() - (availableHeight - signInContainer.getY()) * 0.3f;
    }

    private void measureScreen () {
        // Runs once from onCreate; the width drives the horizontal panel slide.
        Display dp = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics ();
        dp.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Height left after subtracting the status bar; all vertical positions here are based on
        // it.
        availableHeight = metrics.heightPixels - getStatusBarHeight();
    }

    private int getStatusBarHeight () {
        // Looks up the platform's status bar dimension by name and stays 0 if the resource does
        // not exist.
        int result = 0;
        int resourceId = getResources ().getIdentifier ("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources ().getDimensionPixelSize (resourceId);
        }
        return result;
    }

    @Override
    public void showLoginState (boolean animate, boolean skipAnimation) {
        int padding;
        // Uses the drawable's intrinsic height because the view may not be measured yet at this
        // point.
        int logoHeight = getResources().getDrawable(R.drawable.logo).getIntrinsicHeight();

        if (animate) {
            logoView.setAlpha(0);
            loginContainer.setAlpha(0);
            loginContainer.setVisibility(View.VISIBLE);

            // Centres the logo vertically: with height 1800 and logo 200, y = 900 - 100 = 800.
            logoView.setY(availableHeight / 2 - logoHeight/2);

            logoView.animate().setDuration(400).setStartDelay(200).alpha(1.f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When skipAnimation is set, the screen goes straight to main after the fade,
                    // with no tour, and closes itself.
                    if (skipAnimation) {
                        navigateToMain(false);
                        finish();
                    } else {
                        runIntroAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            int topFifth = availableHeight / 5;
            // Centres the logo on the top fifth: 1800 / 5 = 360, minus 200 / 2 gives y = 260.
            padding = topFifth - logoHeight/2;

            loginContainer.setAlpha(1);
            videoBackground.setVisibility(View.GONE);

            // Fields become focusable only once the form is in place, so a tap cannot raise a form
            // that is not shown yet; the animated path does the same in runIntroAnimation.
            usernameEdit.setFocusableInTouchMode(true);
            passwordEdit.setFocusableInTouchMode(true);

            logoView.setImageResource(R.drawable.logo);
            logoView.setY(padding);
            logoView.setScaleType(ImageView.ScaleType.CENTER);
            // A scale of 0.8 matches the end state of the intro, which shrinks the logo by 0.2.
            logoView.setScaleX(0.8f);
            logoView.setScaleY(0.8f);
        }
    }

    private void runIntroAnimation () {
        // After 1500 ms the background fades out and the form fades in, both over 800 ms.
        videoBackground.animate().setDuration(800).alpha(0).setStartDelay(1500)
                .setListener(null);
        loginContainer.animate().setDuration(800).setStartDelay(1500).alpha(1)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Same top-fifth target as the non-animated path, but using the measured view
                // height.
                int topFifth = availableHeight / 5;
                int padding = topFifth - logoView.getHeight()/2;

                logoView.setImageResource(R.drawable.logo);
                logoView.animate().setDuration(800).setStartDelay(0)
                        .translationY(padding)
                        .scaleXBy(-0.2f).scaleYBy(-0.2f)
                        .setListener(null).start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ViewPropertyAnimator is reused for this view, and its listener would fire
                // again on later animations, so it is cleared here.
                loginContainer.animate().setListener(null);
                videoBackground.setVisibility(View.GONE);
                usernameEdit.setFocusableInTouchMode(true);
                passwordEdit.setFocusableInTouchMode(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }





    private boolean introStarted = false;

    private int screenWidth;

    /**
     * Duration in milliseconds of every raise and lower animation.
     */
    private int animationDuration = 300;

    private void raiseSignInContainer () {
        // Repeated focus changes between the two sign-in fields must not restart the raise.
        if (animating) {
            return;
        }

        animating = true;
        computeSignInOffset();

        logoView.animate().setDuration(animationDuration).alpha(0.0f).setStartDelay(0).setListener(null);
        // Draws the form above the logo while it moves into the logo's area.
        signInContainer.bringToFront();
        signInContainer.animate().setDuration(animationDuration).setStartDelay(0).translationY(-signInOffset).setListener(null);

    }

    private void resetSignInLayout () {
        // Clears focus so the fields do not stay active while the form moves back down.
        usernameEdit.clearFocus();
        passwordEdit.clearFocus();
        logoView.animate().setDuration(animationDuration).alpha(1.f).setListener(null).setStartDelay(0);
        signInContainer.animate().setDuration(animationDuration).translationY(0).setStartDelay(0)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                logoView.bringToFront();
                // Clearing animating only when the animation ends keeps back presses and new
                // raises blocked during the move.
                animating = false;
                // Removes this listener so later animations of the container do not rerun this
                // callback.
                signInContainer.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The password field's window token works for the whole window, so the keyboard hides
        // whichever field had it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    private void raiseForgotContainer () {
        // Unlike the sign-in raise there is no guard here, so each focus gain restarts the
        // animation.
        animating = true;

        logoView.animate().setDuration(animationDuration).alpha(0.0f).setStartDelay(0).setListener(null);
        forgotContainer1.bringToFront();
        // The offset is based on the sign-in container, so both forms rise by the same distance.
        computeSignInOffset();
        forgotContainer1.animate().setDuration(animationDuration).setStartDelay(0).translationY(-signInOffset).setListener(null);

        // The success panel is placed at the raised position at once, without animation, so it
        // lines up if shown while raised.
        forgotSuccessContainer.setY(-signInOffset);
    }

    private void resetForgotLayout () {
        emailPasswordInput.clearFocus();
        logoView.animate().setDuration(animationDuration).alpha(1.f).setStartDelay(0).setListener(null);

        // A hidden success panel snaps back to 0; a visible one slides back with the form.
        if (forgotSuccessContainer.getVisibility() == View.GONE) {
            forgotSuccessContainer.setY(0);
        } else {
            forgotSuccessContainer.animate().setDuration(animationDuration).setStartDelay(0).translationY(0);
        }

        forgotContainer1.animate().setDuration(animationDuration).setStartDelay(0).translationY(0)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                animating = false;
                logoView.bringToFront();
                signInContainer.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Hides the keyboard opened for the email field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailPasswordInput.getWindowToken(), 0);
    }

    /**
     * Bound to both sign-in fields in onCreate.
     */
    BackListener backFromSignInListener = new BackListener (){
        @Override
        public void onBack() {
            resetSignInLayout();
        }
    };

    /**
     * Only a gain of focus acts here; losing focus is handled by the reset methods.
     */
    View.OnFocusChangeListener signInFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                raiseSignInContainer();
            }
        }
    };

    BackListener backFromForgotListener = new BackListener () {
        @Override
        public void onBack() {
            resetForgotLayout();
        }
    };

    /**
     * Bound to the forgot-password email field in onCreate.
     */
    View.OnFocusChangeListener forgotPasswordFocusListener = new View.OnFocusChangeListener () {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                raiseForgotContainer();
            }
        }
    };

    TextView.OnEditorActionListener passwordEditorActionListener = new TextView.OnEditorActionListener () {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Done lowers the form, hides the keyboard and then submits, unless the button is
            // disabled while a sign-in loads. Returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resetSignInLayout();
                if (signInButton.isClickable()) {
                    onSignInButtonPressed(null);
                }
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Done only lowers the forgot form; the email is submitted through onLostPasswordSubmitted.
     */
    TextView.OnEditorActionListener emailEditorActionListener = new TextView.OnEditorActionListener () {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resetForgotLayout();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * True when dialog is being shown. This is here to prevent multiple dialog appearing at the same time;
     */
    private boolean dialogShowing = false;

    @Override
    public void onBackPressed() {
        // While a form is moving, back is ignored. With the forgot panel shown, back slides back
        // to sign-in instead of closing.
        if (forgotPasswordShown && !animating) {
            onBackSignInButtonClicked(null);
        } else if (!animating) {
            finish();
        }
    }

    public void onForgotButtonClicked (View v) {
        // When the preference flag is true, the forgot-password flow is not opened.
        if (preferences.getFeuFeatureFlag(false)){
            return;
        }

        presenter.onForgotPasswordClicked();
        forgotPasswordShown = true;
        // Resets the panel to its input state with an empty email before it slides in.
        forgotMainContainer.setVisibility(View.VISIBLE);
        forgotSuccessContainer.setVisibility(View.GONE);
        emailPasswordInput.setText("");
        // Horizontal swap over 250 ms: panel 1 moves off to the left by one screen width while
        // panel 2 starts one width to the right and slides to 0.
        loginContainer1.animate().translationX(-screenWidth).setStartDelay(0).setDuration(250).setListener(null);
        loginContainer2.setX(screenWidth);
        loginContainer2.setVisibility(View.VISIBLE);
        loginContainer2.animate().translationX(0).setStartDelay(0).setDuration(250).setListener(null);
    }

    public void onBackSignInButtonClicked (View v) {
        forgotPasswordShown = false;

        // Reverses the swap. Panel 2 stays VISIBLE but sits off-screen to the right.
        loginContainer1.animate().translationX(0).setStartDelay(0).setDuration(250).setListener(null);
        loginContainer2.animate().translationX(screenWidth).setStartDelay(0).setDuration(250).setListener(null);
    }

    @SuppressWarnings("unused")
    public void onCreateAccountClicked(View view) {
        // When the preference flag is true, account creation does nothing.
        if (preferences.getFeuFeatureFlag(false)){
            return;
        }

        // The preferences supply the URL, with a built-in default; ACTION_VIEW lets a browser open
        // it.
        String url = preferences.getCreateAccountUrlAddress("https://portal.example/portal-owner-web/request-account");
        Uri webpage = Uri.parse(url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(webIntent);
    }

    @SuppressWarnings("unused")
    public void onLostPasswordSubmitted (View view) {
        // The email text goes to the presenter as typed; no check is done here.
        presenter.onLostPasswordSubmitted(emailPasswordInput.getText().toString());
    }

    @Override
    public void showForgotSuccess(String email) {
        // Lowers the form first; INVISIBLE keeps the main panel's space so the layout does not
        // jump.
        resetForgotLayout();
        forgotMainContainer.setVisibility(View.INVISIBLE);
        forgotSuccessContainer.setVisibility(View.VISIBLE);
        emailOnSuccessView.setText(email);
    }

    public void onDemoButtonPressed(View view) {
        presenter.loginAsDemo();
    }

    /**
     * Tells whether the user has started the sign in process (whether they succeed or not)
     * @return signInPending
     */
    public boolean isSignInPending() {
        return signInPending;
    }

    public void onSignInButtonPressed(View view) {
        // A raised form is lowered before the request. The view argument is null when this is
        // called from the Done key.
        if (animating) {
            resetSignInLayout();
        }
        signInPending = true;
        // Credentials are read as plain text from both fields and handed to the presenter.
        presenter.login(usernameEdit.getText().toString(), passwordEdit.getText().toString());
    }

    @Override
    public void showAlert (String title, String message) {
        // Plain alert; OK only closes the dialog.
        showAlertBox(title, message, false);
    }

    @Override
    public void showAlertBox(String title, String message, final boolean finishOnOk) {
        // Only one dialog at a time; the flag is cleared only by the OK button because the dialog
        // cannot be cancelled.
        if (dialogShowing) {
            return;
        }

        dialogShowing = true;

        AlertDialog.Builder builder = DialogFactory.createBuilder(LoginActivity.this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialogShowing = false;
                        // With finishOnOk, confirming the alert also closes this activity.
                        if (finishOnOk) {
                            LoginActivity.this.finish();
                        }
                    }
                });

        // A dialog cannot be shown while the activity is finishing, so the case is only logged.
        if (!isFinishing()) {
            builder.show();
        } else {
            Timber.e("Unable to showAlertBox '" + message + "' activity is finishing");
        }
    }

    @Override
    public void showSubscriptionExpiredAlert(final boolean expired, final String accountName) {
        if(dialogShowing) {
            return;
        } else {
            dialogShowing = true;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertBuilder.setTitle(R.string.subscription_expiry_title);


        alertBuilder.setMessage(R.string.subscription_expired_message);

        alertBuilder.setCancelable(false);

        if(expired) {
            alertBuilder.setPositiveButton(R.string.subscription_expired_cta,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogShowing = false;
                            usernameEdit.setText("");
                            passwordEdit.setText("");
                            preferences.logout();
                            // The renewal helper gets the activity through a WeakReference rather
                            // than a strong one.
                            final WeakReference<Context> context = new WeakReference<Context>(LoginActivity.this);
                            AccountUtils.openSubscriptionRenewal(context, preferences, accountName);
                        }
                    });

            alertBuilder.setNegativeButton(R.string.subscription_expiring_continue_cta,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogShowing = false;
                            usernameEdit.setText("");
                            passwordEdit.setText("");
                            preferences.logout();
                        }
                    });
        } else {
            alertBuilder.setPositiveButton(R.string.subscription_expiring_continue_cta,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogShowing = false;
                            usernameEdit.setText("");
                            passwordEdit.setText("");
                            preferences.logout();
                        }
                    });
        }

        if (!isFinishing()) {
            alertBuilder.show();
        }   else {
            Timber.e("Unable to showSubscriptionsExpiredAlertBox activity is finishing");
        }
    }

    @Override
    public void showSelectTargetDialog(String title, final List<ServerEnvironment> environments, final ServerEnvironment currentEnvironment) {

        if (dialogShowing) {
            return;
        }

        dialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

        CharSequence[] names = new CharSequence[environments.size()];

        for (int index = 0; index < environments.size(); index++) {
            names[index] = getString(environments.get(index).getNameResId());
        }

        int checkedItemIndex = currentEnvironment.ordinal();

        // A one-element list holds the current choice, because the anonymous listeners can only
        // capture effectively final variables.
        final List<ServerEnvironment> selectedEnvironments = new ArrayList<>(1);
        selectedEnvironments.add(currentEnvironment);

        builder.setSingleChoiceItems (names, checkedItemIndex,
                new DialogInterface.OnClickListener() {
                    // Tapping a row only records it; nothing changes until OK is pressed.
                    public void onClick(DialogInterface dialog, int index) {
                        selectedEnvironments.clear();
                        selectedEnvironments.add(environments.get(index));
                    }
                }
        );

        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Choosing the local mock asks for host and port, opening a second dialog
                        // after this one closes.
                        if (ServerEnvironment.LOCAL_MOCK == selectedEnvironments.get(0)) {

                            dialogShowing = false;

                            final AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);

                            alert.setTitle("Local MOCK");
                            alert.setMessage("Enter host IP and port (example: 192.168.65.62:9292)");

// Set an EditText view to get user input
                            final EditText input = new EditText(LoginActivity.this);
                            input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            alert.setView(input);

                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String value = input.getText().toString();
                                    ServerEnvironment chosenEnvironment = selectedEnvironments.get(0);
                                    chosenEnvironment.setRequestUri("http://" + value + "/");
                                    chosenEnvironment.setOauthUri("http://" + value + "/");
                                    chosenEnvironment.setRegisterUri("http://" + value + "/");

                                    // The presenter gets both the old and the new environment.
                                    presenter.onTargetServerChanged(currentEnvironment, chosenEnvironment);

                                    if ("PRODUnsigned".equals("MOCK")) {
                                        ((JLRApplication) getApplicationContext()).reinitialize();
                                    }
                                    dialog.cancel();
                                }
                            });

                            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });

                            alert.show();
                        } else {
                            dialogShowing = false;

                            presenter.onTargetServerChanged(currentEnvironment, selectedEnvironments.get(0));

                            if ("PRODUnsigned".equals("MOCK")) {
                                ((JLRApplication) getApplicationContext()).reinitialize();
                            }
                        }
                    }
                }
        );

        // Cancel restores the original environment as the selection.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialogShowing = false;

                        selectedEnvironments.clear();
                        selectedEnvironments.add(currentEnvironment);
                    }
                }
        );

        if (!isFinishing()) {
            builder.show();
        } else {
            Timber.e("Unable to showSelectTargetDialog activity is finishing");
        }
    }

    @Override
    public void navigateToMain(boolean shouldStartTour) {
        // A false flag blocks every navigation out of login.
        if (!VersionCheckLifecycleCallbacks.canUseApp) {
            return;
        }

        if (VersionCheckLifecycleCallbacks.offBoardingVisible) {
            // CLEAR_TOP removes any activities above an existing MainActivity. Main and the
            // optional tour start first, and the off-boarding screen is started last.
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("LOGIN_ACTIVITY_FINISHED", true);
            i.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            if (shouldStartTour) {
                Intent tourIntent = new Intent(this, TourActivity.class);
                startActivity(tourIntent);
            }

            // SINGLE_TOP with REORDER_TO_FRONT brings an existing off-boarding instance forward
            // instead of stacking a new one.
            Intent offBoardingIntent = new Intent(this.getApplicationContext(), OffBoardingActivity.class);
            offBoardingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            offBoardingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            VersionCheckLifecycleCallbacks.canUseApp = true;

            if (preferences.getCompatibilityState().equals(STATE_NOT_RECOMMENDED)) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date endDate = null;

                try {
                    endDate = sdf.parse("21-09-2021");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date startDate = new Date();

                // Milliseconds from now until the parsed end date.
                long difference = endDate.getTime() - startDate.getTime();

                // toDays truncates and one is added. For example, 45.5 days left gives 45 + 1 =
                // 46, which is over 30, so NOT_RECOMMENDED; 10 days gives 11, so UPDATE_TODAY. A
                // past date gives a negative count and also UPDATE_TODAY.
                long days = TimeUnit.MILLISECONDS.toDays(difference) + 1;

                if (days > 30) {
                    offBoardingIntent.putExtra("STATE", STATE_NOT_RECOMMENDED);
                } else {
                    offBoardingIntent.putExtra("STATE", STATE_NOT_RECOMMENDED_UPDATE_TODAY);
                }
            } else if (preferences.getCompatibilityState().equals(STATE_NOT_ALLOWED)) {
                // Clears canUseApp, so any later navigateToMain call returns at its first check.
                VersionCheckLifecycleCallbacks.canUseApp = false;
                offBoardingIntent.putExtra("STATE", STATE_NOT_ALLOWED);
            } else {
                offBoardingIntent.putExtra("STATE", STATE_OK);
            }

            startActivity(offBoardingIntent);
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("LOGIN_ACTIVITY_FINISHED", true);
            startActivity(i);
            if (shouldStartTour) {
                Intent tourIntent = new Intent(this, TourActivity.class);
                startActivity(tourIntent);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // If a form is still raised or moving when the screen pauses, the active one is lowered so
        // the layout is at rest on return.
        if (!isFinishing()) {
            if (animating) {
                if (forgotPasswordShown) {
                    resetForgotLayout();
                } else {
                    resetSignInLayout();
                }
            }
        }
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        // An unclickable button also stops the Done key from submitting, because
        // passwordEditorActionListener checks isClickable.
        signInButton.setClickable(false);
        signInButton.setText(getString(R.string.login_sign_in_loading));
        // Announces the loading state on the default EventBus for any subscribers.
        EventBus.getDefault().post(new LoginEvent(true));
    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.INVISIBLE);
        signInButton.setText(getString(R.string.login_sign_in));
        signInButton.setClickable(true);
        EventBus.getDefault().post(new LoginEvent(false));
    }

    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced with an empty Intent before it is passed on.
        super.startActivityForResult(intent == null ? new Intent() : intent, requestCode);
    }
}

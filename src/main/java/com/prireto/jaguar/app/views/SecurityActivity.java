/*
 * Runs the vehicle security screen. It shows the lock and alarm status, lets the user toggle the
 * lock and reset the alarm, and turns the lock button into an explanation dialog when a command
 * cannot run. A lock tap opens a note panel whose dismiss action asks the controller to toggle the
 * lock, and showRemoteCommandDialog collects input and sends the command. Status comes back
 * through view callbacks such as setLockState, onVehicleLocked and showCommandError. These
 * callbacks share the stored lock and alarm states, the capability flags and the commandPending
 * and lockDisabled flags, and a capability change replays the stored states so the buttons match.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.presenters.Controller;
import com.prireto.jaguar.app.presenters.VehicleController;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.custom.SwipeRefreshLayoutLtChild;
import com.prireto.jaguar.app.views.interfaces.SecurityView;
import com.prireto.jaguar.utils.DateUtils;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.InputDialog;
import com.wirelesscar.service.RemoteServiceManager;
import com.wirelesscar.tf2.app.handlers.ClimateHandler;
import com.wirelesscar.tf2.app.handlers.CommandListener;
import com.wirelesscar.tf2.app.handlers.LifecycleHandler;
import com.wirelesscar.tf2.app.handlers.StatusPoller;
import com.wirelesscar.tf2.app.view.CloseListener;
import com.wirelesscar.tf2.app.view.LastUpdatedView;
import com.wirelesscar.tf2.app.view.RefreshListener;
import com.wirelesscar.tf2.app.view.widget.NotePanel;
import com.wirelesscar.tf2.app.viewmodel.VehicleCapabilities;
import com.wirelesscar.tf2.app.viewmodel.VehicleCommandStatus;
import com.wirelesscar.tf2.core.capabilities.CapabilitiesListener;
import com.wirelesscar.tf2.core.vehicle.listeners.VehicleStateListener;
import com.wirelesscar.tf2.core.vehicle.subscribers.EventSubscriber;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

@ContentView(R.layout.activity_security)
@ContextSingleton
public class SecurityActivity extends NavigationActivity implements SwipeRefreshLayout.OnRefreshListener,
        SecurityView, RefreshListener, CloseListener, LastUpdatedView, VehicleStateListener, CapabilitiesListener {

    /**
     * Intent extra keys. The four flow keys are read in onCreate as boolean extras that default to
     * false when absent.
     */
    public static final String alertExtraKey = "AlertActivity.alert";
    public static final String lockUnlockExtra = "LOCK_UNLOCK";
    public static final String remoteClimateExtra = "REMOTE_CLIMATE_FLOW";
    public static final String remoteSeatFoldExtra = "REMOTE_SEAT_FOLD_FLOW";
    public static final String resetAlarmExtra = "RESET_ALARM_FLOW";
	/**
	 * Keeps the last input dialog so showRemoteCommandDialog does not open a second one while it
	 * is still showing.
	 */
	private AlertDialog alertDialog;
	/**
	 * The handlers are created in onCreate with this activity as context and listener.
	 * statusPoller runs only between onResume and onPause.
	 */
	private StatusPoller statusPoller;
    private CommandListener commandListener;
	private ClimateHandler climateHandler;
    private LifecycleHandler lifecycleHandler;

    @InjectView(R.id.security_button_lock)
    Button lockButton;

    @InjectView(R.id.security_lock_spinner)
    ImageView lockSpinner;
    
    @InjectView(R.id.security_alarm_spinner)
    ImageView alarmSpinner;

    @InjectView(R.id.security_button_reset_alarm)
    Button resetAlarmButton;

    @InjectView(R.id.note_panel)
    NotePanel notePanel;

    @InjectView(R.id.roofTypeLayout)
    LinearLayout roofTypeLayout;

    @InjectView(R.id.swipe_refresher)
    SwipeRefreshLayoutLtChild swipeRefresher;

    @Inject
    JLRAnalytics analytics;

    @Inject
    VehicleController vehicleController;
    private EventSubscriber eventSubscriber;

    /**
     * Copied from the intent extras in onCreate. climateFlowRequested decides whether
     * showDeferredNote shows anything.
     */
    boolean climateFlowRequested = false;
    boolean seatFoldFlowRequested = false;
    private boolean resetAlarmRequested = false;
    /**
     * Becomes true when a final lock state (LOCKED or UNLOCKED) is applied, and false once a
     * command is sent from the input dialog. While it is false, showCommandError ignores statuses
     * unless the vehicle reports locking or unlocking.
     */
    private boolean commandPending = false;

    /**
     * These hold the last values given to setLockState and updateAlarmState, and
     * onCapabilitiesChanged replays them. lockState starts at 0, which is LockStates.LOCKED.
     */
    private int lockState = 0;
    private int alarmState = 0;
    /**
     * Overwritten from VehicleCapabilities in onCapabilitiesChanged. While one of these is false,
     * setLockState and updateAlarmState hide the matching button.
     */
    private boolean remoteLockable = false;
    private boolean remoteUnlockable = false;
    private boolean resetAlarmAvailable = false;
    private boolean roofOpenable = false;
    /**
     * Set by disableLockWithMessage and cleared only when showCommandError finds no blocking
     * condition. While it is true, final lock states do not re-enable the button, so the
     * explanation listener stays attached.
     */
    private boolean lockDisabled = false;

	@Override
	public Controller getController() {
        return getVehicleController();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void showStatusMessage(String title, String message, boolean needAction) {
        // Any running operation is cancelled and the controller is marked as showing a message
        // before the base class displays it.
        getVehicleController().cancelOperation();
        vehicleController.setStatusMessageShown(true);

        super.showStatusMessage(title, message, needAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.security_title);
        analytics.trackEvent(JLRAnalytics.AnalyticsEvent.VEHICLE_SECURITY);

        Intent intent = getIntent();
        intent.getBooleanExtra(SecurityActivity.lockUnlockExtra, false);
        boolean remoteClimate = intent.getBooleanExtra(SecurityActivity.remoteClimateExtra, false);
        boolean remoteSeatFold = intent.getBooleanExtra(SecurityActivity.remoteSeatFoldExtra, false);
        resetAlarmRequested = intent.getBooleanExtra(SecurityActivity.resetAlarmExtra, false);

        // The controller learns which flow opened the screen before any handler is created.
        vehicleController.setRemoteClimateFlow(remoteClimate);
        vehicleController.setResetAlarmFlow(resetAlarmRequested);
        vehicleController.setRemoteSeatFoldFlow(remoteSeatFold);
        climateFlowRequested = remoteClimate;
        seatFoldFlowRequested = remoteSeatFold;

        // The panel starts hidden and appears only through showNotePanel.
        notePanel.hide();

        // init pull to refresh listener
        this.swipeRefresher.setOnRefreshListener(this);
        this.swipeRefresher.setChildScrollView(findViewById(R.id.security_statuses_list));
        
        //Lock button
        lockButton.setOnClickListener(lockClickListener);

        // Alarm reset is sent straight away, with no note panel or input dialog in between.
        resetAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleController.resetAlarm();
            }

        });

        // For the reset-alarm flow, alarm state 1 is applied at once. resetAlarmAvailable is still
        // false at this point, so the else branch hides the button and spinner. They appear only
        // after onCapabilitiesChanged replays alarmState.
        if (resetAlarmRequested) {
            updateAlarmState(1);
        }

        // Each object registered on the EventBus here is unregistered in onDestroy.
        // lifecycleHandler is not passed and is destroyed directly instead. Keep these pairs
        // matched when adding a handler.
        lifecycleHandler = new LifecycleHandler(this, this, preferences);
        eventSubscriber = new EventSubscriber(this);
        EventBus.getDefault().register(eventSubscriber);
        commandListener = new CommandListener(this, this, preferences);
        EventBus.getDefault().register(commandListener);
        climateHandler = new ClimateHandler(this, preferences);
        EventBus.getDefault().register(climateHandler);
        // Registered here, but polling only starts in onResume.
        statusPoller = new StatusPoller(this, this, preferences);
        EventBus.getDefault().register(statusPoller);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(commandListener);
        EventBus.getDefault().unregister(eventSubscriber);
        EventBus.getDefault().unregister(statusPoller);
        EventBus.getDefault().unregister(climateHandler);
        lifecycleHandler.destroy();

        super.onDestroy();
    }

    @Override
    public void showDeferredNote() {
        // Outside the climate flow no note is shown.
        if (climateFlowRequested) {
            // In the climate flow, dismissing the note sends the toggle and shows LOCKING at once,
            // without waiting for a status update.
            this.showNotePanel(IPreferences.NotePanelDoNotRemindMe.RDL, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleController.toggleLock();
                    setLockState(LockStates.LOCKING);
                }
            });
        }
    }

    /**
     * Fills a status row. locking=true picks the active colour, otherwise the inactive one. The
     * icon is tinted with that same colour using MULTIPLY, so the icon and the text always match.
     */
    @Override
    public void setStatusView(int textViewId, int img, int textId, boolean locking) {
        TextView tv = (TextView) findViewById(textViewId);

        int colorId = (locking) ? R.color.security_active : R.color.security_inactive;
        int textColor = getResources().getColor(colorId);
        Drawable stateIcon = getResources().getDrawable(img);
        stateIcon.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        tv.setTextColor(textColor);
        tv.setCompoundDrawablesWithIntrinsicBounds(stateIcon, null, null, null);
        tv.setText(getString(textId));
    }
    
	@Override
	public VehicleController getVehicleController() {
		return vehicleController;
	}

    /**
     * With resetAlarmAvailable true, value 0 shows an enabled black reset button and no spinner,
     * and value 1 greys the button, blocks clicks and spins the alarm spinner. Any other value, or
     * no reset capability, hides both. The value is stored even when nothing is shown, so
     * onCapabilitiesChanged can replay it later.
     */
    @Override
    public void updateAlarmState(int alarmState) {
        this.alarmState = alarmState;
        if (alarmState == 0 && resetAlarmAvailable){
            resetAlarmButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_white));
            resetAlarmButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_black));
            resetAlarmButton.setClickable(true);
            alarmSpinner.clearAnimation();
            alarmSpinner.setVisibility(View.INVISIBLE);
            resetAlarmButton.setVisibility(View.VISIBLE);


        } else if (alarmState == 1 && resetAlarmAvailable){
            resetAlarmButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_gray));
            resetAlarmButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_gray));
            resetAlarmButton.setClickable(false);
            // The spinner is started only when no animation is attached, so repeated calls with 1
            // do not restart the rotation.
            if (alarmSpinner.getAnimation() == null) {
                Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_spinner);
                // rotate the spinner in 16 discrete steps
                rotate.setInterpolator(new Interpolator() {
                    @Override
                    public float getInterpolation(float x) {
                        // Rounds progress down to a multiple of 1/16. For example, x=0.10 gives
                        // floor(1.6)=1, so 0.0625.
                        return (float) (0.0625 * Math.floor(x / 0.0625));
                    }
                });
                alarmSpinner.startAnimation(rotate);
                alarmSpinner.setVisibility(View.VISIBLE);
            }
            resetAlarmButton.setVisibility(View.VISIBLE);
        } else {
            resetAlarmButton.setVisibility(View.INVISIBLE);
            alarmSpinner.clearAnimation();
            alarmSpinner.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Stores the state, then sets the button text, spinner and visibility. LOCKING and UNLOCKING
	 * start the spinner and write an in-progress status row. LOCKED and UNLOCKED stop the spinner,
	 * set commandPending and re-enable the button unless lockDisabled is set. The final states
	 * leave the status row alone; onVehicleLocked and onVehicleUnlocked write it after calling
	 * this method. Any value outside the four constants changes only lockState.
	 */
	@Override
	public void setLockState(int state) {
      lockState = state;
      switch (state) {
	    case LockStates.LOCKING:
	    setLockButtonText(R.string.security_button_lock);
	    setStatusView(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_locking, true);
        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_spinner);
        // rotate the spinner in 16 discrete steps
	    rotate.setInterpolator(new Interpolator() {
		 @Override
		 public float getInterpolation(float x) {
		    return (float) (0.0625 * Math.floor(x/0.0625));
		 }
		});
		lockSpinner.startAnimation(rotate);
		lockSpinner.setVisibility(View.VISIBLE);

		// While locking, visibility follows the lock capability. LOCKED and UNLOCKING use the
		// unlock capability, and UNLOCKED uses lock again.
		lockButton.setVisibility((remoteLockable ? View.VISIBLE : View.INVISIBLE));
	    break;
	    case LockStates.LOCKED:
	    setLockButtonText(R.string.security_button_unlock);
	    lockSpinner.clearAnimation();
	    lockSpinner.setVisibility(View.INVISIBLE);
	    lockButton.setVisibility((remoteUnlockable ? View.VISIBLE : View.INVISIBLE));
        // A final state marks the screen as ready to report command errors in showCommandError.
        commandPending = true;
        // A button disabled by disableLockWithMessage is left as it is, so its explanation dialog
        // still opens on tap.
        if(!lockDisabled)
		  setLockEnabled(true);
	    break;
	    case LockStates.UNLOCKING:
	    setLockButtonText(R.string.security_button_unlock);
		setStatusView(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_unlocking, true);
	    final Animation unlockingRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_spinner);
	    unlockingRotate.setInterpolator(new Interpolator() {
		 @Override
		 public float getInterpolation(float x) {
		    return (float) (0.0625 * Math.floor(x/0.0625));
		 }
		});
		lockSpinner.startAnimation(unlockingRotate);
		lockSpinner.setVisibility(View.VISIBLE);
	    lockButton.setVisibility((remoteUnlockable ? View.VISIBLE : View.INVISIBLE));
	    break;
	    case LockStates.UNLOCKED:
	    setLockButtonText(R.string.security_button_lock);
	    lockSpinner.clearAnimation();
	    lockSpinner.setVisibility(View.INVISIBLE);
	    lockButton.setVisibility((remoteLockable ? View.VISIBLE : View.INVISIBLE));
        commandPending = true;
        if(!lockDisabled)
          setLockEnabled(true);
	    break;
  	  }
    }

    /**
     * Locked or locking shows the RDU note, and unlocking or unlocked shows RDL. The toggle is sent
     * only from the note's dismiss action.
     */
    private View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The RDU default also covers any lockState outside the four constants.
            IPreferences.NotePanelDoNotRemindMe deferredNote = IPreferences.NotePanelDoNotRemindMe.RDU;
            switch (lockState) {
                case LockStates.LOCKED:
                case LockStates.LOCKING:
                    deferredNote = IPreferences.NotePanelDoNotRemindMe.RDU;
                    break;
                case LockStates.UNLOCKING:
                case LockStates.UNLOCKED:
                    deferredNote = IPreferences.NotePanelDoNotRemindMe.RDL;
                    break;
            }
            showNotePanel(deferredNote, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleController.toggleLock();
                }
            });
        }
    };
	
	@Override
    protected void onResume() {
        super.onResume();
        statusPoller.start();
        // refreshOnResume is cleared before the reload, so a single request triggers only one
        // reload.
        if (refreshOnResume) {
            refreshOnResume = false;
            vehicleController.reloadStatus();
        }
        // Climate data is refreshed on every resume, whether or not status was reloaded.
        climateHandler.refresh();
	}

    @Override
    protected void onPause() {
        // Polling stops before the base class pauses, matching the start in onResume.
        statusPoller.stop();
        super.onPause();
    }

    private void updateRoofVisibility() {
          // Dont display the roof type box if the vehicle is not openable
          if (roofOpenable) {
            roofTypeLayout.setVisibility(View.VISIBLE);
          } else {
            roofTypeLayout.setVisibility(View.GONE);
          }

    }
    
    /**
     * Enabling paints the button black and puts lockClickListener back, replacing the dialog
     * listener that disableLockWithMessage installs. Disabling only greys the button and leaves
     * its listener in place.
     */
    private void setLockEnabled(boolean enabled) {
    	lockButton.setEnabled(enabled);
    	if (enabled) {
	         lockButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_white));
	         lockButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_black));
    		lockButton.setOnClickListener(lockClickListener);
            
    	} else {
	         lockButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_gray));
	         lockButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_gray));
    	}
    }

    private void setLockButtonText(int resId) {
    	lockButton.setText(getResources().getString(resId));
    }

    @Override
    public void showRemoteCommandDialog(final Operation.Type type) {
        // A new dialog is built only when none exists or the previous one is closed, so requests
        // made while it is open are ignored.
        if (alertDialog == null || !alertDialog.isShowing()) {
          alertDialog = new InputDialog(this, preferences) {

  					@Override
  					public void onDialogCancelled(DialogInterface dialog) {

  					}

  					@Override
  					public boolean onInputEntered(String input) {
              // Before sending, the button is greyed and commandPending is cleared.
              // showCommandError then ignores statuses until the vehicle reports locking or
              // unlocking or a final lock state is applied.
              SecurityActivity.this.setLockEnabled(false);
              commandPending = false;
				      vehicleController.sendCommand(type, input);
				      return true;
  					}
          }.show();
        }
    }

	/**
	 * Cancelling or dismissing the status message closes the screen.
	 */
	@Override
	public void onCancelled() {
		finish();
	}

	@Override
	public void onDismissed() {
		finish();
	}

    /**
     * The status row is written after setLockState, because the UNLOCKED branch leaves it
     * unchanged.
     */
    @Override
    public void onVehicleUnlocked() {
        setLockState(LockStates.UNLOCKED);
        setStatusView(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_unlocked, false);
    }

    @Override
    public void onVehicleLocked() {
        // Same order as onVehicleUnlocked: apply the state first, then write the locked status
        // row.
        setLockState(LockStates.LOCKED);
        setStatusView(R.id.security_status, R.drawable.vehicle_locked_icon_big, R.string.security_locked, false);
    }

    /**
     * The button stays enabled and is painted grey, and its listener is swapped for one that shows
     * title and message in a dialog with an OK button. lockDisabled stops final lock states from
     * restoring the normal listener.
     */
    private void disableLockWithMessage(final int title, final int message) {
        lockDisabled = true;

        lockButton.setEnabled(true);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = DialogFactory.createBuilder(SecurityActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        });
        lockButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_gray));
        lockButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_gray));
    }

    @Override
    public void showCommandError(VehicleCommandStatus current) {
        int title = R.string.error_disabled_remote_unlocking_title;
        
        // With no command pending, a status that is neither locking nor unlocking is dropped. A
        // locking or unlocking status marks a command as pending and carries on.
        if (!commandPending) {
            if (current.isLocking() || current.isUnlocking()) {
                commandPending = true;
            } else return;
        }
        
        // The title names the blocked action: unlocking by default, and locking when the last
        // state was UNLOCKING or UNLOCKED.
        switch (lockState) {
        case LockStates.UNLOCKING:
        case LockStates.UNLOCKED:
        	title = R.string.error_disabled_remote_locking_title;
        	break;
        }

        // The first matching condition picks the message. For example, an offline vehicle that
        // also has the alarm active shows only the offline message. Only the offline case also
        // cancels the controller's operation.
        if (!current.isOnline()) {
            getVehicleController().cancelOperation();
            disableLockWithMessage(title, R.string.error_disabled_air_plane_mode);
        } else if (current.isAsleep()) {
            // The asleep case uses its own title whatever the lock state.
            disableLockWithMessage(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
        } else if (current.isServiceModeOn()) {
            disableLockWithMessage(title, R.string.error_disabled_service_mode_on);
        } else if (current.isAlarmActive()) {
            disableLockWithMessage(title, R.string.error_disabled_alarm_active);
        } else if (current.isEngineRunning()) {
            // A running engine gets the remote-climate message when RemoteServiceManager reports
            // remote climate active, otherwise the engine-running message.
            int message = RemoteServiceManager.getInstance().isRemoteClimateActive() ? R.string.error_description_remote_climate_start_using : R.string.error_disabled_engine_running;
            disableLockWithMessage(title, message);
        } else if (current.isClimateStarting()) {
            disableLockWithMessage(title, R.string.error_disabled_remote_climate_starting);
        } else if (current.isClimateStopping()) {
            disableLockWithMessage(title, R.string.error_disabled_remote_climate_stopping);
        } else if (current.isUnlocking()) {
            disableLockWithMessage(title, R.string.error_disabled_remote_unlocking_message);
        } else if (current.isLocking()) {
            disableLockWithMessage(title, R.string.error_disabled_remote_locking_message);
        } else {
            lockDisabled = false;
            setLockEnabled(true);
        }
    }

    @Override
    public void onCapabilitiesChanged(VehicleCapabilities feature, boolean remove) {
        // All four flags are overwritten from feature on each call.
        remoteLockable = feature.hasRemoteLock();
        remoteUnlockable = feature.hasRemoteUnlock();
        roofOpenable = feature.isRoofOpenable();
        resetAlarmAvailable = feature.hasResetAlarm();
        updateRoofVisibility();
        // Replays the current states so button visibility follows the new capabilities. Replaying a
        // final lock state also sets commandPending.
        setLockState(lockState);
        updateAlarmState(alarmState);
    }

    /**
     * Shows the given note with the preferences, and dismissAction runs when the note is
     * dismissed.
     */
    public void showNotePanel(IPreferences.NotePanelDoNotRemindMe type, View.OnClickListener dismissAction) {
        notePanel.show(type, preferences, dismissAction);
    }

    @Override
    public void setLastUpdated(boolean lastUpdateInProgress, Date lastUpdated) {
        // The label reads "updating" if either the caller reports an update in progress or the
        // controller is still updating. Otherwise it shows the formatted date.
        boolean isViewAnimating = (lastUpdateInProgress || vehicleController.isUpdating());
        TextView tv = (TextView) findViewById(R.id.security_last_updated);
        tv.setText(isViewAnimating ? getString(R.string.last_updated_updating) : DateUtils.formatLastUpdated(this, lastUpdated));
    }

    @Override
    public void onRefresh() {
        // In demo mode no refresh is requested; the spinner is simply reset.
        if (vehicleController != null && vehicleController.getPreferences().isDemoModeActive()) {
            resetRefresher();
            return;
        }

        // An accepted refresh also refreshes climate data and forces the spinner off after 3000 ms
        // if nothing stopped it sooner. A refused request resets the spinner at once.
        if (vehicleController.requestRefresh(getApplicationContext())) {
            climateHandler.refresh();

            swipeRefresher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!swipeRefresher.isRefreshing()){
                        Timber.i("Finished before this callback");
                    }else {

                        swipeRefresher.setRefreshing(false);
                    }
                }
            }, 3000);
        } else {
            resetRefresher();
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {
        super.onNetworkChanged(isNetworkAvailable);
        // On every network change, climate data is refreshed and any running pull-to-refresh
        // spinner is stopped.
        climateHandler.refresh();
        resetRefresher();
    }

    /**
     * Re-enables pull-to-refresh and stops the spinner only if it is running.
     */
    private void resetRefresher() {
        swipeRefresher.setEnabled(true);
        if (swipeRefresher.isRefreshing()) {
            swipeRefresher.setRefreshing(false);
        }
    }

    /**
     * Codes stored in lockState. Because LOCKED is 0, the field's default value means locked.
     */
    private static class LockStates {
        static final int LOCKED = 0;
        static final int LOCKING = 1;
        static final int UNLOCKING = 2;
        static final int UNLOCKED = 3;
    }
}

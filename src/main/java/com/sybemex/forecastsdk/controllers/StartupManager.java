package com.sybemex.forecastsdk.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Date;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Singleton that drives two chained step machines: the base startup (StartupState) and alert
 * registration (RegistrationState). Each step finishes by calling nextStep/nextRegStep, often from
 * an async callback, so the machines advance only when the previous step reports back.
 */
public class StartupManager {

    private static final String TAG = "StartupMgr";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile StartupManager instance;

    enum StartupState {
        INITIALIZE,
        LOAD,
        INTERNET,
        FETCH_WEATHER,
        COMPLETE,
        /**
         * NUM_CASES is never assigned to state and has no branch in the switches below.
         */
        NUM_CASES
    }
    private StartupState state = StartupState.INITIALIZE;

    enum RegistrationState {
        WAITING_TO_REGISTER,
        GENERATE_FM,
        REGISTER_ALERTS,
        ENABLE_ALERTS,
        FETCH_SUBSCRIPTIONS,
        MERGE_LOCATIONS,
        COMPLETE,
        NUM_CASES
    }
    private RegistrationState regState = RegistrationState.WAITING_TO_REGISTER;

    public StartupManagerDelegate delegate;

    private Context context;
    private Activity activity;
    private Boolean skipAlerts = false;
    private Boolean skipWeatherFetch = false;
    private Timer timer;

    private Boolean startupIsComplete = false;
    private long refreshTime = 2592000; // 30 days in seconds (60 sec * 60 min * 24 hr * 30 days)
    private long fixSubsRefreshTime = 3600; // Minimum seconds between subscription fetches

    private boolean executingStartup = false;

    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null) {
                    instance = new StartupManager();
                }
            }
        }
        return instance;
    }
    public void beginStartup(Activity activity){
        beginStartup(activity, false, false);
    }

    public void beginStartup(Activity activity, Boolean skipAlerts, Boolean skipWeatherFetch) {
        // Re-entry guard: a second call while a run is in progress is ignored. It is reset in
        // presentUI once both machines reach COMPLETE with a delegate set (so without a delegate
        // later calls always return here), when no internet is found, and when registering or
        // enabling alerts fails.
        if(this.executingStartup){
            return;
        }
        this.executingStartup = true;
        // Only the application context is kept; the activity itself is not held.
        this.activity = null;
        this.context = activity.getApplicationContext();
        this.skipAlerts = skipAlerts;
        this.skipWeatherFetch = skipWeatherFetch;

        // Recomputed before running so isStartupComplete reflects the saved states; a later call
        // after completion resumes at COMPLETE and just re-presents the UI.
        this.startupIsComplete = this.state == StartupState.COMPLETE && this.regState == RegistrationState.COMPLETE;
        // Resumes from the current state rather than INITIALIZE, so a call after noInternetFound
        // retries the INTERNET step.
        RegistrationState resumeState = this.regState;
        this.executeBaseStep(this.state);

        // Registration is resumed here only if it had already got past GENERATE_FM before this
        // call and not finished; earlier states are started from checkInternet or
        // beginRegistration instead, and a step they have just run (its callback may come at
        // once) is not run a second time. A finished registration is not run again: the base
        // machine's COMPLETE step above has presented the UI.
        if (resumeState != RegistrationState.WAITING_TO_REGISTER && resumeState != RegistrationState.GENERATE_FM
                && resumeState != RegistrationState.COMPLETE) {
            this.executeRegStep(resumeState);
        }
    }
    public Boolean isStartupComplete(){
        return startupIsComplete;
    }

    /*
     * Base Steps
     */
    //Move to next step without executing that step
    private void moveToBaseNextStep(){
        // The delegate is told the step being left has finished, before the state moves on.
        this.notifyUpdate(this.state);
        switch (this.state) {
            case INITIALIZE:
                this.state = StartupState.LOAD;
                break;
            case LOAD:
                this.state = StartupState.INTERNET;
                break;
            case INTERNET:
                this.state = StartupState.FETCH_WEATHER;
                break;
            case FETCH_WEATHER:
                this.state = StartupState.COMPLETE;
                break;
            case COMPLETE: //Nothing to do, Startup has completed
                break;
        }
    }

    //Move to next Step and execute the step
    private void nextStep(){
        // Order matters: state must advance first so executeBaseStep runs the new step, not the
        // one just finished.
        this.moveToBaseNextStep();
        this.executeBaseStep(this.state);
    }

    @SuppressWarnings("incomplete-switch")
    private void executeBaseStep(StartupState state) {
        switch (state) {
            case INITIALIZE:
                this.initializeManagers(this.context);
                break;
            case LOAD:
                this.loadManagers();
                break;
            case INTERNET:
                this.checkInternet();
                break;
            case FETCH_WEATHER:
                this.fetchWeather();
                break;
            case COMPLETE:
                this.presentUI();
                break;
        }
    }

    @SuppressWarnings("Convert2streamapi")
    private void notifyUpdate(StartupState state){
        //Notify delegate that the step has completed
        switch (state) {
            case INITIALIZE:
                if(this.delegate != null) { this.delegate.initComplete(); }
                break;
            case LOAD:
                if(this.delegate != null) { this.delegate.loadComplete(); }
                break;
            case INTERNET:
                if(this.delegate != null) { this.delegate.checkInternetComplete(); }
                break;
            case FETCH_WEATHER:
                if(this.delegate != null) { this.delegate.weatherFetchComplete(); }
                break;
            case COMPLETE: //Nothing to do, Startup has completed
                break;
        }
    }

    /*
     * Steps for Base Startup
     */

    //Initialize the managers if needed
    private void initializeManagers(Context context) {
        //This doesn't need to do anything at the moment
        this.nextStep();
    }

    //Call load on classes that keep track of changes to their internal object dynamic data
    @SuppressWarnings("Convert2Lambda")
    private void loadManagers() {
        Logger.iLog(StartupManager.TAG, "-- StartupManager: Load Managers", this.context);
        ServerApi.getInstance().load();
        BSDeviceManager.getInstance().load();
        BSActiveLocationManager.getInstance().load();
        BSAlertSubscriptionManager.getInstance().load();

        // Both outcomes advance, so a failed favourites load never stalls startup.
        BSFavLocManager.getInstance().load(new CompletionHandler() {
            @Override
            public void onSuccess() {
                StartupManager.this.nextStep();
            }
            @Override
            public void onFailure(Throwable e) {
                StartupManager.this.nextStep();
            }
        });
    }

    //Check if the Internet is available
    public void checkInternet() {
        if(this.isNetworkAvailable()){
            // nextStep runs synchronously into fetchWeather; if that completes at once, state is
            // already FETCH_WEATHER or COMPLETE when beginRegistration checks it below.
            this.nextStep();
            // Only the first successful check starts registration; a resumed run leaves an
            // in-progress registration alone.
            if (this.regState == RegistrationState.WAITING_TO_REGISTER) {
                this.beginRegistration();
            }
        } else {
            // No step is advanced here; state stays INTERNET and the run ends, so the next
            // beginStartup call retries this check.
            this.executingStartup = false;
            if (this.delegate != null) {
                this.delegate.noInternetFound();
            }
        }
    }

    //If Internet is available, fetch the weather
    @SuppressWarnings("Convert2Lambda")
    private void fetchWeather() {
        // Weather is fetched only when the server API uses velocity and the caller did not ask to
        // skip it.
        if (!ServerApi.getInstance().usingVelocity() || skipWeatherFetch){
            Logger.iLog(StartupManager.TAG, "fetchWeather using velocity = false", this.context);
            this.nextStep();
        } else {
            BSFavLocManager.getInstance().fetchWeatherForLocations(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(StartupManager.TAG, "fetchWeather success", StartupManager.this.context);
                    StartupManager.this.nextStep();
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.iLog(StartupManager.TAG, "fetchWeather failure", StartupManager.this.context);
                    StartupManager.this.nextStep();
                }
            });
        }
    }

    /*
     * Registration Steps
     */

    //Move to next registration step and execute that step
    private void nextRegStep() {
        this.moveToRegistrationNextStep();
        this.executeRegStep(this.regState);
    }

    //Move to next registration step without executing that step
    private void moveToRegistrationNextStep() {
        // Calls the RegistrationState overload because regState is of that type.
        this.notifyUpdate(this.regState);
        switch (this.regState) {
            case WAITING_TO_REGISTER:
                this.regState = RegistrationState.GENERATE_FM;
                break;
            case GENERATE_FM:
                this.regState = RegistrationState.REGISTER_ALERTS;
                break;
            case REGISTER_ALERTS:
                this.regState = RegistrationState.ENABLE_ALERTS;
                break;
            case ENABLE_ALERTS:
                this.regState = RegistrationState.FETCH_SUBSCRIPTIONS;
                break;
            case FETCH_SUBSCRIPTIONS:
                this.regState = RegistrationState.MERGE_LOCATIONS;
                break;
            case MERGE_LOCATIONS:
                this.regState = RegistrationState.COMPLETE;
                break;
            case COMPLETE: //Nothing to do, Registration has completed
                break;
        }
    }

    @SuppressWarnings("incomplete-switch")
    private void executeRegStep(RegistrationState state) {
        switch (state) {
            case WAITING_TO_REGISTER:
                this.beginRegistration();
                break;
            case GENERATE_FM:
                this.generateFM();
                break;
            case REGISTER_ALERTS:
                this.registerForAlerts();
                break;
            case ENABLE_ALERTS:
                this.enableAlerts();
                break;
            case FETCH_SUBSCRIPTIONS:
                this.fetchSubscriptions();
                break;
            case MERGE_LOCATIONS:
                this.mergeLocationsIfNeeded();
                break;
            case COMPLETE:
                this.presentUI();
                break;
        }
    }

    @SuppressWarnings("Convert2streamapi")
    private void notifyUpdate(RegistrationState state){
        /*
         * Notify delegate that the step has completed
         */
        switch (state) {
            case GENERATE_FM:
                if (this.delegate != null) {
                    this.delegate.fmComplete();
                }
                break;
            case REGISTER_ALERTS:
                if (this.delegate != null) {
                    this.delegate.registerComplete();
                }
                break;
            case ENABLE_ALERTS:
                if (this.delegate != null) {
                    this.delegate.enableAlertsComplete();
                }
                break;
            case FETCH_SUBSCRIPTIONS:
                if (this.delegate != null) {
                    this.delegate.fetchSubscriptionsComplete();
                }
                break;
            case MERGE_LOCATIONS:
                if (this.delegate != null) {
                    this.delegate.mergeLocationsComplete();
                }
                break;
            case COMPLETE: //Nothing to do, Registration has completed
                break;
        }
    }

    /*
     * Steps for Registration Startup
     */

    //Start the registration process
    private void beginRegistration() {
        // With alerts off or skipped, regState jumps to COMPLETE and nextRegStep re-executes
        // COMPLETE, which goes straight to presentUI.
        if(!ServerApi.getInstance().usingAlerts() || skipAlerts){
            this.regState = RegistrationState.COMPLETE;
            this.nextRegStep();
            return;
        }

        /*
         * Wait until fetch weather completes before Step 1
         */
        if (this.state == StartupState.FETCH_WEATHER || this.state == StartupState.COMPLETE) {
            this.nextRegStep();
        }
    }

    //Generate the device token
    @SuppressWarnings("Convert2Lambda")
    private void generateFM() {
        ServerApi.getInstance().generateDeviceToken(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(StartupManager.TAG, "-- StartupManager:Generate Token: Success", StartupManager.this.context);
                StartupManager.this.nextRegStep();
            }

            @Override
            public void onFailure(Throwable e) {
                Logger.iLog(StartupManager.TAG, "-- StartupManager:Generate Token: Error", StartupManager.this.context);
                // A failed token generation still advances, so registration continues without it.
                StartupManager.this.nextRegStep();
            }
        });
    }

    //Register for Alerts
    @SuppressWarnings("Convert2Lambda")
    private void registerForAlerts() {
        if(!ServerApi.getInstance().usingAlerts() || skipAlerts){
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Register for Alerts: Skipped", context);
            this.nextRegStep();
            return;
        }

        // Registration is only sent when no subscription id exists yet; otherwise the step is
        // passed through.
        if (!ServerApi.getInstance().hasSubscriptionId()) {
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Register for Alerts", this.context);
            ServerApi.getInstance().register(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(StartupManager.TAG, "-- StartupManager:Register for Alerts: Success", StartupManager.this.context);
                    StartupManager.this.nextRegStep();
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.iLog(StartupManager.TAG, "-- StartupManager:Register for Alerts: Error", StartupManager.this.context);
                    // On failure the machine does not advance and the run ends: regState stays
                    // REGISTER_ALERTS until a later beginStartup runs this step again.
                    StartupManager.this.executingStartup = false;
                    Toast.makeText(StartupManager.this.context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });

        } else {
            this.nextRegStep();
        }
    }

    //Enable Alerts
    @SuppressWarnings("Convert2Lambda")
    private void enableAlerts() {
        if(!ServerApi.getInstance().usingAlerts() || skipAlerts){
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Enable Alerts: Skipped", context);
            this.nextRegStep();
            return;
        }

        // Activation is requested only when alerts are not already active.
        if (!ServerApi.getInstance().isAlertsActive()) {
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Enable Alerts", this.context);
            ServerApi.getInstance().activate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject data) {
                Logger.iLog(StartupManager.TAG, "-- StartupManager:Enable Alerts: Success ", StartupManager.this.context);
                    StartupManager.this.nextRegStep();
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.iLog(StartupManager.TAG, "-- StartupManager:Enable Alerts: Error", StartupManager.this.context);
                    // As with registration, a failed activation ends the run and leaves regState
                    // at ENABLE_ALERTS for a later retry.
                    StartupManager.this.executingStartup = false;
                    Toast.makeText(StartupManager.this.context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });

        } else {
            this.nextRegStep();
        }
    }

    /**
     * Set while a server fetch of subscriptions is in flight, so overlapping calls do not start a
     * second fetch.
     */
    private boolean updatingSubs = false;
    //Fetch Alert Subscriptions
    @SuppressWarnings("Convert2Lambda")
    private void fetchSubscriptions() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Fetch Subscriptions: Skipped", this.context);
            this.nextRegStep();
            return;
        }

        if(this.updatingSubs){ //Only perform if there is not already a fetch in process
            return;
        }
        updatingSubs = true;

        SharedPreferences sharedPref = this.context.getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        // Seconds since the epoch, to match the stored value and fixSubsRefreshTime.
        final long dateInSeconds = new Date().getTime() / 1000;
        // 0 means no successful fetch has been stored yet.
        long lastUpdate = sharedPref.getLong("lastUpdateSubscriptions", 0);

        // The server fetch is skipped only when local subscriptions exist and the last fetch was
        // within fixSubsRefreshTime. With 3600 s, a fetch stored at 10000 is reused up to 13600.
        // Math.abs also treats a stored time up to an hour in the future as recent.
        if (BSAlertSubscriptionManager.getInstance().countSubscriptions() != 0 && lastUpdate != 0 && Math.abs(dateInSeconds - lastUpdate) <= this.fixSubsRefreshTime) {
            this.updatingSubs = false;
            this.nextRegStep();
            return;
        }

        BSAlertSubscriptionManager.getInstance().loadSubscriptionsFromServer(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(StartupManager.TAG, "-- StartupManager:Fetch Subscriptions: Completed", StartupManager.this.context);
                StartupManager.this.updatingSubs = false;
                // The timestamp is stored only on success, so a failed fetch is retried on the
                // next run.
                editor.putLong("lastUpdateSubscriptions", dateInSeconds);
                editor.commit();
                StartupManager.this.nextRegStep();
            }

            @Override
            public void onFailure(Throwable e) {
                Logger.iLog(StartupManager.TAG, "-- StartupManager:Fetch Subscriptions: Error", StartupManager.this.context);
                StartupManager.this.updatingSubs = false;
                StartupManager.this.nextRegStep();
            }
        });
    }

    private void updateSubscriptions() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Update Subscriptions: Skipped", this.context);
            this.nextRegStep();
            return;
        }
        this.nextRegStep();
    }

    //Merge Server Locations and Subscriptions if there has been a mismatch in the count
    @SuppressWarnings("Convert2Lambda")
    private void mergeLocationsIfNeeded() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Fetch Subscriptions: Skipped", this.context);
            this.nextRegStep();
            return;
        }
        if (BSFavLocManager.getInstance().hasLocationCountMismatch()) {
            Logger.iLog(StartupManager.TAG, "-- StartupManager:Detected Mismatch in saved location count.", this.context);
            BSFavLocManager.getInstance().mergeLocationsFromServer(context, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(StartupManager.TAG, "-- StartupManager:Merge Locations: Completed", StartupManager.this.context);
                    // After a merge the base machine is rewound to INTERNET so nextStep moves to
                    // FETCH_WEATHER and fetches weather for the merged locations before
                    // registration completes.
                    StartupManager.this.state = StartupState.INTERNET;
                    StartupManager.this.nextStep();
                    StartupManager.this.nextRegStep();
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.iLog(StartupManager.TAG, "-- StartupManager:Merge Locations: Error", StartupManager.this.context);
                    // A failed merge still finishes registration, keeping the existing local
                    // locations.
                    StartupManager.this.nextRegStep();
                }
            });
        } else {
            this.nextRegStep();
        }
    }

    //Complete Startup Process and begin to present UI
    private void presentUI() {
        Logger.iLog(StartupManager.TAG, "presentUI", this.context);
        // The UI is presented only when both machines are COMPLETE; whichever finishes first
        // reaches here and does nothing, and the later one triggers startupComplete.
        this.startupIsComplete = this.state == StartupState.COMPLETE && this.regState == RegistrationState.COMPLETE;
        if (this.delegate != null && this.startupIsComplete) {
            Logger.iLog(StartupManager.TAG, "presentUI delegate != null", this.context);
            this.delegate.startupComplete();
            this.executingStartup = false;
        }
    }


    /*
     * Private Functions
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as available; this does not test actual reachability.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

}

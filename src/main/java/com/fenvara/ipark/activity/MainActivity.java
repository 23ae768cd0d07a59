/*
 * Launcher screen that runs a gated start-up flow before it shows its own layout. startAppFlow
 * checks splash, permissions, GPS and the protected-app prompt in turn. At the first unmet gate it
 * leaves the screen, and resumes from onActivityResult, onRequestPermissionsResult or a flag read
 * in onResume. Only when every gate passes does init() set the layout, start services and
 * managers, and possibly rewrite the intent action. onStart reads that action to open the next
 * screen after a short delay. A BLE listener and a broadcast receiver keep the music button's
 * state in sync.
 */
package com.fenvara.ipark.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;

import au.com.zalrano.lib.util.BroadcastHelper;
import au.com.zalrano.lib.util.Utils;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseSocialShareActivity;
import com.fenvara.ipark.enums.App;
import com.fenvara.ipark.fragment.BluetoothStateFragment;
import com.fenvara.ipark.fragment.ErrorDialogFragment;
import com.fenvara.ipark.listener.AppSelectedListener;
import com.fenvara.ipark.model.CarLocation;
import com.fenvara.ipark.service.ForegroundCheckService;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.BluetoothHelper;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.LocationWrapperManager;
import com.fenvara.ipark.util.UtilHelper;
import com.fenvara.ipark.util.ViewHelper;

import timber.log.Timber;

/**
 * MainActivity which launched from apps drawer
 */
public class MainActivity extends BaseSocialShareActivity implements BleManager.IParkDeviceListener {
    @BindView(R.id.btn_music) ImageButton btnMusic;

    /**
     * Delay in ms before onStart launches the screen chosen from the intent action.
     */
    private final int SHOW_NEXT_SCREEN_DELAY = 900;

    // ms the protected application prompt waits before it opens the settings
    private final int GO_TO_SETTINGS_DELAY = 15000;
    /**
     * Posted on mHandler when the protected-app prompt appears, and removed when either prompt
     * button is tapped. The settings page therefore opens by itself only if the user ignores the
     * prompt.
     */
    private final Runnable GO_TO_SETTINGS_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            goToSettings();
        }
    };

    /**
     * Set when the user agrees to turn on GPS. The next onResume, after returning from location
     * settings, reruns the flow instead of the normal resume work.
     */
    private boolean turningOnGps;
    /**
     * Kept so goToSettings can dismiss the prompt when the timer, not a button, triggers it.
     */
    private AlertDialog protectedAppPromptDialog;

    private BluetoothStateFragment mBluetoothStateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startAppFlow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check whether permissions and GPS are turned on
        if (permissionsJustGranted) {
            startAppFlow();
            permissionsJustGranted = false;
        } else if (turningOnGps) {
            startAppFlow();
            turningOnGps = false;
        } else {
            // register listener to update button state
            BleManager.addIParkDeviceListener(this);

            // update button state that might changed in other activities
            setMusicButtonState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister listener
        BleManager.removeIParkDeviceListener(this);
    }

    @Override
    public void finish() {
        // Every close of this screen runs cleanUpAll first, including closes from denied
        // permissions, a cancelled GPS prompt or missing Bluetooth support.
        UtilHelper.cleanUpAll();
        super.finish();
    }

    @Override
    public void onBleStateChanged() {
        // Only Connected and Disconnected refresh the button; other states fall through with no
        // action.
        switch (BleManager.getBluetoothState()) {
            case Connected:
            case Disconnected:
                setMusicButtonState();
        }
    }

    @Override
    public void onHeartBeatSignalReceived() {
        // nothing to do here
    }

    private void setMusicButtonState() {
        // Guards against the button not being bound yet, before the flow has finished.
        if (btnMusic != null) {
            boolean isConnected = BleManager.isConnected();
            btnMusic.setClickable(isConnected);
            btnMusic.setEnabled(isConnected);
            // Clickable and enabled follow the connection state. The music icon is set only when
            // connected and A2DP is supported.
            if (isConnected && IParkApplication.getA2dpSupported()) {
                btnMusic.setImageResource(R.drawable.selector_icon_music);
            }
        }
    }

    private void startAppFlow() {
        // The gates are checked in order and the first unmet one stops the flow. For example, a
        // first run with skip_splash false goes: splash (1002 OK), then the permission request
        // (1003 granted, flag set), then the GPS check on the next onResume.
        if (!IParkApplication.isSplashShown() && !getResources().getBoolean(R.bool.skip_splash)) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivityForResult(intent, 1002);
        } else if (!Utils.isAppPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request code 1003 is handled in onRequestPermissionsResult; a refusal closes the
            // screen.
            Utils.requestAppPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
        } else if (!UtilHelper.isGpsOn(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.turn_on_gps_message);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The flag is set before leaving, so onResume reruns the flow when the user
                    // comes back from location settings.
                    turningOnGps = true;

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.show();
        } else if (!mSharedPrefHelper.isProtectedAppSettingPrompted()) {
            // show protected application prompt dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.protected_application_prompt);

            // One listener serves both buttons. Either choice cancels the pending timer and marks
            // the prompt as shown, so it never appears again.
            DialogInterface.OnClickListener DIALOG_BUTTON_CLICK_LISTENER = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // remove any callback that will jump to settings page
                    mHandler.removeCallbacks(GO_TO_SETTINGS_RUNNABLE);

                    // mark protected app dialog had been shown
                    mSharedPrefHelper.setProtectedAppSettingPrompted(true);

                    dialog.dismiss();

                    switch (which) {
                        // Declining continues straight to the next gate; accepting leaves for
                        // settings, and result 1008 resumes the flow.
                        case Dialog.BUTTON_NEGATIVE: // if user choose no, then start normal flow
                            startAppFlow();
                            break;
                        case Dialog.BUTTON_POSITIVE: // if user choose yes, go to settings page
                            goToSettings();
                            break;
                        default:
                            break;
                    }
                }
            };

            builder.setPositiveButton(R.string.allow, DIALOG_BUTTON_CLICK_LISTENER);
            builder.setNegativeButton(R.string.not_allow, DIALOG_BUTTON_CLICK_LISTENER);

            protectedAppPromptDialog = builder.create();
            protectedAppPromptDialog.show();

            // show dialog for maximum 15 seconds, if nothing touched, go to settings page
            mHandler.postDelayed(GO_TO_SETTINGS_RUNNABLE, GO_TO_SETTINGS_DELAY);
        } else {
            // The China location check runs only while its result is still unset.
            if (!LocationWrapperManager.isInChinaSet()) {
                LocationWrapperManager.getInstance(this);
                LocationWrapperManager.checkLocationInChina();
            }

            // note: add all init things when all permissions are granted
            init();
        }
    }

    /**
     * Reached from the allow button or from the timer. The prompted flag is written here too, so
     * the timer path also stops the prompt from repeating.
     */
    private void goToSettings() {
        // mark this dialog is watched by user before
        mSharedPrefHelper.setProtectedAppSettingPrompted(true);
        if (protectedAppPromptDialog != null && protectedAppPromptDialog.isShowing()) {
            protectedAppPromptDialog.dismiss();
        }

        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // Result 1008 restarts the flow whatever the result code, which now passes the
        // protected-app gate.
        startActivityForResult(intent, 1008);
    }

    /**
     * Initialize the app setup if all necessary things are prepared
     */
    private void init() {
        // The main layout is set only here, so nothing but the gate dialogs is visible until every
        // gate passes.
        setContentView(R.layout.activity_main);

        // start foreground check service if not running
        if (!UtilHelper.isServiceRunning(ForegroundCheckService.class, this)) {
            Intent intent = new Intent(this, ForegroundCheckService.class);
            startService(intent);
        }

        // check whether Bluetooth is supported on the device
        if (!BluetoothHelper.isSupported()) {
            Timber.e("Bluetooth not supported in this device");
            finish();
            return;
        } else if (getIntent() != null && getIntent().hasExtra("reconnected")) {
            // reconnected to the iPark device
            Timber.d("reconnected to iPark device");
        }

        // initialize the Bluetooth manager
        BleManager.getInstance(this);
        CarLocationManager.getInstance(getApplicationContext());

        // request location update if car location is saved
        CarLocation carLocation = mSharedPrefHelper.getCarLocation();
        Timber.d("car location in shared pref: %s", carLocation);
        // Location updates are requested only when a car location is already saved.
        if (carLocation != null) {
            LocationWrapperManager.requestLocationUpdate();
        }

        // add Bluetooth fragment
        mBluetoothStateFragment = BluetoothStateFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mBluetoothStateFragment)
                .commit();


        // register Broadcast Receiver to update music button state
        BroadcastHelper.register(mBroadcastReceiver, new String[]{"a2dp connection state"});

        // check intent action
        if (getIntent() != null) {
            String action = getIntent().getAction();
            // On a launcher start with a saved car location and Bluetooth on, the action becomes
            // "go to my car". When init ran from onCreate, the following onStart then opens
            // ToMyCarActivity.
            if (Intent.ACTION_MAIN.equals(action)) {
                // if car location is saved and Bluetooth enabled, then jump to "Guide Me Now!"
                if (CarLocationManager.isLocationSet() && BluetoothHelper.isEnabled()) {
                    getIntent().setAction("go to my car");
                }
            } else if ("go to my car from notification".equals(action)) {
                // consumed
                setIntent(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregister(mBroadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // check for intent
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null) {
                Class<?> clazz = null;
                if (action.equals("go to my car")) {
                    clazz = ToMyCarActivity.class;
                } else if (action.equals("go to save location")) {
                    clazz = SaveLocationActivity.class;
                }

                if (clazz != null) {
                    // consumed
                    getIntent().setAction(null);

                    final Intent nextIntent = new Intent(MainActivity.this, clazz);
                    // The "unsaved" extra is forwarded only to SaveLocationActivity, and only when
                    // the incoming intent carries it.
                    if (clazz == SaveLocationActivity.class && getIntent().hasExtra("unsaved")) {
                        nextIntent.putExtra("unsaved", getIntent().getBooleanExtra("unsaved", false));
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(nextIntent);
                        }
                    }, SHOW_NEXT_SCREEN_DELAY);
                }
            }
        }
    }

    /**
     * Handle the result of the app permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1003:
                boolean isGranted = true;
                // Check if any required permission has been denied
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            isGranted = false;
                            break;
                        }
                    }
                }

                if (isGranted) {
                    Timber.i("permission granted");

                    // Only a flag is set here; onResume, which follows the permission dialog,
                    // reruns the flow.
                    permissionsJustGranted = true;
                } else {
                    Timber.i("permission denied");

                    // since this screen need permissions granted to function, close it
                    finish();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1002:
                // The splash must return RESULT_OK for the flow to continue; any other result
                // closes the app screen.
                if (resultCode == Activity.RESULT_OK) {
                    startAppFlow();
                } else {
                    finish();
                }
                break;
            case 1007:
                // Request 1007 comes from goToSavedLocation; a successful save leads on to the
                // directions screen.
                if (resultCode == Activity.RESULT_OK) {
                    goToMyCar();
                }
                break;
            case 1008:
                // whatever it's resultCode, continue the flow
                startAppFlow();
                break;
        }
    }

    public void goToMyCar() {
        Intent goToMyCarIntent = new Intent(this, ToMyCarActivity.class);
        startActivity(goToMyCarIntent);
    }

    public void goToSavedLocation() {
        Intent saveLocationIntent = new Intent(this, SaveLocationActivity.class);
        // Marks SaveLocationActivity as opened for a location not yet saved, the same extra
        // onStart forwards.
        saveLocationIntent.putExtra("unsaved", true);
        startActivityForResult(saveLocationIntent, 1007);
    }

    @OnClick(R.id.btn_settings)
    public void onSettingsButtonClicked() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }

    @OnClick(R.id.btn_map)
    public void onMapButtonClicked() {
        // The saved map choice launches only when it resolves to a known App whose package is
        // installed; otherwise the tap does nothing.
        App mapApp = App.getByName(mSharedPrefHelper.getSelectedMap(), this);

        if (mapApp != null && ViewHelper.isAppInstalled(mapApp.getPackageName(this), this)) {
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(mapApp.getPackageName(this));
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_share)
    public void onShareButtonClicked() {
        AlertDialog.Builder builder = ViewHelper.buildAppShareDialogBuilder(R.string.share_ipark, App.SHARE_APPS, this,
                new AppSelectedListener() {
                    @Override
                    public void onAppSelected(App app) {
                        Timber.d("SHARE: onAppSelected(%s)", app);

                        // The text form, with the product link, is used by WhatsApp, Messages and
                        // Twitter. Facebook, QQ and WeChat receive the link itself instead.
                        final String SHARE_TEXT = String.format(getString(R.string.formatter_social_share_app), "http://www.app-site.example/product");

                        // Apps not handled by a case are ignored after selection.
                        switch (app) {
                            case Facebook:
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse("http://www.app-site.example/product"))
                                        .build();
                                ShareDialog.show(MainActivity.this, linkContent);
                                break;
                            case WhatsApp:
                            case Messages:
                                intentShare(app, SHARE_TEXT, null);
                                break;
                            case Twitter:
                                twitterShare(SHARE_TEXT, null);
                                break;
                            case QQ:
                                qqShare(null, "http://www.app-site.example/product", null);
                                break;
                            case WeChatMessage:
                                weChatShareUrl(R.string.app_name, null, "http://www.app-site.example/product", false);
                                break;
                            case WeChatTimeline:
                                weChatShareUrl(R.string.app_name, null, "http://www.app-site.example/product", true);
                                break;
                        }
                    }
                });
        builder.show();
    }

    @OnClick(R.id.btn_music)
    public void onMusicButtonClicked() {
        // Without A2DP support an error dialog is shown instead of the player.
        if (IParkApplication.getA2dpSupported()) {
            Intent musicPlayerIntent = new Intent(MainActivity.this, MusicPlayerActivity.class);
            startActivity(musicPlayerIntent);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            ErrorDialogFragment.newInstance(getString(R.string.not_available), getString(R.string.not_available_desc))
                    .show(fm, "error_dialog_fragment");
        }
    }

    /**
     * Broadcast receiver that receives message from A2DP profile
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "a2dp connection state" action refreshes the music button; null intents and
            // other actions are ignored.
            if (intent != null) {
                String action = intent.getAction();

                if (action != null) {
                    switch (action) {
                        case "a2dp connection state":
                            setMusicButtonState();
                    }
                }
            }
        }
    };
}

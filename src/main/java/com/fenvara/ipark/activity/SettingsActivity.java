/*
 * Shows the settings screen and keeps its controls in step with SharedPrefHelper. onCreate builds
 * the spinner adapters and fixed labels, populate copies stored values into the controls, and each
 * control's listener writes changes back. The map spinner lists only map apps found installed, and
 * arrayChooseMap ties its positions to app names. The forget-device row clears the stored link and
 * car location, then restarts scanning. While the screen is resumed it listens to BleManager and
 * closes itself as soon as a device connects.
 */
package com.fenvara.ipark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseSecondLevelActivity;
import com.fenvara.ipark.enums.App;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.BluetoothHelper;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.SharedPrefHelper;
import com.fenvara.ipark.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SettingsActivity extends BaseSecondLevelActivity implements CompoundButton.OnCheckedChangeListener,
        BleManager.IParkDeviceListener {
    @BindView(R.id.switch_disable_location_notifications)
    SwitchCompat swLocationNotifications;
    @BindView(R.id.switch_disable_alarm_notifications)
    SwitchCompat swAlarmNotifications;
    @BindView(R.id.value_distance_unit)
    AppCompatSpinner spDistanceUnit;
    @BindView(R.id.value_choose_map)
    AppCompatSpinner spChooseMap;
    @BindView(R.id.forget_device_row)
    ViewGroup rowForgetDevice;
    @BindView(R.id.linked)
    TextView tvLinked;
    @BindView(R.id.value_version)
    TextView tvVersion;
    @BindView(R.id.feedback_row)
    ViewGroup rowFeedback;

    /**
     * Names of the installed map apps, in the same order as the map spinner's entries, so a
     * spinner position indexes straight into it; it is empty when none of the listed map apps is
     * installed.
     */
    private String[] arrayChooseMap;
    /**
     * Distance unit labels from the same array resource that the unit spinner's adapter is built
     * from, so positions match one to one.
     */
    private String[] arrayDistanceUnit;
    private SharedPrefHelper mSharedPrefHelper;

    @Override
    protected int getScreenTitleStringId() {
        return R.string.settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mSharedPrefHelper = new SharedPrefHelper(this);

        arrayDistanceUnit = getResources().getStringArray(R.array.distance_unit);

        // Listeners are attached before populate runs, so restoring a stored true value through
        // setChecked fires onCheckedChanged and writes that same value back to preferences.
        swLocationNotifications.setOnCheckedChangeListener(this);
        swAlarmNotifications.setOnCheckedChangeListener(this);

        ArrayAdapter<CharSequence> unitAdapter =
                ArrayAdapter.createFromResource(this, R.array.distance_unit, R.layout.item_spinner);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDistanceUnit.setAdapter(unitAdapter);


        ArrayAdapter<CharSequence> mapAdapter = new ArrayAdapter<>(this, R.layout.item_spinner);
        mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // only offer map apps that are installed on the device
        List<App> list = new ArrayList<>();
        for (App app : App.MAP_APPS) {
            if (ViewHelper.isAppInstalled(app.getPackageName(this), this)) {
                list.add(app);
            }
        }
        // The array and the adapter are filled in one loop from the same list, which keeps the
        // name at index i equal to the spinner entry at position i. For example, if only the
        // second of the MAP_APPS is installed, it becomes index 0 in both.
        arrayChooseMap = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String appName = getString(list.get(i).getAppNameId());
            arrayChooseMap[i] = appName;
            mapAdapter.add(appName);
        }
        spChooseMap.setAdapter(mapAdapter);

        // The linked label doubles as the link flag: an empty stored MAC address leaves it empty,
        // and onForgetDeviceRowClicked checks its text length to decide whether a device is
        // linked.
        tvLinked.setText(TextUtils.isEmpty(mSharedPrefHelper.getMacAddress())
                ? R.string.empty_string
                : R.string.linked);

        // If the package lookup fails, the version label keeps its layout text and the screen
        // still opens.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ViewHelper.setPressedState(rowForgetDevice, rowFeedback);

        populate();
    }

    /**
     * Restores stored choices by matching saved strings against the label arrays. A saved value no
     * longer in its array, such as a map app since uninstalled, finds no match and leaves the
     * spinner at its default first entry.
     */
    private void populate() {

        swLocationNotifications.setChecked(mSharedPrefHelper.isDisableLocationNotifications());
        swAlarmNotifications.setChecked(mSharedPrefHelper.isDisableAlarmNotifications());

        String unit = mSharedPrefHelper.getDistanceUnit();
        if (!TextUtils.isEmpty(unit)) {
            for (int i = 0; i < arrayDistanceUnit.length; i++) {
                if (arrayDistanceUnit[i].equals(unit)) {
                    spDistanceUnit.setSelection(i);
                    break;
                }
            }
        } else {
            spDistanceUnit.setSelection(0);
        }

        String mapName = mSharedPrefHelper.getSelectedMap();
        if (!TextUtils.isEmpty(mapName)) {
            for (int i = 0; i < arrayChooseMap.length; i++) {
                if (arrayChooseMap[i].equals(mapName)) {
                    spChooseMap.setSelection(i);
                    break;
                }
            }
        } else if (arrayChooseMap.length > 0) {
            // With no installed map apps the spinner is empty, so a selection is set only when
            // there is an entry to select.
            spChooseMap.setSelection(0);
        }
    }

    /**
     * Does nothing when no device is linked. While connected it only tells the user to disconnect
     * first; otherwise it asks for confirmation before forgetting.
     */
    @OnClick(R.id.forget_device_row)
    public void onForgetDeviceRowClicked() {
        if (tvLinked.getText().length() > 0) {
            if (BleManager.isConnected()) {
                showDialog(getString(R.string.forget_device),
                        getString(R.string.forget_device_please_disconnect));
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.forget_device_conform)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Forgetting drops the GATT link, clears the stored MAC address,
                                // resets the expiry to 0 and wipes the car location both in
                                // CarLocationManager and in preferences.
                                BleManager.disconnectGatt();
                                tvLinked.setText(R.string.empty_string);
                                mSharedPrefHelper.setMacAddress(null);
                                CarLocationManager.setExpireDate(0L);
                                CarLocationManager.setCarLocation(null);
                                mSharedPrefHelper.setCarLocation(null);

                                // Scanning restarts only when Bluetooth is on, so a new device can
                                // be linked straight away.
                                if (BluetoothHelper.isEnabled()) {
                                    BleManager.startScanningAndShowSearching();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The spinner also reports its initial selection once laid out, so the unit shown by populate
     * is saved, or the first unit when none was stored.
     */
    @OnItemSelected(value = R.id.value_distance_unit)
    public void onDistanceUnitSelected(AppCompatSpinner spinner, int position) {
        Timber.d("distance unit: %s is selected", arrayDistanceUnit[position]);
        mSharedPrefHelper.setDistanceUnit(arrayDistanceUnit[position]);
    }

    /**
     * The position indexes arrayChooseMap, which shares its order with the map adapter; the app's
     * display name, not its package, is what gets stored.
     */
    @OnItemSelected(value = R.id.value_choose_map)
    public void onMapSelected(AppCompatSpinner spinner, int position) {
        Timber.d("selected map: %s", arrayChooseMap[position]);
        mSharedPrefHelper.setSelectedMap(arrayChooseMap[position]);
    }

    @OnClick(R.id.feedback_row)
    public void onFeedbackRowClicked() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Both switches share this listener and are told apart by view id; a switch with any other id
     * is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.switch_disable_location_notifications:
                Timber.d("disable location notifications checked state: %b", checked);
                mSharedPrefHelper.setDisableLocationNotifications(checked);
                break;
            case R.id.switch_disable_alarm_notifications:
                Timber.d("disable alarm notifications checked state: %b", checked);
                mSharedPrefHelper.setDisableAlarmNotifications(checked);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the removal in onPause, so BLE callbacks reach this screen
        // only while it is in the foreground.
        BleManager.addIParkDeviceListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BleManager.removeIParkDeviceListener(this);
    }

    /**
     * Only a change to Connected is acted on: the label shows linked and the screen closes. Other
     * states are ignored.
     */
    @Override
    public void onBleStateChanged() {
        switch (BleManager.getBluetoothState()) {
            case Connected:
                tvLinked.setText(R.string.linked);
                finish();
                break;
        }
    }

    @Override
    public void onHeartBeatSignalReceived() {

    }
}

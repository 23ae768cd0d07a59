package com.fenvara.ipark;

import android.support.v4.content.LocalBroadcastManager;

import au.com.zalrano.lib.util.BroadcastHelper;
import au.com.zalrano.lib.util.SharedPrefUtil;
import au.com.zalrano.lib.util.Utils;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.fenvara.ipark.api.RestAPI;
import com.fenvara.ipark.service.ForegroundCheckService;
import com.fenvara.ipark.util.BleManager;
import com.fenvara.ipark.util.BluetoothHelper;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.GpsManager;
import com.fenvara.ipark.util.LocationWrapperManager;
import com.sjl.util.Foreground;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import timber.log.Timber;

/**
 * Robolectric's application for every test (picked by its name): the app keeps its state in static
 * singletons that live as long as the process, while each test gets a new Application, so the
 * singletons are put back to their first state before the app starts again.
 */
public class TestIParkApplication extends IParkApplication {
    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    private static final Class<?>[] SINGLETONS = {Utils.class, BroadcastHelper.class, SharedPrefUtil.class,
            BluetoothHelper.class, BleManager.class,
            CarLocationManager.class, LocationWrapperManager.class, GpsManager.class, IParkApplication.class,
            ForegroundCheckService.class, RestAPI.class, Foreground.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> singleton : SINGLETONS) {
                for (Field field : singleton.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // A Runnable held in a static field is code, not state, and is kept.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && field.getType() != Runnable.class) {
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        Object zero = type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                                : type == long.class ? (Object) 0L : type == float.class ? (Object) 0f : null;
                        field.set(null, zero);
                    }
                }
            }
            set(LocalBroadcastManager.class, "mInstance", null);
            set(Glide.class, "glide", null);
            set(BleManager.class, "hardwareVersion", -1);
            set(LocationWrapperManager.class, "inChina", true);
            // ButterKnife ignores clicks until the click before has run its posted re-enable,
            // which a test that fails inside a click never lets happen.
            set(DebouncingOnClickListener.class, "enabled", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Timber.uprootAll();
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_HANDLER);
        super.onCreate();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

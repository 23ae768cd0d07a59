/*
 * Registers, unregisters and sends broadcasts through one shared instance that holds a Context;
 * each static method forwards to a private counterpart. getInstance must be called before any
 * static method, since they all dereference instance. When the local flag is true, the in-process
 * LocalBroadcastManager is used; when it is false, the Context's system-wide registration is used.
 * Sending always goes through LocalBroadcastManager.
 */
package au.com.zalrano.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastHelper {
    private static BroadcastHelper instance;
    private Context mContext;

    /**
     * The first context passed is kept for the life of the process and later calls ignore their
     * argument, so an Activity passed here stays referenced.
     */
    public static BroadcastHelper getInstance(Context context){
        if(instance == null){
            instance = new BroadcastHelper(context);
        }
        return instance;
    }

    private BroadcastHelper(Context context){
        mContext = context;
    }

    /**
     * Every action is added to one filter, so the receiver fires for any of them. A null array
     * gives a filter with no actions.
     */
    public static void register(BroadcastReceiver broadcastReceiver, boolean local, String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }
        instance._register(broadcastReceiver, local, intentFilter);
    }
    public static void register(BroadcastReceiver broadcastReceiver, String... actions) {
        register(broadcastReceiver, true, actions);
    }

    /**
     * Needs the same local value that was used to register, because the two registries are
     * separate.
     */
    public static void unregister(BroadcastReceiver broadcastReceiver, boolean local) {
        instance._unregister(broadcastReceiver, local);

    }

    public static void unregister(BroadcastReceiver broadcastReceiver) {
        unregister(broadcastReceiver, true);
    }

    public static void sendBroadcast(Intent intent) {
        instance._sendBroadcast(intent);
    }

    public static void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        instance._sendBroadcast(intent);
    }

    /**
     * Only builds the filter; nothing is registered.
     */
    public static IntentFilter createIntentFilter(String... actions) {
        return instance._createIntentFilter(actions);
    }

    private void _register(BroadcastReceiver broadcastReceiver, boolean local, IntentFilter intentFilter) {
        if (local) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
        } else {
            mContext.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void _unregister(BroadcastReceiver broadcastReceiver, boolean local) {
        if (local) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        } else {
            mContext.unregisterReceiver(broadcastReceiver);
        }
    }

    private void _sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private IntentFilter _createIntentFilter(String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }
        return intentFilter;
    }

}

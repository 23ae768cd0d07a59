/*
 * Callback interface through which a chosen App value is passed to its listener.
 */
package com.fenvara.ipark.listener;

import com.fenvara.ipark.enums.App;

public interface AppSelectedListener {
    void onAppSelected(App app);
}

/*
 * Callback interface through which a chosen PhotoOption is passed to its listener.
 */
package com.fenvara.ipark.listener;

import com.fenvara.ipark.enums.PhotoOption;

public interface PhotoOptionSelectedListener {
    void onPhotoOptionSelected(PhotoOption option);
}

/*
 * Shows a single image full screen with gesture zoom and closes on a single tap. The image URI
 * arrives as a Parcelable intent extra under "image uri" and is loaded into the gesture view with
 * Glide. If the extra is missing, the activity finishes straight away.
 */
package com.fenvara.ipark.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import butterknife.BindView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseActivity;
import com.fenvara.ipark.util.ViewHelper;

import timber.log.Timber;

public class ImagePreviewActivity extends BaseActivity {
    @BindView(R.id.preview_image) GestureImageView gestureImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        // Full-screen mode is applied to the decor view before the image loads.
        ViewHelper.showFullScreen(getWindow().getDecorView());
        // get uri from intent
        if (getIntent() != null && getIntent().hasExtra("image uri")) {
            Uri imageUri = getIntent().getParcelableExtra("image uri");
            Glide.with(this).load(imageUri).into(gestureImageView);
        } else {
            Timber.w("Image URI is not passed. close it");
            finish();
        }

        // tap to close
        gestureImageView.getController().setOnGesturesListener(new GestureController.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                finish();
                // Returning true marks the tap as consumed.
                return true;
            }
        });
    }
}

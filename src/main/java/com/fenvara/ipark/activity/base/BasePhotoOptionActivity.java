/*
 * Lets a screen attach one photo, from the camera or the gallery, then label it with a level or
 * area and show it as a preview. onPhotoOptionClicked first checks the two storage permissions. If
 * any is missing, it requests them; onRequestPermissionsResult then sets permissionsJustGranted,
 * and the next onResume consumes the flag by reopening the choice dialog. Camera and gallery
 * results return through onActivityResult, which opens a non-cancelable level picker; its answer
 * reaches onLevelAreaPicked and becomes watermark text for the preview. mImageUri is the shared
 * state: set by the camera file, the gallery result or the watermarked copy, cleared by Clear, and
 * stored through CarLocationManager when the subclass asks.
 */
package com.fenvara.ipark.activity.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import au.com.zalrano.lib.util.Utils;

import butterknife.BindView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.PhotoOption;
import com.fenvara.ipark.fragment.LevelAreaPickerFragmentDialog;
import com.fenvara.ipark.listener.PhotoOptionSelectedListener;
import com.fenvara.ipark.service.ForegroundCheckService;
import com.fenvara.ipark.util.CarLocationManager;
import com.fenvara.ipark.util.UtilHelper;
import com.fenvara.ipark.util.ViewHelper;
import com.fenvara.ipark.util.transform.WatermarkTransformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class BasePhotoOptionActivity extends BaseSecondLevelActivity implements LevelAreaPickerFragmentDialog.LevelAreaPickedListener {

    @BindView(R.id.map_container)
    protected View mapContainer;

    @BindView(R.id.preview)
    ImageView ivPreview;

    protected Uri mImageUri;

    /**
     * True while the camera or gallery app is in front; onPause and onResume use it to toggle
     * ForegroundCheckService's ignore flag.
     */
    private boolean mTakingPhoto;

    public void onPhotoOptionClicked() {
        // The two permissions are checked separately so only the missing ones are requested; for
        // example, with read granted and write missing, only WRITE_EXTERNAL_STORAGE is requested.
        boolean isReadExtPermissionGranted = Utils.isAppPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean isWriteExtPermissionGranted = Utils.isAppPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissionsNotGranted = new ArrayList<>();
        if (!isReadExtPermissionGranted) {
            permissionsNotGranted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!isWriteExtPermissionGranted) {
            permissionsNotGranted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionsNotGranted.isEmpty()) {
            String[] permissions = permissionsNotGranted.toArray(new String[0]);
            // Request code 1003 pairs this request with its case in onRequestPermissionsResult.
            // The dialog is not opened in this call; it opens from onResume once the grant
            // arrives.
            Utils.requestAppPermission(BasePhotoOptionActivity.this, permissions, 1003);
        } else {
            // Passed to the dialog builder to say whether a photo is already attached.
            boolean hasImage = mImageUri != null;
            AlertDialog.Builder builder = ViewHelper.buildTakePhotoDialogBuilder(BasePhotoOptionActivity.this, hasImage, new PhotoOptionSelectedListener() {
                @Override
                public void onPhotoOptionSelected(PhotoOption photoOption) {
                    switch (photoOption) {
                        case Camera:
                            Timber.d("camera option selected");
                            Intent takePictureIntent;
                            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    photoFile = UtilHelper.createImageFile();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    // no file for the photo, so the camera is not opened
                                    break;
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // The camera writes straight to this content URI, so the 1005
                                    // result reads no data and uses mImageUri as it stands.
                                    mImageUri = FileProvider.getUriForFile(getApplicationContext(), "com.fenvara.ipark.provider", photoFile);
                                    Timber.d("URI: %s", mImageUri);
                                }
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                                startActivityForResult(takePictureIntent, 1005);
                                // Set after launching, so the onPause that follows raises the
                                // ignore flag.
                                mTakingPhoto = true;
                            }
                            break;
                        case Library:
                            Timber.d("library option selected");
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, 1006);
                            mTakingPhoto = true;
                            break;
                        case Clear:
                            // All three setters are called so that a bitmap, a resource or a
                            // drawable left in the view is cleared; the null mImageUri then makes
                            // the next dialog treat the screen as having no photo.
                            ivPreview.setImageBitmap(null);
                            ivPreview.setImageResource(0);
                            ivPreview.setImageDrawable(null);
                            mImageUri = null;
                            hidePreview();
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTakingPhoto) {
            // Back from the camera or gallery, the ignore flag raised in onPause is lowered again.
            ForegroundCheckService.setIgnoreShowMainScreen(false);
            mTakingPhoto = false;
        }
        // The flag is reset before reopening the options, so a grant triggers the dialog once.
        if (permissionsJustGranted) {
            permissionsJustGranted = false;
            onPhotoOptionClicked();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTakingPhoto) {
            ForegroundCheckService.setIgnoreShowMainScreen(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1003: {
                // An empty result array leaves the flag unset, and so does any single denial; for
                // example, [GRANTED, DENIED] gives false.
                if (grantResults.length > 0) {
                    boolean permissionsGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            permissionsGranted = false;
                            break;
                        }
                    }
                    if (permissionsGranted) {
                        permissionsJustGranted = true;
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1005:
                // Cancelled or failed captures show nothing.
                if (resultCode == RESULT_OK) {
                    Timber.d("image returned from camera");
                    onPhotoSelected();
                }
                break;
            case 1006:
                if (resultCode == RESULT_OK) {
                    Timber.d("image returned from library");
                    // The gallery returns the chosen image's URI in the result intent, replacing
                    // any earlier one.
                    mImageUri = data.getData();
                    onPhotoSelected();
                }
                break;
        }
    }

    private void onPhotoSelected() {
        LevelAreaPickerFragmentDialog dialogFragment =
                LevelAreaPickerFragmentDialog.newInstance(getString(R.string.ground_level));
        // Not cancelable, so the user must choose a level before the preview appears.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "level_picker");
    }

    @Override
    public void onLevelAreaPicked(String levelAreaPickerText) {
        Timber.d("onLevelAreaPicked(level %s)", levelAreaPickerText);
        showPreview(levelAreaPickerText);
    }

    private void showPreview(String watermark) {
        // Without a URI nothing changes, including which of the two views is visible.
        if (mImageUri != null) {
            DrawableRequestBuilder requestBuilder = Glide.with(this)
                    .load(mImageUri)
                    .listener(new RequestListener<Uri, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                            e.printStackTrace();
                            // Returning false lets Glide carry on with its normal failure
                            // handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            ivPreview.setImageDrawable(resource);
                            // Returning false also lets Glide set the resource on the target
                            // itself.
                            return false;
                        }
                    });
            if (!TextUtils.isEmpty(watermark)) {
                requestBuilder = requestBuilder.bitmapTransform(new WatermarkTransformation(this, watermark, new WatermarkTransformation.WatermarkAddedListener() {
                    @Override
                    public void onWatermarkAdded(File imageCreated) {
                        // The watermarked file replaces the source URI, so a save stores the
                        // labelled copy rather than the original.
                        mImageUri = FileProvider.getUriForFile(BasePhotoOptionActivity.this, "com.fenvara.ipark.provider", imageCreated);
                        Timber.d("URI: %s", mImageUri);
                        if (isSaveOnPreviewDisplayed()) {
                            saveImage();
                        }
                    }
                }));
                // SOURCE caching keeps the original image on disk, not the transformed result.
                requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            } else if (isSaveOnPreviewDisplayed()) {
                // Without a watermark, the source image is saved straight away, before it has even
                // loaded.
                saveImage();
            }
            requestBuilder.into(ivPreview);
            // The preview takes the place of the subclass's placeholder view; hidePreview reverses
            // the swap.
            getImageReplaceView().setVisibility(View.INVISIBLE);
            ivPreview.setVisibility(View.VISIBLE);
            postShowPreview();
        }
    }

    /**
     * Hook run after each preview is set up, while the image may still be loading.
     */
    protected void postShowPreview() {
        // override
    }

    /**
     * Tells showPreview whether displaying a preview should also store the image through
     * CarLocationManager.
     */
    protected abstract boolean isSaveOnPreviewDisplayed();

    private void saveImage() {
        CarLocationManager.setImageUri(mImageUri);
        CarLocationManager.save();
    }

    protected void showPreview() {
        // Shows the current image with no watermark, so it is saved at once when the subclass
        // enables saving.
        showPreview(null);
    }

    protected void hidePreview() {
        getImageReplaceView().setVisibility(View.VISIBLE);
        ivPreview.setVisibility(View.INVISIBLE);
    }

    /**
     * View shown in the preview's place when no photo is attached.
     */
    protected abstract View getImageReplaceView();
}

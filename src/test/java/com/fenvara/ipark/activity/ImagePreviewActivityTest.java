/*
 * Checks that the image preview closes at once when it is started without its "image uri" extra.
 * With the extra it stays open until a single tap on the image closes it.
 */
package com.fenvara.ipark.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvara.ipark.AppTestBase;
import com.fenvara.ipark.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImagePreviewActivityTest extends AppTestBase {

    @Test
    public void closesAtOnceWithoutItsImageUri() {
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(app, ImagePreviewActivity.class)).setup().get();

        assertTrue(preview.isFinishing());
    }

    @Test
    public void withItsImageUriItStaysOpenUntilASingleTap() {
        Intent intent = new Intent(app, ImagePreviewActivity.class)
                .putExtra("image uri", Uri.fromFile(new File(app.getCacheDir(), "car.jpg")));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        idle(100);
        assertFalse(preview.isFinishing());

        View image = preview.findViewById(R.id.preview_image);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap. idle(500) then gives any
        // delayed handling of that tap time to run.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500);

        assertTrue(preview.isFinishing());
    }
}

/*
 * Glide bitmap transformation that draws a text label, centred on a copy of the image, over a
 * rounded background box. It writes the result to an image file through UtilHelper and passes that
 * file to a listener before returning the bitmap to Glide. Text size starts from the watermark
 * font dimension and drops in fixed steps until the text plus the side margin fits the image
 * width. The padding and corner radius of the box scale with the measured text height. In dev
 * mode, red and white guide lines mark the centre and the text edges. The public mark method draws
 * the same centred text without a box.
 */
package com.fenvara.ipark.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;
import com.fenvara.ipark.util.UtilHelper;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class WatermarkTransformation extends BitmapTransformation {
    private Context mContext;
    private String mText;
    private WatermarkAddedListener mWatermarkAddedListener;
    /**
     * Pixels subtracted from the text size on each retry in setTextSize.
     */
    private final int TEXT_SIZE_DECREMENT = 5;
    /**
     * Multipliers applied to the measured text height: a 20 px high text gets 8 px top/bottom
     * padding, 12 px side padding and a 170 px corner radius.
     */
    private final float PADDING_TOP_BOTTOM_RATIO = 0.4f;
    private final float PADDING_SIDE_RATIO = 0.6f;
    private final float RADIUS_RATIO = 8.5f;

    public interface WatermarkAddedListener {
        void onWatermarkAdded(File watermarkedImage);
    }

    /**
     * transform calls the listener on each successful file write, so it has to be set.
     */
    public WatermarkTransformation(Context context, String text, WatermarkAddedListener watermarkAddedListener) {
        super(context);
        mContext = context;
        mText = text;
        mWatermarkAddedListener = watermarkAddedListener;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The watermark is drawn at the source's own size, and outWidth and outHeight are not
        // used.
        Bitmap watermarkedBitmap = markWithRoundRect(toTransform, mText);
        try {
            // Each transform writes a new file and reports it. An IOException is only printed, and
            // the bitmap is still returned.
            File imageFile = UtilHelper.createImageFile(watermarkedBitmap);
            Timber.d("water marked image: %s", imageFile.getAbsoluteFile());
            if (imageFile != null) {
                mWatermarkAddedListener.onWatermarkAdded(imageFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return watermarkedBitmap;
    }

    @Override
    public String getId() {
        // Glide includes this id in the cache key of the transformed result, so it carries the text.
        return "watermark" + mText;
    }

    private Bitmap markWithRoundRect(Bitmap src, String textToBeDrawn) {
        // Drawing comes from a mutable ARGB_8888 copy, and only that copy is recycled below, so
        // the bitmap Glide passed in stays usable.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Timber.d("w:%d, h:%d", w, h);

        // Bitmap to be drawn on
        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());

        // canvas on which we will draw a photo
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        // Text and box are drawn after the photo so they sit on top of it.
        drawTextInRoundRect(canvas, textToBeDrawn);

        // free-up memory (for source bitmap only which will be unused
        // from here)
        bitmap.recycle();

        return result;
    }

    private void drawTextInRoundRect(Canvas canvas, String text) {
        // dimensions
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Timber.d("canvas: w:%d, h:%d", w, h);

        // paint
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(mContext, R.color.text_blue));
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);
        paint.setTextAlign(Paint.Align.CENTER);
        // set text size
        float initialTextSizeInPix = mContext.getResources().getDimensionPixelSize(R.dimen.font_watermark_text);
        // Shrinks the paint's text size in place before measuring, so the bounds below match the
        // size actually drawn.
        setTextSize(text, initialTextSizeInPix, w, paint);
        // text bounds
        final Rect TEXT_BOUNDS = new Rect();
        // TEXT_BOUNDS is the tight ink box of the glyphs, and its height, not the font's line
        // height, drives the padding and radius.
        paint.getTextBounds(text, 0, text.length(), TEXT_BOUNDS);
        Timber.d("text bounds: %s", TEXT_BOUNDS);
        final int TEXT_WIDTH = TEXT_BOUNDS.width();
        final int TEXT_HEIGHT = TEXT_BOUNDS.height();
        Timber.d("text width:%d, height: %d", TEXT_WIDTH, TEXT_HEIGHT);

        int centreX = canvas.getWidth() / 2;
        int centreY = canvas.getHeight() / 2;
        Timber.d("X:%d, Y:%d", centreX, centreY);

        // text position
        final int TEXT_X_POS = canvas.getWidth() / 2;
        // With centre alignment, x is the midpoint. The baseline sits half of (descent + ascent)
        // below the centre: height 400, ascent -30 and descent 8 give 200 + 11 = 211, which
        // centres the line box vertically.
        final float DESCENT = paint.descent();
        final float ASCENT = paint.ascent();
        Timber.d("descent(): %f, ascent(): %f", DESCENT, ASCENT);
        // baseline that centres the text vertically
        final int TEXT_Y_POS = (int) ((canvas.getHeight() / 2) - ((DESCENT + ASCENT) / 2));

        Timber.d("TEXT xPos: %d, yPos: %d", TEXT_X_POS, TEXT_Y_POS);

        // padding
        final int PADDING_TOP_BOTTOM = (int) (TEXT_HEIGHT * PADDING_TOP_BOTTOM_RATIO);
        final int PADDING_SIDE = (int) (TEXT_HEIGHT * PADDING_SIDE_RATIO);
        Timber.d("padding - top/bottom: %d, side: %d", PADDING_TOP_BOTTOM, PADDING_SIDE);

        // this is where to draw a round rect as a background of text
        Paint bgPaint = new Paint();
        bgPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_watermark));
        // rectangle that limits the background area of the text to be drawn
        final int TOP = TEXT_Y_POS - (TEXT_HEIGHT + PADDING_TOP_BOTTOM);
        // The box runs from one text height plus padding above the baseline to padding below it,
        // and extends half the text width plus side padding on each side of the centre.
        final int BOTTOM = TEXT_Y_POS + PADDING_TOP_BOTTOM;
        final int LEFT = centreX - ((TEXT_WIDTH / 2) + PADDING_SIDE);
        final int RIGHT = centreX + ((TEXT_WIDTH / 2) + PADDING_SIDE);
        RectF textBackgroundRect = new RectF(LEFT, TOP, RIGHT, BOTTOM);

        // Radius for round rect
        final int RADIUS = (int) (TEXT_HEIGHT * RADIUS_RATIO);
        Timber.d("RADIUS: %d", RADIUS);

        // The background is painted before the text so the text stays visible on top.
        canvas.drawRoundRect(textBackgroundRect, RADIUS, RADIUS, bgPaint);

        // draw text on that round rect canvas
        canvas.drawText(text, TEXT_X_POS, TEXT_Y_POS, paint);

        // draw lines for dev purpose
        if (IParkApplication.isDevMode()) {
            // vertical line
            Paint linePaint = new Paint();
            // Red lines cross at the canvas centre. The white lines below mark the baseline and
            // one text height above it, for checking how the box is placed.
            linePaint.setColor(Color.RED);
            int startX = centreX;
            int startY = 0;
            int stopX = startX;
            int stopY = canvas.getHeight();
            Timber.d("vertical line - start(%d, %d), end(%d, %d)", startX, startY, stopX, stopY);
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);

            // horizontal line
            Paint horizontalLinePaint = new Paint();
            horizontalLinePaint.setColor(Color.RED);
            startX = 0;
            startY = centreY;
            stopX = canvas.getWidth();
            stopY = startY;
            Timber.d("horizontal line - start(%d, %d), end(%d, %d)", startX, startY, stopX, stopY);
            canvas.drawLine(startX, startY, stopX, stopY, horizontalLinePaint);

            // bottom line - text bottom
            Paint textBottomLinePaint = new Paint();
            textBottomLinePaint.setColor(Color.WHITE);
            startX = 0;
            startY = TEXT_Y_POS;
            stopX = canvas.getWidth();
            stopY = startY;
            Timber.d("text bottom line - start(%d, %d), end(%d, %d)", startX, startY, stopX, stopY);
            canvas.drawLine(startX, startY, stopX, stopY, textBottomLinePaint);

            // top line - text top
            Paint textTopLinePaint = new Paint();
            textTopLinePaint.setColor(Color.WHITE);
            startX = 0;
            startY = TEXT_Y_POS - TEXT_HEIGHT;
            stopX = canvas.getWidth();
            stopY = startY;
            Timber.d("text top line - start(%d, %d), end(%d, %d)", startX, startY, stopX, stopY);
            canvas.drawLine(startX, startY, stopX, stopY, textTopLinePaint);
        }
    }

    /**
     * Draws the resized, centred text straight onto a copy of src in the background colour, with
     * no box, and recycles only the copy. The result has src's size.
     */
    public Bitmap mark(Bitmap src, String textToBeDrawn) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Bitmap to be drawn on
        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());

        // canvas on which we will draw a photo
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(mContext, R.color.bg_watermark));
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);
        paint.setTextAlign(Paint.Align.CENTER);

        float initialTextSizeInPix = mContext.getResources().getDimensionPixelSize(R.dimen.font_watermark_text);
        setTextSize(textToBeDrawn, initialTextSizeInPix, w, paint);

        int xPos = (canvas.getWidth() / 2);
        // Same vertical centring formula as in drawTextInRoundRect.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(textToBeDrawn, xPos, yPos, paint);

        // free-up memory (for source bitmap only which will be unused
        // from here)
        bitmap.recycle();

        return result;
    }

    /**
     * Sets the size and measures the text width. While the width plus the side_margin dimension
     * exceeds photoWidth, it recurses with the size lowered by TEXT_SIZE_DECREMENT: width 300,
     * margin 32 and text 290 px wide at size 40 give 322 > 300, so it retries at 35.
     */
    private void setTextSize(String text, float textSize, int photoWidth, Paint paint) {
        paint.setTextSize(textSize);
        float textLengthInPix = paint.measureText(text);
        final float SIDE_MARGIN = mContext.getResources().getDimensionPixelSize(R.dimen.side_margin);
        Timber.d("photo width: %d, text length in pix: %f", photoWidth, textLengthInPix);
        if (photoWidth < textLengthInPix + SIDE_MARGIN) {
            setTextSize(text, textSize - TEXT_SIZE_DECREMENT, photoWidth, paint);
        }
    }


}

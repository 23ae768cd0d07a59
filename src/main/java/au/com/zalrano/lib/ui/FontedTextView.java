/*
 * Text view whose typeface comes from a file in the fonts asset folder, named by its font
 * attribute or else by the default_font string. Inflated views get the font; the Context-only
 * constructor passes null and leaves the typeface unchanged.
 */
package au.com.zalrano.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import au.com.zalrano.lib.R;

public class FontedTextView extends AppCompatTextView {
    public FontedTextView(Context context) {
        super(context);
        init(null);
    }

    public FontedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontedTextView);
            String fontName = typedArray.getString(R.styleable.FontedTextView_font);
            if (fontName == null) {
                fontName = getResources().getString(R.string.default_font);
            }
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recycled after the try, so the TypedArray is released even when the font fails to
            // load, because that failure is caught above.
            typedArray.recycle();
        }
    }
}

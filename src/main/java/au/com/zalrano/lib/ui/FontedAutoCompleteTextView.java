/*
 * Autocomplete text field that applies a typeface from the app's fonts asset folder, chosen by its
 * font XML attribute or, when that attribute is absent, by the default_font string resource. Only
 * the constructors that take an AttributeSet apply a font; one built in code with just a Context
 * keeps the platform typeface.
 */
package au.com.zalrano.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import au.com.zalrano.lib.R;

public class FontedAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public FontedAutoCompleteTextView(Context context) {
        super(context);
        init(null);
    }

    public FontedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontedAutoCompleteTextView);
            String fontName = typedArray.getString(R.styleable.FontedAutoCompleteTextView_font);
            if (fontName == null) {
                fontName = getResources().getString(R.string.default_font);
            }
            Typeface typeface;
            try {
                // The name is a file under assets/fonts, so a value of Example.ttf loads
                // fonts/Example.ttf. A missing file is logged and the current typeface stays.
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            typedArray.recycle();
        }
    }
}

/*
 * Draws its text in the font from the assets file fonts/fontawesome-webfont.ttf, so glyph strings
 * show as icons. Each constructor ends in init, which applies one typeface shared by all
 * instances.
 */
package be.solbetix.timeapp.CustomElements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows its text in the font asset fonts/fontawesome-webfont.ttf.
 */
public class FontAwesomeTextView extends AppCompatTextView {
    private static Typeface typeface;

    public FontAwesomeTextView(Context context) {
        super(context);
        init(context);
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Only the first view reads the asset; the static field keeps the typeface for every later
        // view in the process.
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        setTypeface(typeface);
    }
}

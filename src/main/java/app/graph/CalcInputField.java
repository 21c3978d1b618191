/*
 * Input field whose getTextAsString returns the trimmed text.
 */
package app.graph;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public final class CalcInputField extends TextInputEditText {
    public static boolean showSystemKeyboard = false;
    public String getTextAsString() {
        Editable srcText = getText();
        if(srcText==null) {
            // Returns the four-letter string rather than null, so callers never get a null
            // reference here.
            return "null";
        }
        return srcText.toString().trim();
    }

    public CalcInputField(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}

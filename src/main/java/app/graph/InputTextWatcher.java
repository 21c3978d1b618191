/*
 * Reacts to edits of a panel's input field through the TextWatcher callbacks, which Android calls
 * in the order before, on, after for each change. The first clears the panel's error message and
 * centers its output view, the second sizes the text and may refresh the preview, and the last
 * clears the field error and may append display details.
 */
package app.graph;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import com.norlefen.scientificcalculatorpro.R;

/**
 * Watch the input field
 * of an input panel.
 */

public final class InputTextWatcher
    implements TextWatcher
{
    public final void afterTextChanged(Editable editable)
    {
        panel.inputField.setError(null);
        // A null Editable is tested as the text "null". When the text contains the metrics string
        // resource, sizes are shown in dp, e.g. 1080 px at density 2.625 gives 411.43 dp, and
        // pixels per inch as 160 × density, here 420.
        if((editable == null ? "null" : editable.toString()).contains(panel.calculator.getString(R.string.metrics)))
        {
            DisplayMetrics displayMetrics = panel.getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            panel.moreView.append((new StringBuilder()).append("\n---------------\nWidth  = ")
            		.append(Expression.formatNumber(widthPixels / density, 2))
                    .append(" dp\n")
                    .append("Height = ")
                    .append(Expression.formatNumber(heightPixels / density, 2))
                    .append(" dp")
                    .append("\n\n")
                    .append("Resolution = ")
                  .append(widthPixels)
                   .append(" x ")
                  .append(heightPixels)
                 .append("\n")
                 .append("Pixels/inch = ")
                  .append(160.0F * density)
                  .append("\n\n")
                  .append("Density = ")
                  .append(density)
                  .toString());
           
        }
    }
		
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        panel.errorMessage = "";
        panel.moreView.setGravity(Gravity.CENTER);
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    	float textSize = panel.getResources().getDimension(R.dimen.text_size_panel);
        // The size is in pixels, matching getDimension(). An empty field uses 90% of the
        // panel text size.
        if(charsequence.length() == 0)
        {
            panel.inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9F);
        } else
        {
            panel.inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // The preview is refreshed only while the panel's resetSelection flag is set; the size
        // change above happens either way.
        if(!panel.resetSelection)
            return;
        panel.updatePreview();
    }

    public InputTextWatcher(GraphInputController panel)
    {
        this.panel = panel;
    }

    public final GraphInputController panel;
}

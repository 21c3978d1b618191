package util;

import android.view.View;

import com.norlefen.scientificcalculatorpro.Converter;

/**
 * Click listener of Converter's quantity list: a tap opens the units of that quantity.
 */
public final class MathUtil implements View.OnClickListener {
    public final Converter converter;

    /**
     * mCase numbers the listener among the app's listeners; Converter's list is 5.
     */
    public MathUtil(final int mCase, final Converter converter) {
        this.converter = converter;
    }

    @Override
    public void onClick(final View v) {
        this.converter.showUnitConversions(v);
    }
}

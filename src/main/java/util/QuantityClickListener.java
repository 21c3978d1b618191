package util;

import android.view.View;

import com.norlefen.scientificcalculatorpro.Converter;

/**
 * Click listener of Converter's quantity list: a tap opens the units of that quantity.
 */
public final class QuantityClickListener implements View.OnClickListener {
    public final Converter converter;

    public QuantityClickListener(final Converter converter) {
        this.converter = converter;
    }

    @Override
    public void onClick(final View v) {
        this.converter.showUnitConversions(v);
    }
}

package listeners;

import android.view.View;

import com.norlefen.scientificcalculatorpro.NumberFormatUI;

/**
 * Click listener of NumberFormatUI's save button: returns the chosen format.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final NumberFormatUI numberFormat;

    public ActionClickListener(final NumberFormatUI numberFormat) {
        this.numberFormat = numberFormat;
    }

    @Override
    public void onClick(final View view) {
        this.numberFormat.sendFormatDetail(view);
    }
}

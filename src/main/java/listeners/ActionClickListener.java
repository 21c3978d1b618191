package listeners;

import android.view.View;

import com.norlefen.scientificcalculatorpro.NumberFormatUI;

/**
 * Click listener of NumberFormatUI's save button: returns the chosen format.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final NumberFormatUI numberFormat;

    /**
     * mCase numbers the listener among the app's listeners; the save button's is 5.
     */
    public ActionClickListener(final int mCase, final NumberFormatUI numberFormat) {
        this.numberFormat = numberFormat;
    }

    @Override
    public void onClick(final View view) {
        this.numberFormat.sendFormatDetail(view);
    }
}

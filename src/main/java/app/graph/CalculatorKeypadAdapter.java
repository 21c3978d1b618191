package app.graph;

import android.content.Context;
import android.view.LayoutInflater;

import com.norlefen.scientificcalculatorpro.Calculator;

import pager.BasePagerAdapter;

public final class CalculatorKeypadAdapter extends BasePagerAdapter {
    public final Calculator calculator;
    public final int[] buttonIds = {2131427376, 2131427440};
    public final LayoutInflater inflater;

    public CalculatorKeypadAdapter(Context context) {
        // The context must be the Calculator activity itself, or this cast throws
        // ClassCastException.
        this.calculator = (Calculator) context;
        this.inflater = LayoutInflater.from(context);
    }
}

/*
 * Feeds a ViewPager two keypad pages, functions at position 0 and main at position 1, inflated
 * fresh in instantiateItem and removed in destroyItem. While inflating, it wires long presses from
 * key tags and sets the cis and imaginary-unit labels from Calculator's static flags.
 */
package app.graph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.R;

public final class CalculatorKeypadAdapter extends PagerAdapter {
    public final Calculator calculator;
    public final int[] pageLayouts = {R.layout.keypad_functions, R.layout.keypad_main};
    public final LayoutInflater inflater;

    public CalculatorKeypadAdapter(Context context) {
        // The context must be a Calculator; any other context fails this cast with
        // ClassCastException.
        this.calculator = (Calculator) context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pageLayouts.length;
    }

    /**
     * Inflates the page's keys. A key's tag names the case of its KeyLongClickListener; keys without
     * a tag have no long press.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup page = (ViewGroup) inflater.inflate(pageLayouts[position], container, false);
        container.addView(page);
        // Only direct children of the page root are scanned, so keys nested in inner layouts get
        // no long-press handler.
        for (int i = 0; i < page.getChildCount(); i++) {
            View key = page.getChildAt(i);
            // The tag must parse as an int, or parseInt throws NumberFormatException.
            if (key.getTag() != null)
                key.setOnLongClickListener(new KeyLongClickListener(this, Integer.parseInt(key.getTag().toString())));
        }
        TextView cisSymbol = page.findViewById(R.id.tv_cis_symbol);
        if (cisSymbol != null)
            cisSymbol.setText(Calculator.isAngleForCis ? "∠" : calculator.getString(R.string.constant_e));
        TextView imaginaryUnit = page.findViewById(R.id.tv_imaginary_unit);
        if (imaginaryUnit != null)
            imaginaryUnit.setText(Calculator.isJforI ? "j" : "i");
        // The saved button style is applied once both pages are in place.
        if (calculator.findViewById(R.id.keypadContainer) != null && calculator.findViewById(R.id.constraintLayout_inputButtons) != null)
            calculator.applyButtonStyle();
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated views themselves, since instantiateItem returns them.
        return view == object;
    }
}

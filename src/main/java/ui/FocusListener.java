package ui;

import android.view.View;

import app.graph.GraphInputController;

/**
 * Watch the focus of the input field
 * of an input panel.
 */

public final class FocusListener
    implements View.OnFocusChangeListener
{
    public final void onFocusChange(View view, boolean hasFocus)
    {
        // Case 2 (the only one): a field that gains focus makes its row the selected one.
        if(hasFocus)
            row.activate();
    }

    public FocusListener(int mCase, GraphInputController entry)
    {
        this.mCase = mCase;
        row = entry;
    }

    public final int mCase;
    public final GraphInputController row;
}

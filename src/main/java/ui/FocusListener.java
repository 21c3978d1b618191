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
        // A field that gains focus makes its row the selected one.
        if(hasFocus)
            row.activate();
    }

    public FocusListener(GraphInputController entry)
    {
        row = entry;
    }

    public final GraphInputController row;
}

package app.graph;

import android.graphics.Rect;

/**
 * Delayed scroll of a panel into view,
 * or re-enabling of its add button.
 */

public final class DelayedEnableRunnable
    implements Runnable
{

    public final void run()
    {
        // Case 0 scrolls the panel into view; every other case re-enables the add button.
        switch (mCase)
        {	
        case 0:
        	// The rectangle is in the row's own coordinates, its bottom trimmed by 1 dp. Passing
        	// false lets the scroll animate instead of jumping.
        	row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight() - (int)(row.density * 1.0F)), false);
            break;	

        default:
        	row.addButton.setEnabled(true);
       	    break;
        }
    }

    /**
     * Mode 1 pairs with the 500 ms delay posted by EntryClickListener.
     */
    public DelayedEnableRunnable(ExpressionRow entry, int mCase) {
       this.mCase = mCase;
       row = entry;
    }

    public final int mCase;
    public final ExpressionRow row;
}

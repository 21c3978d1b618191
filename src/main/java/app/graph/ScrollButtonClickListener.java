/*
 * Resizes the scroll window of input panels in steps by the mode given at construction: 0 shrinks
 * it, 1 grows it, and any other value restores the default size. In landscape it changes the width
 * of the side container. In portrait it changes the height of the input container, unless
 * full-screen swipe scrolling is on, in which case only a toast is shown. New sizes are also
 * stored in the static Calculator.inputWidth or inputHeight.
 */
package app.graph;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.norlefen.scientificcalculatorpro.Calculator;

import dispatch.FocusSelectedPanelRunnable;
import tasks.DelayedTask;

/**
 * Handle tapping of a button that
 * resizes the input scroll-window.
 */

public final class ScrollButtonClickListener
    implements View.OnClickListener
{

    public final void onClick(View view)
    {
    	PanelList panellist;
    	Calculator calculator;
        switch(mCase)
        {
        //
        // Narrow expression panel (landscape)
        // Lower top of expression panel (portrait)
        //
        case 0:
        	panellist = panelList;
        	calculator = panellist.calculator;
        	if(Calculator.isLandscape) {
        		int width = calculator.sideContainer.getWidth();
        		// Shrinks by 10 px while the width is at least 35% of the screen width, so one
        		// step can pass that floor: on a 1000 px screen 350 still shrinks to 340, after
        		// which taps do nothing. Weight 0 keeps the given width fixed.
        		if(!(width < Calculator.screenWidth * 0.35D)) {
                    width -= 10;
                    Calculator.inputWidth = width;
                    calculator.sideContainer.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
                    // The last panel, at panelCount - 1, becomes the selected one and takes focus.
                    panellist.get(PanelList.selectedIndex = panellist.panelCount - 1).inputField.requestFocus();
                }
            }
        	else if(SlidingScrollView.swipeEnabled)
        	{
        		calculator.showLongToast("First un-check 'Full screen scrolling' to change the height of the scroll window:  Toolbar > Options > ...");
        	}
        	else
        	{
        		int height = Calculator.inputHeight;
        		// Portrait steps are 10 dp (density × 10 px), and shrinking stops once the window
        		// is lower than the first panel's height.
        		if(height >= panellist.get(0).getHeight())
        		{
        			int newHeight = Calculator.inputHeight = (int)(height - Calculator.density * 10.0F);
        			calculator.inputContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight, 0.0F));
        			// Focus is cleared now and handed on 300 ms later through
        			// FocusSelectedPanelRunnable.
        			View currentFocus = calculator.getCurrentFocus();
        			if(currentFocus != null)
        				currentFocus.clearFocus();
        			new Handler().postDelayed(new FocusSelectedPanelRunnable(panellist), 300L);
        		}
        	}
        	return;

        //
        // Widen expression panel (landscape)
        // Raise top of expression panel (portrait)
        //
        case 1:
        	panellist = panelList;
        	calculator = panellist.calculator;
        	if(Calculator.isLandscape) {
        		int width = calculator.sideContainer.getWidth();
        		if(!(width > Calculator.screenWidth * 0.7D)) {
        			width += 10;
        			Calculator.inputWidth = width;
        			calculator.sideContainer.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
        			panellist.get(PanelList.selectedIndex = panellist.panelCount - 1).inputField.requestFocus();
        		}
            }
        	else if(SlidingScrollView.swipeEnabled)
        	{
        		calculator.showLongToast("First un-check 'Full screen scrolling' to change the height of the scroll window:  Toolbar > Options > ...");
        	}
        	else
        	{
        		float height = Calculator.inputHeight;
        		float screenHeight = Calculator.screenHeight;
        		float density = Calculator.density;
        		// Growth stops once the height exceeds the screen height less 100 dp: at density 2
        		// on a 1600 px screen the limit is 1400, so 1400 still grows to 1420 and no
        		// further.
        		if(!(height > screenHeight - 100.0F * density))
        		{
        			int newHeight = Calculator.inputHeight = (int)(density * 10.0F + height);
        			calculator.inputContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight, 0.0F));
        			View currentFocus = calculator.getCurrentFocus();
        			if(currentFocus != null)
        				currentFocus.clearFocus();
        			calculator.inputContainer.requestLayout();
        		}
        	}
        	return;
        	
        //
        // Restore standard/original height and width of the panel.
        //
        default:
        	panellist = panelList;
        	calculator = panellist.calculator;
        	if(Calculator.isLandscape) {
        		Calculator.inputWidth = Calculator.defaultInputWidth;
        		calculator.sideContainer.setLayoutParams(new LinearLayout.LayoutParams(Calculator.defaultInputWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        	}
        	else if(SlidingScrollView.swipeEnabled)	{
        		calculator.showLongToast("First un-check 'Full screen scrolling' to change the height of the scroll window:  Toolbar > Options > ...");
        	}
        	else {
        		Calculator.inputHeight = Calculator.defaultInputHeight;
        		calculator.inputContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Calculator.defaultInputHeight));
        		// The height is read right after the new parameters are set, before the layout
        		// pass runs, so DelayedTask gets the container's height from before the restore.
        		int height = panellist.scrollContainer.getHeight();
        		new Handler().postDelayed(new DelayedTask(panellist, height), 50L);
        	}
        	return;
        }
    }

    public ScrollButtonClickListener(PanelList panellist, int mCase)
    {
        this.mCase = mCase;
        panelList = panellist;
    }

    public final int mCase;
    public final PanelList panelList;
}

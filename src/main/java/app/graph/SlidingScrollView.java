package app.graph;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norlefen.scientificcalculatorpro.Calculator;

/**
 * Custom ScrollView that implements swipe-to-dismiss panel sliding behavior
 */
public final class SlidingScrollView extends ScrollView
{
	public Calculator calculator;
	public static boolean swipeEnabled;

	public SlidingScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	/**
	 * Super runs first, so normal scrolling still happens. Every action except a move returns
	 * true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		super.onTouchEvent(motionEvent);
		super.performClick();

		// no swipe handling in landscape mode
		if (Calculator.isLandscape) return true;

		// Masking with 255 drops the pointer index bits. 0 is down, 2 move, 1 up, 3 cancel, 4
		// outside, 5 and 6 extra pointers.
		switch (motionEvent.getAction() & 255) {
			case 0:
				break;
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
				break;
			case 2:
				if (!swipeEnabled) return false;
				// Only the first move while the pager is visible does anything. The display panel
				// takes inputHeight, and the pager and its panel slide a full screen width
				// left, then become GONE, so later moves skip this.
				if (Calculator.viewPager.getVisibility() != GONE) {
					LinearLayout.LayoutParams lp =
							new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, Calculator.inputHeight, 1.0f);
					calculator.inputContainer.setLayoutParams(lp);
					this.setFillViewport(false);
					int offset = -Calculator.screenWidth;
					if (Calculator.backPressed) {
						Calculator.viewPager.getHeight();
					}
					TranslateAnimation animation = new TranslateAnimation(0.0f, offset,0.0f, 0.0f);
					animation.setDuration(500);
					animation.setFillAfter(false);
					TranslateAnimation animation2 = new TranslateAnimation(0.0f, offset, 0.0f, 0.0f);
					final long n = 500L;
					animation2.setDuration(n);
					animation2.setFillAfter(false);
					Calculator.viewPager.startAnimation(animation);
					calculator.pagerContainer.startAnimation(animation2);
					Calculator.viewPager.setVisibility(GONE);
					calculator.pagerContainer.setVisibility(GONE);
					Calculator.viewPager.setBackgroundColor(Calculator.backgroundColor);
					calculator.pagerContainer.setBackgroundColor(Calculator.backgroundColor);
				}
				return false;
		}
		return true;
	}
}

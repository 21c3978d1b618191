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

		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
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

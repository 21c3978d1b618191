/*
 * Routes a button tap to one Calculator action chosen by the integer code given at construction.
 * Codes 0–3 and 6–11 each pass the tapped view to a single Calculator method, and any other code
 * opens the constants screen. Code 4 flips the angle mode between the rad and deg strings, sets
 * the static Expression.degreeMode flag and refreshes the current panel. Code 5 copies the
 * selected panel's expression and shown result into the calculator's savedInput and memory fields.
 */
package app.graph;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.R;

public final class ButtonClickListener implements View.OnClickListener {
	public final Calculator calculator;
	/**
	 * Fixed when the listener is built; it picks the branch in onClick, and any value outside 0–11
	 * falls to the default branch.
	 */
	public final int action;

	public ButtonClickListener(final Calculator calculator, final int action) {
		this.calculator = calculator;
		this.action = action;
	}

	@Override
	public final void onClick(final View v) {
		switch (this.action) {
			case 0:
				this.calculator.moveRight(v);
				break;
			case 1:
				this.calculator.clear(v);
				break;
			case 2:
				this.calculator.moveLeft(v);
				break;
			case 3:
				this.calculator.deleteLeft(v);
				break;
			case 4: {
				// toggles the mode label and refreshes the current panel
				final Button button = (Button) v;
				// The button's own text holds the current mode: if it reads rad it switches to
				// deg, otherwise to rad. currentInput is re-resolved before currentPanel is read.
				if (button.getText().equals(this.calculator.getString(R.string.rad))) {
					button.setText(this.calculator.getString(R.string.deg));
					this.calculator.currentInput = this.calculator.resolveInput();
					final GraphInputController panel = this.calculator.currentPanel();
					// The angle mode is a static flag shared by every Expression. It must be set
					// before refreshResultView so that the result is recomputed in the new mode.
					Expression.degreeMode = true;
					panel.refreshResultView();
					((TextView) panel.calculator.findViewById(R.id.deg_rad)).setTextColor(Color.YELLOW);
					((TextView) panel.calculator.findViewById(R.id.deg_rad)).setText(panel.getResources().getString(R.string.deg));
					// Puts the result view's scroll back at its start once its text has been
					// recomputed.
					panel.moreView.scrollTo(0, 0);
					panel.updateDegreeLabel();
				} else {
					button.setText(this.calculator.getString(R.string.rad));
					this.calculator.currentInput = this.calculator.resolveInput();
					final GraphInputController panel = this.calculator.currentPanel();
					Expression.degreeMode = false;
					panel.refreshResultView();
					((TextView) panel.calculator.findViewById(R.id.deg_rad)).setTextColor(Color.WHITE);
					((TextView) panel.calculator.findViewById(R.id.deg_rad)).setText(panel.getResources().getString(R.string.rad));
					panel.moreView.scrollTo(0, 0);
					panel.updateDegreeLabel();
				}
				break;
			}
			case 5: {
				// stores the current result and its expression for recall
				final int index = PanelList.selectedIndex;
				// currentInput is reset from the panel at PanelList.selectedIndex. A null input
				// stores nothing.
				if ((this.calculator.currentInput = this.calculator.panels.get(index).inputField) == null) {
					this.calculator.showLongToast("null");
				} else {
					final GraphInputController panel = this.calculator.currentPanel();
					final String text = this.calculator.currentInput.getTextAsString();
					String expression = ExpressionRow.stripIntvl(text);
					final int inputType = ExpressionRow.detectExpressionType(expression);
					// resultText is taken from moreView before the "left" check. When it contains
					// "left", the input is re-resolved and the preview is updated, but result
					// below is still built from the text read here.
					final String resultText = String.valueOf(panel.moreView.getText());
					if (resultText.contains("left")) {
						this.calculator.currentInput = this.calculator.resolveInput();
						this.calculator.currentPanel().updatePreview();
					}
					// Thousands separators are dropped and an exponent E becomes *10^, so
					// "1,234E5" turns into "1234*10^5".
					String result = resultText.replace(",", "").replace("E", "*10^");
					// The type from detectExpressionType decides what is stored. Type 0 keeps the
					// whole result. Type 1 keeps only the trimmed text after the first "=", so
					// "a=3" gives "3". Type 2 stores the expression as the result. Type 4 stores
					// the expression as the result and ";  " plus the expression as the saved
					// input. Any other type keeps the cleaned result as it is.
					if (inputType == 0) {
						result = Expression.insertImplicitMultiplication(result);
						expression = Expression.insertImplicitMultiplication(expression);
					} else if (inputType == 1) {
						result = Expression.insertImplicitMultiplication(result.substring(result.indexOf("=") + 1).trim());
						expression = Expression.insertImplicitMultiplication(expression);
					} else if (inputType == 2) {
						result = expression;
					} else if (inputType == 4) {
						final String prefixed = ";  ".concat(expression);
						result = expression;
						expression = prefixed;
					}
					this.calculator.savedInput = expression;
					this.calculator.memory = result;
					this.calculator.showLongToast(panel.numberView.getText() + "  Result & (Expression) stored");
				}
				break;
			}
			case 6:
				this.calculator.recall(v);
				break;
			case 7:
				this.calculator.deleteRight(v);
				break;
			case 8:
				this.calculator.insertAC_LP(v);
				break;
			case 9:
				this.calculator.insertAC(v);
				break;
			case 10:
				this.calculator.showGraphStat(v);
				break;
			case 11:
				this.calculator.showQuantities(v);
				break;
			default:
				this.calculator.openActivityForConstants(v);
		}
	}
}

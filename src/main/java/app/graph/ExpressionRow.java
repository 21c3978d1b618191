/*
 * Builds one input row of a graph panel list: a number label, an expression field with a degree
 * suffix, a delete button, and a second line with an add button, a "..." view and an Ans button.
 * getExpr reads the text, substitutes the answer in some cases and drops any "intvl=" tail, and
 * getExprX and getExprY split that result at the first comma. detectExpressionType and
 * setExpressionType sort the text into a type code kept in a static field that all rows share.
 * addRowAtPosition and insertRowAnimated add a row to panelList near this one, rebuild the views,
 * animate the rows and bump panelCount.
 */
package app.graph;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.R;
import com.google.android.material.textfield.TextInputLayout;

import listeners.DeletePanelClickListener;

/**
 * Abstract, but the constructor casts this to GraphInputController for its button listeners, so a
 * concrete row must be that class or one derived from it, or construction throws
 * ClassCastException.
 */
public abstract class ExpressionRow extends LinearLayout {
	/**
	 * This row's index in panelList; both insert methods place the new row relative to it.
	 */
	public int position = 0;

	public static final int greenColor = Color.rgb(0, 69, 0);
	public String text = "";
	public static int lastIndex;
	/**
	 * Static, so one type code is shared by every row; setExpressionType writes it, and
	 * detectExpressionType resets it to 0 for text with none of the variable characters.
	 */
	public static int expressionType = 0;
	/**
	 * Read by addRowAtPosition: true puts the new row after this one, false puts it at this row's
	 * index and pushes this row down.
	 */
	public static boolean insertAfter;
	public String expressionX = "", expressionY = "";
	public String rowLabel = "";

	public static int inputTextColor = Color.rgb(0, 0, 0);
	public static int resultTextColor = Color.rgb(0, 0, 0);
	public static int accentColor = Color.rgb(33, 33, 210);

	public static boolean busy = false;
	public final TextView numberView, moreView;
	public final TextInputLayout inputLayout;
	public final CalcInputField inputField;
	public final CheckBox checkBox;
	/**
	 * ansValue is spliced in as "(" + ansValue + ")" wherever Ans is replaced.
	 */
	public String ansValue = "", memo = "";
	public final ValueHolder valueHolder = new ValueHolder("11");

	/**
	 * Shown on the Ans button from construction on; getExprX and getExprY switch the button to
	 * ansHtml once they substitute a value for Ans.
	 */
	public final String ansPromptHtml = "<html><font color=#dd0000>?</font><font color=#0000dd>Ans</font></html>";
	public final String ansHtml = "<html><font color=#0000dd>Ans</font></html>";
	/**
	 * The Ans button's HTML that deleteLeft and deleteRight put back when they collapse a
	 * multi-line result; such a result (polar forms, value table) shows only with a valid "Ans".
	 */
	public String previousText = ansHtml;
	public final Button ansButton;
	public final ImageButton backButton, addButton;
	public final float density;

	public ExpressionRow(Calculator graphCalculator, PanelList panelList) {
		super(graphCalculator);
		calculator = graphCalculator;
		this.panelList = panelList;
		setOrientation(LinearLayout.VERTICAL);

		density = getResources().getDisplayMetrics().density;

		numberView = new TextView(calculator);
		checkBox = new CheckBox(calculator);

		inputLayout = new TextInputLayout(calculator, null);
		// Zero width with weight 1 makes the input take whatever width topLayout has left after
		// the number label and the delete button.
		inputLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		inputLayout.setBackgroundResource(R.drawable.input_background);

		inputField = new CalcInputField(calculator, null);
		// Read once here, so the field only shows the soft keyboard on focus if
		// CalcInputField.showSystemKeyboard was already true when the row was built.
		inputField.setShowSoftInputOnFocus(CalcInputField.showSystemKeyboard);
		moreView = new TextView(calculator);
		inputField.setClickable(true);
		// Clears only the auto-correct flag and keeps the other input-type bits, so suggestions
		// are not applied on their own to typed tokens.
		inputField.setInputType(inputField.getInputType() & ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);

		Button resultBtn = new Button(calculator);
		backButton = new ImageButton(calculator);
		addButton = new ImageButton(calculator);
		ansButton = new Button(calculator);

		LinearLayout topLayout = new LinearLayout(calculator);
		LinearLayout line = new LinearLayout(calculator);
		LinearLayout secondLine = new LinearLayout(calculator);
		LinearLayout divider = new LinearLayout(calculator);

		// The rows stack vertically: topLayout holds the label, the input and the delete button;
		// secondLine holds the add button, the "..." view and the Ans button; the divider strip
		// comes last.
		topLayout.addView(numberView);
		inputLayout.addView(inputField);
		topLayout.addView(inputLayout);
		topLayout.addView(backButton);
		secondLine.addView(addButton);
		secondLine.addView(moreView);
		secondLine.addView(ansButton);
		addView(topLayout);
		addView(secondLine);
		addView(divider);

		secondLine.setBaselineAligned(false);
		setBaselineAligned(false);

		int innerPadding = Math.round(getResources().getDimension(R.dimen.row_inner_padding));
		int linePadding = Math.round(getResources().getDimension(R.dimen.row_line_padding));
		int topPadding = Math.round(getResources().getDimension(R.dimen.row_top_padding));

		setPadding(0, 0, 0, 0);
		topLayout.setPadding(0, 0, 0, topPadding);
		secondLine.setPadding(0, 0, 0, linePadding);

		float resultTextSize = getResources().getDimension(R.dimen.row_number_text_size);

		numberView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));
		// Adding 0.5 before the int cast rounds 6dp to the nearest pixel, e.g. density 2.625 gives
		// 15.75 + 0.5 = 16.25, so 16 px.
		numberView.setPadding((int) (Calculator.density * 6 + 0.5), 0, 0, 0);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize);
		numberView.setTextColor(Color.rgb(65, 105, 225));
		numberView.setText("0.");

		checkBox.setGravity(Gravity.START | Gravity.TOP);
		checkBox.setTextColor(Color.rgb(65, 105, 225));
		checkBox.setText("0.");

		inputField.setSingleLine(false);
		inputLayout.setHint(R.string.input_hint);
		inputLayout.setSuffixTextColor(ColorStateList.valueOf(Color.argb(100, 0, 0, 255)));
		// Reads the calculator's deg_rad TextView, so that view must already exist when a row is
		// built.
		updateDegreeLabel();
		inputField.setTextColor(inputTextColor);
		inputField.setPaddingRelative(innerPadding, 0, innerPadding, (int) (Calculator.density * 16));
		inputLayout.setHintTextColor(ColorStateList.valueOf(Color.argb(80, 0, 0, 255)));

		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		);
		// The negative margin lets the field reach about 5dp below its frame; the cast truncates
		// toward zero, so the extra -0.5 rounds the size to the nearest pixel, e.g. density 2.1
		// gives -10.5 - 0.5 = -11 px.
		fParams.bottomMargin = (int) (-5 * Calculator.density - 0.5);
		inputField.setLayoutParams(fParams);

		int ansButtonWidth = Math.round(getResources().getDimension(R.dimen.ans_button_width) - 10 * Calculator.density);
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		LinearLayout.LayoutParams ansParams = new LinearLayout.LayoutParams(ansButtonWidth, 34, 0);
		backParams.gravity = Gravity.TOP;
		backParams.leftMargin = 8;
		backParams.rightMargin = 4;
		backButton.setLayoutParams(backParams);
		backButton.setImageResource(R.drawable.ic_row_delete);
		backButton.setBackgroundResource(R.drawable.button_background);
		backButton.setPadding(4, 0, 4, innerPadding);
		backButton.setVisibility(VISIBLE);

		LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		addParams.gravity = Gravity.BOTTOM;
		addButton.setLayoutParams(addParams);
		addButton.setImageResource(R.drawable.ic_row_add);
		addButton.setBackgroundResource(R.drawable.button_background);
		int paddingVal = (int) (6 * Calculator.density);
		int paddingTop = (int) (2 * Calculator.density);
		addButton.setPadding(paddingVal, paddingTop, paddingVal, paddingTop);

		moreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		moreView.setGravity(Gravity.CENTER);
		moreView.setText("...");
		moreView.setTextColor(resultTextColor);
		moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_text_size));
		moreView.setClickable(true);
		moreView.setBackgroundResource(R.drawable.input_background);
		moreView.setPadding(innerPadding, linePadding, linePadding, innerPadding);

		int maxAnsWidth = Math.round(getResources().getDimension(R.dimen.ans_button_width));
		LinearLayout.LayoutParams basicParams = new LinearLayout.LayoutParams(maxAnsWidth, LayoutParams.WRAP_CONTENT, 0);
		ansButton.setLayoutParams(basicParams);
		ansButton.setText(Calculator.fromHtml(ansPromptHtml));
		ansButton.setBackgroundResource(R.drawable.button_background);
		ansButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ans_button_text_size));
		int defaultPadding = (int) (0 * Calculator.density);
		ansButton.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

		line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

		divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * density)));

		line.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
		divider.setBackgroundColor(Color.rgb(99, 126, 99));

		backButton.setOnClickListener(new DeletePanelClickListener((GraphInputController) this));
		backButton.setOnLongClickListener(new EntryLongClickListener((GraphInputController) this, panelList, graphCalculator));
		addButton.setOnClickListener(new EntryClickListener((GraphInputController) this, graphCalculator));
		addButton.setOnLongClickListener(new AnsLongClickListener((GraphInputController) this, graphCalculator));
	}

	public final Calculator calculator;

	public final PanelList panelList;
	/**
	 * Sets the suffix to the deg_rad label only when that label reads "Deg" in any letter case,
	 * and clears it otherwise; call again after the label changes so the row stays in step.
	 */
	public final void updateDegreeLabel() {
		TextView degRadView = calculator.findViewById(R.id.deg_rad);
		CharSequence degRadText = degRadView.getText();
		if (degRadText.toString().equalsIgnoreCase("Deg")) {
			inputLayout.setSuffixText(degRadText);
		} else {
			inputLayout.setSuffixText("");
		}
	}

	/**
	 * Trims the field text, and if it contains "STO", turns every "Ans" into the parenthesised
	 * ansValue; then the "intvl=" tail is cut off. E.g. "Ans*2 STO A intvl=0" with ansValue 5
	 * gives "(5)*2 STO A".
	 */
	public String getExpr() {
		String expr = inputField.getTextAsString().trim();

		if (expr.contains("STO")) {
			expr = expr.replace("Ans", "(" + ansValue + ")");
		}
		if (expr.contains("valueSTO")) {
			expr = expr.replace("Ans", "(" + ansValue + ")");
		}
		return stripIntvl(expr);
	}

	/**
	 * Returns the text before the first comma, e.g. "cos(t),sin(t)" gives "cos(t)"; with no comma,
	 * indexOf gives -1 and substring throws, so call this only for text that has a comma.
	 */
	public String getExprX() {
		String expr;

		expr = getExpr();
		if (expr.contains("Ans")) {
			expr = Expression.replaceToken(expr, "Ans", "(" + ansValue + ")", -1, false);
			ansButton.setText(Calculator.fromHtml(ansHtml));
		}
		final int commaIndex = expr.indexOf(',');
		return expr.substring(0, commaIndex);
	}

	/**
	 * Returns everything after the first comma, e.g. "cos(t),sin(t)" gives "sin(t)" and "a,b,c"
	 * gives "b,c"; with no comma, 1 + -1 = 0, so the whole expression comes back.
	 */
	public String getExprY() {
		String expr;

		expr = getExpr();
		if (expr.contains("Ans")) {
			expr = Expression.replaceToken(expr, "Ans", "(" + ansValue + ")", -1, false);
			ansButton.setText(Calculator.fromHtml(ansHtml));
		}
		final int commaIndex = expr.indexOf(',');
		return expr.substring(1 + commaIndex);
	}

	/**
	 * Acts only if tok1 appears as a variable in getExpr(); it then edits the field's Editable in
	 * place and replaces one character at each spot that isVariableOccurrence accepts, so both
	 * tokens are meant to be single characters such as "t" and "x".
	 */
	public final void replaceInExpression(String tok1, String tok2) {
		String _tmpExpr = getExpr();
		if (!Expression.containsVariable(_tmpExpr, tok1)) {
			return;
		}
		final Editable editable = inputField.getText();
		if (editable == null) {
			return;
		}
		String currEntry = inputField.getTextAsString();
		int index = currEntry.indexOf(tok1);
		if (index >= 0) {
			do {
				if (Expression.isVariableOccurrence(currEntry, tok1.charAt(0), index)) {
					editable.replace(index, index + 1, tok2);
				}
				// the next occurrence is looked up in the evaluated expression
				index = _tmpExpr.indexOf(tok1, index + 1);
			} while (index > 0);
		}
	}

	/**
	 * Sorts the current getExpr() text through detectExpressionType; its only side effect is that
	 * method's reset of the shared field to 0.
	 */
	public int getExpressionType() {
		return detectExpressionType(getExpr());
	}

	/**
	 * Type codes, where "variables" means the x, y, t, r, θ check of Expression.containsVariable:
	 * comma, semicolon and no variables give 4; comma and no variables give 5; comma with
	 * variables gives 2; no comma with variables gives 1; neither resets the static field to 0 and
	 * returns it. E.g. "1,2;3" → 4, "3,4" → 5, "cos(t),sin(t)" → 2, "x^2" → 1, "2+3" → 0.
	 */
	public static int detectExpressionType(String expr) {
		final int commaPos = expr.indexOf(',');

		if (commaPos >= 0 && expr.contains(";") && !Expression.containsVariable(expr, "xytr\u03b8")) {
			return 4;
		} else if (expr.contains(",") && !Expression.containsVariable(expr, "xytr\u03b8")) {
			return 5;
		} else if (expr.contains(",")) {
			return 2;
		} else if (!Expression.containsVariable(expr, "xytr\u03b8")) {
			expressionType = 0;
		} else if (!expr.contains(",")) {
			return 1;
		}

		return expressionType;
	}

	/**
	 * Unlike detectExpressionType, this stores the code in the shared static and gives 4 for any
	 * comma plus semicolon, even when variables appear; it also rewrites the field: type 2 turns x
	 * into t, types 5, 0 and 1 turn t into x, and type 4 leaves the text alone.
	 */
	public void setExpressionType(String expr) {
		if (expr.indexOf(',') >= 0 && expr.contains(";")) {
			expressionType = 4;
		} else if (expr.contains(",") && !Expression.containsVariable(expr, "xytr\u03b8")) {
			expressionType = 5;
			replaceInExpression("t", "x");
		} else if (expr.contains(",")) {
			expressionType = 2;
			replaceInExpression("x", "t");
		} else if (!Expression.containsVariable(expr, "xytr\u03b8")) {
			expressionType = 0;
			replaceInExpression("t", "x");
		} else if (!expr.contains(",")) {
			expressionType = 1;
			replaceInExpression("t", "x");
		}
	}

	/**
	 * Cuts at the first "intvl=" and trims, e.g. "x^2 intvl=-1,1" gives "x^2"; text that starts
	 * with "intvl=" becomes empty, and text without it comes back unchanged.
	 */
	public static String stripIntvl(String expr) {
		String result = expr;
		final int intvlPos = result.indexOf("intvl=");
		if (intvlPos >= 0) {
			result = result.substring(0, intvlPos).trim();
		}
		return result;
	}

	/**
	 * Adds a new GraphInputController at this row's index, or one place after it when insertAfter
	 * is set, and rebuilds panelList's views before the animations start.
	 */
	public final void addRowAtPosition() {
		int position = this.position;
	GraphInputController view = new GraphInputController(this.calculator, this.panelList);
	if (insertAfter) {
		this.panelList.add(position + 1, view);
	} else {
		this.panelList.add(position, view);
	}

	this.panelList.rebuildViews();

	int parentW = getWidth();
	int parentH = getHeight();
	// The new row slides in from one row width to the right and one row height above, over 500 ms;
	// the sizes are this row's getWidth and getHeight.
	Animation animation = new TranslateAnimation((float) parentW, 0.0f, (float) (-parentH), 0.0f);
	animation.setDuration(500);
	animation.setFillAfter(false);
	view.startAnimation(animation);

	// Rows from position + 2 to the end get the downward shift; e.g. 6 rows with position 1 gives
	// count 5, so rows 3, 4 and 5 animate.
	int count = this.panelList.size() - position;
	ExpressionRow[] overlays = new ExpressionRow[count];
	Animation shiftAnim = new TranslateAnimation(0.0f, 0.0f, (float) (-parentH), 0.0f);
	shiftAnim.setDuration(500);
	shiftAnim.setFillAfter(false);

	for (int i = 2; i < count; i++) {
		ExpressionRow child = this.panelList.get(i + position);
		overlays[i] = child;
		child.startAnimation(shiftAnim);
	}

	this.calculator.inputContainer.requestLayout();
	// panelCount is kept apart from panelList.size(), so each insert has to bump it by hand.
	this.panelList.panelCount++;
	}

	// index selects the entry animation; 3 inserts the new row at this row's position
	public final void insertRowAnimated(final int index) {
		int position = this.position;
		if (index == 3) {
			position--;
		}

		// The new row always goes to list index position + 1, which for index 3 is this row's own
		// index because of the decrement.
		final GraphInputController newOverlay = new GraphInputController(this.calculator, this.panelList);
		this.panelList.add(position + 1, newOverlay);
		this.panelList.rebuildViews();

		int parentW = getWidth();
		int parentH = getHeight();

		Animation enterAnimation;
		int animDuration;
		// Entry paths: 1 comes from the left and half a row above, 2 comes straight down from one
		// row above, 3 comes from the left on the same line, and any other value comes from the
		// left and one row above; all last 500 ms.
		if (index == 1) {
			enterAnimation = new TranslateAnimation((float) (-parentW), 0.0f, -parentH / 2.0f, 0.0f);
			animDuration = 500;
		} else if (index == 2) {
			enterAnimation = new TranslateAnimation(0.0f, 0.0f, (float) (-parentH), 0.0f);
			animDuration = 500;
		} else if (index == 3) {
			enterAnimation = new TranslateAnimation((float) (-parentW), 0.0f, 0.0f, 0.0f);
			animDuration = 500;
		} else {
			enterAnimation = new TranslateAnimation((float) (-parentW), 0.0f, (float) (-parentH), 0.0f);
			animDuration = 500;
		}
		enterAnimation.setDuration((long) animDuration);
		enterAnimation.setFillAfter(false);
		newOverlay.startAnimation(enterAnimation);

		// Same shift as in addRowAtPosition: list entries from position + 2 to the end slide down
		// one row height.
		int count = this.panelList.size() - position;
		ExpressionRow[] overlays = new ExpressionRow[count];
		Animation shiftAnimation = new TranslateAnimation(0.0f, 0.0f, (float) (-parentH), 0.0f);
		shiftAnimation.setDuration((long) 500);
		shiftAnimation.setFillAfter(false);

		for (int i = 2; i < count; i++) {
			ExpressionRow overlay = this.panelList.get(i + position);
			overlays[i] = overlay;
			overlay.startAnimation(shiftAnimation);
		}

		this.calculator.inputContainer.requestLayout();
		// Marks the new row as selected in the shared static and gives its field the focus, so
		// typing goes there.
		PanelList.selectedIndex = position + 1;
		newOverlay.inputField.requestFocus();
		this.panelList.panelCount++;

		// position + 2 is the new row's 1-based number, e.g. this row at 0 and panelCount now 5
		// gives "(2/5)".
		String label = "(" + (position + 2) + "/" + this.panelList.panelCount + ")";
		newOverlay.moreView.setText(label);

		// Posted 900 ms later, after the 500 ms animations have ended; the no-argument Handler
		// uses the calling thread's Looper, so this must run on a thread that has one, such as the
		// UI thread.
		new Handler().postDelayed(new ShowOutputRunnable(index, newOverlay), 900);
	}
}

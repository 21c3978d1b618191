/*
 * Runs one input row of the graph panel. It keeps a live preview of the typed expression in
 * moreView, tidies and checks the "intvl=(a, b)" suffix, and passes the expression to its own
 * GraphView before starting the full-screen graph or the statistics screen. The listeners set in
 * the constructor send text changes, focus changes and taps on the field, the result view and the
 * Ans button back into this controller. updatePreview classifies the input, then either checks
 * each data item or evaluates through evaluateToDisplay, which writes expressionX, expressionY and
 * errorMessage. Launch paths call normalizeInterval before validateInterval, because both getIntvl
 * and validation read the rewritten field text; putGraphExtras then copies the plotter's state
 * into the intent.
 */
package app.graph;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.GraphCanvas_FullScr;
import com.norlefen.scientificcalculatorpro.GraphStat;
import com.norlefen.scientificcalculatorpro.R;
import ui.FocusListener;

import java.util.StringTokenizer;

/**
 * Controller for the graph input panel.
 */
public final class GraphInputController extends ExpressionRow {
    
    public static final int DEFAULT_MODE = 0;
    /**
     * When true, evaluateToDisplay replaces every "cis" in both result strings with the angle
     * sign; the constructor always sets it to true.
     */
    public final boolean useAngleSymbol;
    
    /**
     * Plotter owned by this row. showGraphPanel, launchGraphStat and showValueTable load its
     * expression, interval and flags, and putGraphExtras reads its arrays and axis settings back
     * out.
     */
    public final GraphView plotter;
    /**
     * HTML text of the last problem found, or empty when none. evaluateToDisplay, validateInterval
     * and the data checks in updatePreview and launchGraphStat write it. reformatInput and
     * launchGraphStat refuse to go on while it is non-blank, and activate previews only when it is
     * empty.
     */
    public String errorMessage = "";
    /**
     * Light red text colour, used only for the message about a non-finite left end point in
     * showValueTable.
     */
    public final int errorColor;
    /**
     * insertText sets this to true on every insertion.
     */
    public boolean resetSelection = true;
    /**
     * Three spaces placed between the expression and its "intvl=" part by normalizeInterval,
     * reformatInput and showGraphPanel.
     */
    public final String separator;
    
    
    
    /** Constructs a new controller for the graph input panel.
     * @param cal the calculator */
    public GraphInputController(Calculator cal, PanelList panels) {
        // inputField, moreView, ansButton and checkBox are inherited, so they exist before the
        // listeners below are attached to them.
        super(cal, panels);
        useAngleSymbol = true;
        errorColor = Color.rgb(255, 150, 150);
        separator = "   ";
        
        // One plotter per row, built on the calculator's context.
        plotter = new GraphView(cal);
        
        // Sets the listeners of the input field, the result view and the Ans button.
        inputField.addTextChangedListener(new InputTextWatcher(this));
        // The same controller is passed to the focus listener, so focus changes act on this row.
        inputField.setOnFocusChangeListener(new FocusListener(this));
        
        
        // A tap on the field rewraps the expression in parentheses; reformatInput does nothing
        // while an error is recorded.
        inputField.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                reformatInput();
            } });
        
        
        // A tap on the result area replaces the preview with a table of values for this row.
        moreView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                showValueTable(GraphInputController.this);
            } });
        
        // The Ans button's click and long-click actions are handled by separate listener classes
        // that receive this controller.
        ansButton.setOnClickListener(new CalculatorButtonClickListener(this, 2));
        
        
        ansButton.setOnLongClickListener(new ClickActionListener(this, 4));
    } // constructor


    /**
     * Refreshes the preview, then widens it to the polar forms when the result is complex.
     * expressionX and expressionY come from the evaluateToDisplay call made inside updatePreview.
     */
    public final void refreshResultView() {
        updatePreview();
        
        // A result that contains i or j is complex and gets the multi-line expressionY; any other
        // result keeps the short preview.
        if (!Expression.containsVariable(expressionX, "ij"))
            return;
        
        // The longer view replaces the preview only while the button reads exactly "Ans". When
        // valueHolder holds an expression in x, the value is labelled as f(0), since
        // evaluateToDisplay evaluates at 0.
        if (ansButton.getText().toString().trim().equals("Ans")) {
            moreView.setText(Calculator.fromHtml(expressionY));
            
            if (Expression.containsVariable(valueHolder.value, "x"))
                moreView.setText(Calculator.fromHtml("<html><font color=blue>f(0) = </font>" + expressionY));
        }
        
        // Left alignment suits the multi-line polar text; updatePreview resets the gravity to
        // centered on its next run.
        moreView.setGravity(Gravity.START);
    } // refreshResultView()
    
    
    
    /** Returns the interval part of the input, or the default interval if none exists. */
    private String getIntvl() {
        // A null text becomes the string "null", which has no "intvl=", so the default whole-line
        // interval is returned.
        Editable inputEntry = inputField.getText();
        String input = inputEntry == null ? "null" : inputEntry.toString();
        
        // When the input holds a STO command, each Ans is first replaced by ansValue in
        // parentheses.
        if (input.contains("STO"))
            input = input.replace("Ans", '(' + ansValue + ')');
        
        if (input.contains("valueSTO"))
            input = input.replace("Ans", '(' + ansValue + ')');
        
        // Everything from "intvl=" to the end is kept and trimmed, so "x^2   intvl=(0, 5) " gives
        // "intvl=(0, 5)".
        int intvlStart = input.indexOf("intvl=");
        return intvlStart >= 0 ? input.substring(intvlStart).trim() : "intvl=(-\u221e, \u221e)";
    }

    
    /** Inserts "Ans" into the input field, if a value has been assigned to it. */
    public final void insertAnsValue() {
        // An empty ansValue means no answer is stored, so the user gets two toasts and the field
        // is left unchanged.
        if (ansValue.equals("")) {
            calculator.showLongToast("Correct your expression and try again; also ...");
            calculator.showLongToast("... also no value previously assigned to this 'Ans'.");
            return;
        }
        
        calculator.showShortToast("Ans = " + ansValue);
        insertText("Ans");
    } // insertAnsValue()
    
    
    /**
     * Checks list or point data, evaluates each item to its real part and starts the statistics
     * screen with the data and its interval. In the data, Ans is replaced by memo without
     * parentheses, unlike the preview paths, which wrap ansValue.
     */
    public final void launchGraphStat() {
        String expr = getExpr().trim();
        expr = Expression.replaceToken(expr, "Ans", memo, -1, false);
        
        // isErrorShown also puts the error hint on screen, so an earlier error is shown again
        // before the method returns.
        if (isErrorShown() || expr.equals(""))
            return;
        
        expr = Expression.removeSpaces(expr);
        // Type 0 is rejected here as a single item, so only multi-item input reaches the
        // tokenizer.
        int type = getExpressionType();
        
        if (type == 0) {
            calculator.showLongToast("Data contains only one item.");
            return;
        }
        
        // Splits the data into its single values.
        StringTokenizer expressions = null;
        
        // Point data (4) and value data (5) are split on both commas and semicolons; for any other
        // type the tokenizer stays null and output stays empty.
        if (type == 4 || type == 5)
            expressions = new StringTokenizer(expr, ",;");
        
        // The seed "1" is only a placeholder; each parse call replaces it with the next token.
        Formula temp = new Formula("1");
        StringBuilder output = new StringBuilder();
        
        if (expressions != null) {
            while (expressions.hasMoreTokens()) {
                temp.parse(expressions.nextToken());
                output.append(Formula.evaluate2(temp.simplified).re);
                output.append(",");
                
                // Point data use two tokens per pass, x then y, so "1,2;3,4" appends the value of
                // 1, a comma, the value of 2, "; ", and then the same for 3 and 4. Value data
                // append each value followed by a comma.
                if (type == 4) {
                    temp.parse(expressions.nextToken());
                    output.append(Formula.evaluate2(temp.simplified).re);
                    output.append("; ");
                }
            }
        }
        
        
        // The toast shows the space-free data string as entered, not the evaluated values.
        calculator.showLongToast("data= " + expr);
        
        // The evaluated list is joined to the interval directly, without the separator.
        String initialExpr = output.toString();

        // A function (type 1) or parametric (type 2) input counts as data with variables and goes
        // to the error at the end. Every other type goes on to normalize and validate.
        if (type != 1 && getExpressionType() != 2) {
            normalizeInterval(false);

            if (validateInterval(getIntvl())) {
                String inputText = String.valueOf(inputField.getText());
                // When an interval follows other text, the cursor is moved to just before the last
                // character.
                if (inputText.indexOf("intvl=(") > 0)
                    inputField.setSelection(inputText.length() - 1);
                
                String exprWithInterval = initialExpr + getIntvl();
                moreView.scrollTo(0, 0);
                // The plotter is set to draw a single point set without prime notation.
                // pointSetLabelMode is static, so the value is shared by every GraphView.
                plotter.monochrome = true;
                GraphView.pointSetLabelMode = 3;
                plotter.primeNotation = false;
                plotter.types[0] = expressionType;
                plotter.setExpression(exprWithInterval);
                plotter.invalidate();
            }
            
            // A failed validateInterval leaves text in errorMessage, so the launch stops here and
            // the button shows its prompt.
            if (!errorMessage.trim().equals("")) {
                ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                return;
            }
            
            // Everything is in order. Go to the GraphStat view.
            calculator.launchTarget = 3;
            Intent intent = new Intent(calculator, GraphStat.class);
            putGraphExtras(intent);
            
            // This screen is started through the shared launcher, while showGraphPanel uses
            // startActivity.
            Calculator.launcher.launch(intent);
            return;
        }
        
        // Reached for function and parametric input. The preview turns green with "Error!" and the
        // message waits in errorMessage.
        errorMessage = "<font color=red>Data cannot contain variables. Enter x1, x2, x3 ... or x1,y1; x2,y2; x3,y3; ...</font>";
        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
        moreView.setTextColor(greenColor);
        moreView.setText(Calculator.fromHtml("Error!"));
    } // launchGraphStat()
    
    
    /** Shows this panel's expression in the full-screen graph, with the extras GraphStat gets. */
    public final void showGraphPanel() {
        // Validates the row, then loads the plotter with the expression, separator and interval
        // before opening the full-screen graph.
        String expr = getExpr();
        
        if (isErrorShown() || expr.equals(""))
            return;
        
        // Normalizing first makes sure the field ends in an interval suited to the type, which
        // getIntvl then reads back.
        normalizeInterval(false);
        
        if (!validateInterval(getIntvl()))
            return;
        
        // A blank ansValue leaves any Ans in place, so the token reaches the plotter unresolved.
        if (!ansValue.trim().equals(""))
            expr = Expression.replaceToken(expr, "Ans", '(' + ansValue + ')', -1, false);
        
        // Only slot 0 is set here; the other type slots keep whatever the plotter already held.
        plotter.types[0] = getExpressionType();
        plotter.setExpression(expr + separator + getIntvl());
        // The full-screen graph returns no result, so it is started plainly.
        Intent intent = new Intent(calculator, GraphCanvas_FullScr.class);
        putGraphExtras(intent);
        calculator.startActivity(intent);
    } // showGraphPanel()
    
    
    /** Puts the plotter's expressions and settings into the intent of a graph screen. */
    public final void putGraphExtras(Intent intent) {
        // Every value is sent as a string, under a key suffixed by the expression index. With
        // expressionCount 2 the keys are exprs0, exprs1, interval0, interval1 and so on. The key
        // names differ from the field names (xScale holds xAxis.radius, coarseness holds
        // labelStepX), so the receiving screen must read the same keys.
        int i = 0;
        intent.putExtra("numExprs", "" + plotter.expressionCount);
        
        for (int j = 0; j < plotter.expressionCount; ++j) {
            intent.putExtra("exprs" + j, plotter.expressionStrings[j]);
            intent.putExtra("interval" + j, "" + plotter.intervalLabels[j]);
            intent.putExtra("curvesIndex" + j, "" + plotter.indices[j]);
            intent.putExtra("expressionTypes" + j, "" + plotter.types[j]);
        }
        
        // The types of slots 0 to 5 are always written, even past expressionCount, so the receiver
        // can read all six type keys; plotter.types must have at least six entries.
        for (; i < 6; ++i)
            intent.putExtra("expressionTypes" + i, "" + plotter.types[i]);
        
        intent.putExtra("xScale", "" + plotter.xAxis.radius);
        intent.putExtra("yScale", "" + plotter.yAxis.radius);
        intent.putExtra("xMajorTicks", "" + plotter.scaleTextX);
        intent.putExtra("yMajorTicks", "" + plotter.scaleTextY);
        intent.putExtra("xAxisMajorTicks", "" + plotter.xAxis.zoom);
        intent.putExtra("yAxisMajorTicks", "" + plotter.yAxis.zoom);
        intent.putExtra("cart", "" + plotter.axesVisible);
        intent.putExtra("derGraph", "" + plotter.primeNotation);
        intent.putExtra("singleGraph", "" + plotter.monochrome);
        intent.putExtra("coarseness", "" + plotter.labelStepX);
        intent.putExtra("cness", "" + plotter.labelStepY);
        intent.putExtra("extension", "" + plotter.initialSpanX);
        intent.putExtra("extn", "" + plotter.initialSpanY);
        intent.putExtra("showPromotionalText", "" + plotter.promoEnabled);
        // The full-screen promotional flag is always sent as false, whatever the plotter's own
        // promoEnabled is.
        intent.putExtra("showPromotionalText_FullScrn", "false");
        // The row's own expression type is sent besides the per-slot types.
        intent.putExtra("expressionType", "" + expressionType);
    } // putGraphExtras(Intent)
    
    
    /** Clears the input, as the clear key does. */
    public final void clearInput() {
        // Clearing goes through the calculator, which receives this row as its target.
        calculator.clear(this);
    } // clearInput()
    
    
    /** Returns whether an error is shown in the graph panel, and shows the error hint.
     @return true iff an error is shown. */
    public final boolean isErrorShown() {
        // Any "?" in the Ans button's text counts as an error. The check is not a pure query: it
        // also shows the error hint and resets the button prompt.
        if (ansButton.getText().toString().trim().contains("?"))
        {
            moreView.setTextColor(greenColor);
            moreView.setText(R.string.error_hint);
            ansButton.setText(Calculator.fromHtml(ansPromptHtml));
            return true;
        }
        
        else return false;
    }
    
    
    /** Inserts the string command into the input field. */
    public final void insertText(CharSequence command) {
        // Inserts text over the current selection and applies a few two-key shortcuts. The flags
        // are updated even when the method returns early on a null text.
        Calculator.inputsCleared = false;
        resetSelection = true;

        int sStart = inputField.getSelectionStart();
        int sEnd = inputField.getSelectionEnd();

        // The selection can run backwards, so its ends are ordered before the replace.
        int start = Math.min(sStart, sEnd);
        int end = Math.max(sStart, sEnd);

        Editable e = inputField.getText();
        if (e == null) {
            return;
        }

        // replace * with x, if previous is *
        if (start > 0 && e.toString().charAt(start - 1) == '*' && command.equals("*")) {
            // Typing "*" right after "*" turns the earlier star, together with any selection, into
            // a single "x".
            e.replace(start - 1, end, "x");
        }

        else // Handles all other cases
            {e.replace(start, end, command);
            String input = e.toString();

            // String.startsWith returns false for a negative offset, so insertions at the very
            // start skip these checks. A "^" typed after "^" makes "^^", which is replaced by memo
            // wrapped in parentheses.
            if (command.equals("^") && input.startsWith("^^", start - 1))
                e.replace(start - 1, start + 1, Expression.wrapInParentheses(memo));
            // Typing ", " twice in a row makes a semicolon. For example "x1, " plus ", " gives
            // "x1, , ", whose ", ," is replaced to leave "x1;  ". The next check handles a bare
            // comma followed by ", ".
            if (command.equals(", ") && input.startsWith(", ,", start - 2))
            {e.replace(start - 2, start + 1, "; ");}
            if (command.equals(", ") && input.startsWith(",,", start - 1))
            {e.replace(start - 1, start + 1, "; ");}}

        // Places the cursor inside the parentheses of functions ending with ()
        if (command.toString().endsWith("()"))
            inputField.setSelection(inputField.getSelectionStart() - 1);
    } // insertText(CharSequence)
    
    
    /**
     * Rebuilds the preview for the current text. The type is set first because every later branch
     * depends on expressionType.
     */
    public final void updatePreview() {
        moreView.setGravity(Gravity.CENTER);
        setExpressionType(getExpr());
        String inOrEx = getExpr();
        
        if (inOrEx.contains("Ans")) {
            // This also changes the stored ansValue itself: "1,234E5" becomes "1234*10^5" before
            // it is substituted in parentheses.
            ansValue = ansValue.replace(",", "");
            ansValue = ansValue.replace("E", "*10^");
            inOrEx = Expression.replaceToken(inOrEx, "Ans", '(' + ansValue + ')', -1, false);
            
            ansButton.setText(Calculator.fromHtml(ansHtml));
        }
        
        // Each percent sign becomes "(0.01)", so "50%" is evaluated as 50 followed by (0.01).
        if (inOrEx.contains("%"))
            inOrEx = Expression.replaceToken(inOrEx, "%", "(0.01)", -1, false);
        
        
        ansButton.setText(Calculator.fromHtml(ansHtml));
        moreView.setTextColor(resultTextColor);
        
        
        // Point data: x1,y1; x2,y2; ...
        if (expressionType == 4)
        {
            // The point check works on the raw text, not on inOrEx, cuts off any interval and
            // replaces Ans with memo.
            String data = getExpr();
            moreView.setText("");
            
            if (data.contains("intvl="))
                data = data.substring(0, data.indexOf("intvl="));
            
            data = Expression.replaceToken(data, "Ans", memo, -1, false);
            
            // The type is computed again from the text; function and parametric input counts as
            // data with variables and goes to the else branch.
            if (getExpressionType() != 1 && getExpressionType() != 2) {
                StringTokenizer ddd = new StringTokenizer(data, ";");
                StringBuilder output = new StringBuilder();
                int test = 0;

                while (ddd.hasMoreTokens()) {
                    test++;
                    String dd = ddd.nextToken();
                    output.setLength(0);
                    output.append(dd);
                    // Only the first comma splits a point: the text before it is x and the rest is
                    // y. A point with no comma stops the loop.
                    int commaIndex = output.toString().indexOf(",");

                    if (commaIndex < 0) {
                        errorMessage = "Point_" + test + ":   <font color=red>A component  missing</font> " + output;
                        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                        break;
                    }

                    Complex value;

                    try {
                        // Each component is evaluated at 1.0, so a leftover variable gets a value
                        // instead of failing. The first component that fails or has a non-zero
                        // imaginary part sets errorMessage and stops the loop.
                        value = new Formula(output.substring(0, commaIndex)).evaluateAt(1.0);
                    } catch (ExpressionException ex) {
                        errorMessage =
                            "Point: x" + test + ":  " + ex.getMessage() + " <font color=red>" + ex.token
                                + "</font>";
                        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                        break;
                    }

                    if (value.im != 0.0) {
                        errorMessage =
                            "Point: x" + test
                                + ": <font color=red>point components cannot contain imaginary numbers for statistical calculations.</font> ";
                        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                        break;
                    }

                    try {
                        value = new Formula(output.substring(commaIndex + 1)).evaluateAt(1.0);
                    } catch (ExpressionException ex) {
                        errorMessage =
                            "Point: y" + test + ": " + ex.getMessage() + " <font color=red>" + ex.token
                                + "</font>";
                        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                        break;
                    }

                    if (value.im != 0.0) {
                        errorMessage =
                            "Point: y" + test
                                + ": <font color=red>point components cannot contain imaginary numbers for statistical calculations.</font> ";
                        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                        break;
                    }

                    // Grey text marks a point that passed; the loop goes on to the next point.
                    moreView.setTextColor(Color.rgb(130, 130, 130));
                }
            }
            
            else {
                errorMessage = "<font color=red>Point components can not contain variables</font>";
                moreView.setTextColor(Color.rgb(130, 130, 130));
                ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                moreView.setTextColor(greenColor);
                moreView.setText(Calculator.fromHtml("Error!"));
            }
            
            // The loop leaves the points label in moreView whether or not a point failed; the
            // details stay in errorMessage.
            moreView.setText(R.string.statistics_of_points);
            return;
        }
        
        // Value data: x1, x2, x3, ...
        if (expressionType == 5) {
            String data = getExpr();
            moreView.setText("");
            
            if (data.contains("intvl="))
                data = data.substring(0, data.indexOf("intvl="));
            
            data = Expression.replaceToken(data, "Ans", memo, -1, false);
            
            if (getExpressionType() != 1 && getExpressionType() != 2) {
                // Value data are split only on commas, so each token is one x-value.
                StringTokenizer ddd = new StringTokenizer(data, ",");
                StringBuilder output = new StringBuilder();
                int test = 0;
                
                while (ddd.hasMoreTokens()) {
                    test++;
                    String dd = ddd.nextToken();
                    output.setLength(0);
                    output.append(dd);
                    
                    Complex value;
                    
                    try {
                        // Values are evaluated at 1.0 like point components, and the first failure
                        // returns at once with the list label shown.
                        value = new Formula(output.toString()).evaluateAt(1.0);
                    } catch (ExpressionException ex) {
                        errorMessage =
                        "Value: x" + test + ":  " + ex.getMessage() + " <font color=red>" + ex.token + "</font>";
                        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                        moreView.setText(R.string.statistics_of_list);
                        return;
                    }
                    
                    if (value.im != 0.0) {
                        errorMessage =
                        "Value: x" + test
                        + ": <font color=red>x-values cannot contain imaginary numbers for statistical calculations.</font> ";
                        ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                        moreView.setText(R.string.statistics_of_list);
                        return;
                    }
                }
                
                // When every value passes, the preview turns grey and shows the list label.
                moreView.setTextColor(Color.rgb(130, 130, 130));
                moreView.setText(R.string.statistics_of_list);
                return;
            }
            
            else {
                errorMessage = "<font color=red>x-values cannot contain variables</font> ";
                moreView.setTextColor(Color.rgb(130, 130, 130));
                ansButton.setText(Calculator.fromHtml(ansPromptHtml));
                moreView.setTextColor(greenColor);
                moreView.setText(Calculator.fromHtml("Error!"));
            }
            
            moreView.setText(R.string.statistics_of_list);
            return;
        }
        
        // A plain number (type 0), or any input without a comma, is evaluated as one expression.
        if (expressionType == 0)
            evaluateToDisplay(inOrEx);
        
        else if (inOrEx.indexOf(',') < 0)
            evaluateToDisplay(inOrEx);
        
        else {
            // A comma marks a parametric pair whose halves are evaluated one after the other.
            // evaluateToDisplay overwrites expressionX, so the x result is saved in xValue before
            // y is evaluated.
            String exprX = getExprX();
            String exprY = getExprY();
            evaluateToDisplay(exprX);
            String xValue = expressionX;
            
            // Until y is done, the preview shows the x part followed by "..."; the "p(0) =" label
            // is added only when the text uses t or x.
            if (Expression.containsVariable(getExpr(), "tx")) {
                moreView.setText(Calculator.fromHtml("<html><font color=blue>p(0) = </font>(" + xValue + ", ...)"));
            }
            else moreView.setText("(" + xValue + ", ...)");
            
            evaluateToDisplay(exprY);
            
            // Both parts are shown together only if neither evaluation left an error. Both are
            // values at 0, because evaluateToDisplay evaluates there.
            if (errorMessage.trim().equals("")) {
                moreView
                    .setText(Calculator.fromHtml("<html><font color=blue>p(0) = </font>(" + xValue + ", " + expressionX + ")"));
                ansButton.setText(Calculator.fromHtml(ansHtml));
            }
        }
    } // updatePreview()
    
    
    
    /**
     * Parses and evaluates an expression at 0 and writes three results: expressionX (display
     * precision), rowLabel (16 digits) and expressionY (HTML polar forms). On failure it writes
     * errorMessage instead.
     */
    public final void evaluateToDisplay(String s) {
        Formula temp = new Formula("1");
        
        try {
            temp.parse("" + s);
            // validate runs before the variable checks, so a syntax error is reported before an
            // unsupported y, r or θ.
            temp.validate(temp.printable);
            
            if (Expression.containsVariable(temp.printable, "y"))
                throw new ExpressionException("Variable y cannot be used in numeric expressions.", "", "");
            
            if (Expression.containsVariable(temp.printable, "r"))
                throw new ExpressionException("Variable r cannot be used in numeric expressions.", "", "");
            
            if (Expression.containsVariable(temp.printable, "θ"))
                throw new ExpressionException("Variables θcannot be used in numeric expressions.", "", "");
            
            // Evaluating at 0 is why function previews are labelled f(0) and parametric ones p(0).
            Complex z = temp.evaluateAt(0.0);
            expressionX = z.format(Calculator.decimalPlaces, Calculator.notation);
            rowLabel = z.format(16, Calculator.notation);
            
            
            // Polar forms of the result, with the angle in radians or degrees
            if (!Expression.degreeMode)
                expressionY =
                expressionX + "<br>= " + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "cis("
                + new Complex(z.arg).format(Calculator.decimalPlaces, Calculator.notation) + ") <br>" + "= "
                + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "e^(" + new Complex(z.arg).format(Calculator.decimalPlaces, Calculator.notation)
                + "i)" + "<br>= " + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "[cos("
                + new Complex(z.arg).format(Calculator.decimalPlaces, Calculator.notation) + ") + i*sin(" + new Complex(z.arg).format(Calculator.decimalPlaces, Calculator.notation) + ")] <br>= "
                + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "(" + new Complex(z.arg).cis().format(Calculator.decimalPlaces, Calculator.notation) + ')';
            
            else
                expressionY =
                expressionX + "<br>= " + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "cis("
                + new Complex(z.arg * 180 / Math.PI).format(Calculator.decimalPlaces, Calculator.notation) + "°) <br>" + "= "
                + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "e^(" + new Complex(z.arg * 180 / Math.PI).format(Calculator.decimalPlaces, Calculator.notation)
                + "°i)" + " <br>= " + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "[cos("
                + new Complex(z.arg * 180 / Math.PI).format(Calculator.decimalPlaces, Calculator.notation) + "°)" + "+ i*sin(" + new Complex(z.arg * 180 / Math.PI).format(Calculator.decimalPlaces, Calculator.notation)
                + "°)] <br>=" + new Complex(z.abs()).format(Calculator.decimalPlaces, Calculator.notation) + "("
                + new Complex(z.arg * 180 / Math.PI).cis().format(Calculator.decimalPlaces, Calculator.notation) + ')';
            
            String arrow = "\u2220";
            
            
            
            if (useAngleSymbol) {
                // The replacement covers both strings, so any cis form inside the formatted value
                // changes too.
                expressionX = expressionX.replace("cis",arrow);
                expressionY = expressionY.replace("cis",arrow);
            }
            
            moreView.setTextColor(resultTextColor);
            moreView.setText(expressionX);
            
            
            // Plain numbers are reparsed as HTML without a label; functions (type 1) get the "f(0)
            // =" prefix; other types keep the plain text.
            if (expressionType == 0) {
                
                ansButton.setText(Calculator.fromHtml(ansHtml));
                CharSequence text = moreView.getText();
                
                moreView.setText(Calculator.fromHtml("" + text));
            }
            
            else if (expressionType == 1) {
                
                ansButton.setText(Calculator.fromHtml(ansHtml));
                moreView.setText(Calculator.fromHtml("<html><font color=blue>f(0) = </font>" + moreView.getText()));
            }
        } catch (ExpressionException ex) {
            moreView.setTextColor(Color.rgb(130, 130, 130));
            ansButton.setText(Calculator.fromHtml(ansPromptHtml));
            
            // The message puts the offending token in red and adds its context and hint on a
            // second line.
            String token = ex.token.trim();
            
            errorMessage =
                "" + ex.getMessage() + " <font color=red>" + token + "</font>" + "<br> "
                    + "<font color=black>" + ex.context + "</font>" + "<font color=red>"
                    + "</font>" + ex.hint;
        }
    } // evaluateToDisplay(String)
    
    
    /** Normalizes the input -- adds spaces after commas and semicolons and appends a default interval if none exists. */
    public final void normalizeInterval(boolean forceIt) {
        // Rewrites the field text into its standard spacing and makes sure an interval suits the
        // row's type. For type 1, "x^2intvl=(0,5)" becomes "x^2   intvl=(0, 5) ".
        Editable e = inputField.getText();
        
        if (e == null)
            return;
        
        // Spaces are stripped first, so the spacing added below is not doubled by repeated calls.
        String s = Expression.removeSpaces(e.toString());
        
        if (s.contains(","))
            s = Expression.replaceToken(s, ",", ", ", -1, false);
        
        if (s.contains(";"))
            s = Expression.replaceToken(s, ";", ";  ", -1, false);
        
        int iStart = s.indexOf("intvl=");
        
        if (iStart >= 0) {
            String intvl = s.substring(iStart).trim();
            // For parametric input the infinite ends become 0 and 2π. "-∞" has to be replaced
            // before "∞", or the left end would become "-2π".
            if (expressionType == 2)
            { intvl = Expression.replaceToken(intvl, "-\u221e", "0", -1, false);
            intvl = Expression.replaceToken(intvl, "\u221e", "2\u03c0", -1, false);}
            
            // Point data have no interval.
            if (expressionType == 4)
            s = s.substring(0, iStart).trim();
            
            else
            {
                String expr = s.substring(0, iStart).trim();
                s = expr + separator + intvl;
            }
            
            // The trailing space is kept only on this path; the default path trims its result.
            s = s + ' ';
        }
        
        
        // Interval not found. Append an appropriate default value.
        else {
            
            
            String intvl = "intvl=(-\u221e, \u221e)";
            
            // With forceIt the whole-line default is always kept; showValueTable uses this so
            // every type gets an interval.
            if (forceIt)
                ;
            
            else if (expressionType == 1) {
                // A function with no x gets no interval; one with x keeps the whole-line default.
                if (!Expression.containsVariable(s, "x"))
                    intvl = "";
            }
            
            else if (expressionType == 2)
                intvl = GraphView.DEFAULT_INTERVAL_TAU;
            
            else
                intvl = "";
            
            // With an empty interval the outer trim removes both the separator and the trailing
            // space, so only the expression is left.
            s = (s.trim() + separator + intvl + ' ').trim();
        }
        
        // The checkbox belongs to the selected row in `panelList`, which activate() sets to this
        // row's index. Its state is read before the text is rewritten and re-checked afterwards,
        // because clear() and append() fire the text watcher registered in the constructor. A box
        // that was unchecked is left as it is.
        GraphInputController input = panelList.get(PanelList.selectedIndex);
        CompoundButton box = input.checkBox;
        boolean single = box.isChecked();
        
        // Clearing and appending replaces the whole text, so the cursor position is not kept.
        e.clear();
        e.append(s);
        
        if (single)
            box.setChecked(true);
    } // normalizeInterval(boolean)
    
    
    
    /** Reformats the input, grouped in parentheses. */
    public final void reformatInput() {
        // Only reformats when there is no error
        if (!errorMessage.trim().equals(""))
            return;
        
        // Wraps the expression in parentheses and keeps any interval after it.
        Editable e = inputField.getText();
        
        if (e == null)
            return;
        
        String input = e.toString();
        String expr = getExpr();
        
        // A -2 from matchingParenEnd leaves the text unchanged and only moves the cursor to the
        // start.
        if (Expression.matchingParenEnd(getExpr()) == -2) {
            inputField.setSelection(0);
            return;
        }
        
        // The interval is read before the field is cleared, since getIntvl reads the field text.
        String intvl = getIntvl();
        e.clear();
        
        // When getExpr is the whole input there is no interval part, so only the wrapped
        // expression is written back.
        if (expr.equals(input))
            e.append(Expression.wrapInParentheses(expr));
        
        else {
            e.append(Expression.wrapInParentheses(expr)).append(separator).append(intvl);
        }
    } // reformatInput()
    
    
    
    /**
     * Checks an "intvl=(a, b)" string: a and b must be real constants without variables, and a
     * must be less than b. On failure it shows invalidInterval, sets errorMessage and returns
     * false.
     */
    public final boolean validateInterval(String intvlExpr) {
        
        // Data have no interval to check.
        if (expressionType == 4)
            return true;
        
        if (expressionType == 5)
            return true;
        
        // Interval begins after "=".
        intvlExpr = intvlExpr.substring(intvlExpr.indexOf("=") + 1);
        
        // Interval has two components.
        int iComma = intvlExpr.indexOf(',');
        
        double leftEnd;
        
        try {
            // A comma at index 0 or no comma at all means an end point is missing.
            if (iComma <= 0)
                throw new ExpressionException("Interval: An end point missing", "");
            
            if (!intvlExpr.startsWith("("))
                throw new ExpressionException("Missing ( before end point", " ");
            
            // Extracts the left end-point. It cannot be imaginary.
            Expression left = new Expression(intvlExpr.substring(1, iComma));
            
            // The check rejects i and j as well as the variables x, y, r, t and θ.
            if (Expression.containsVariable(left.printable, "ij"))
                throw new ExpressionException("Left end-point: must be real number.", " ");
            
            if (Expression.containsVariable(left.printable, "xyrtθ"))
                throw new ExpressionException("End points can not contain variable", " ");
            
            leftEnd = Expression.evaluate(left.constantsReplaced);
        } // try
        
        catch (ExpressionException ex) {
            moreView.setTextColor(greenColor);
            moreView.setText(R.string.invalidInterval);
            ansButton.setText(Calculator.fromHtml(ansPromptHtml));
            
            errorMessage = "Interval: left end point: " + ex.getMessage() + " </font>" + "<font color=red>" + ex.token + "</font>";
            return false;
        }
        
        try {
            // Check if a ) follows the second component,
            if (!intvlExpr.endsWith(")"))
            throw new ExpressionException("Missing ) after end point or extra characters after interval", " ");
            
            // The right end runs from after the comma up to the closing parenthesis, which must be
            // the last character, so any text after ")" fails.
            Expression right = new Expression(intvlExpr.substring(iComma + 1, intvlExpr.length() - 1));
            
            if (Expression.containsVariable(right.printable, "ij"))
                throw new ExpressionException("Right end-point: must be real number.", " ");
            
            if (Expression.containsVariable(right.printable, "xyrtθ"))
                throw new ExpressionException("End points can not contain variable", " ");
            
            
            double rightEnd = right.evaluateXY(0.0);
            
            // Equal ends are rejected as well, so an empty interval such as (1, 1) fails.
            if (leftEnd >= rightEnd)
                throw new ExpressionException("Right end point must be bigger than left end point.", "", "");
            
            return true;
        }
        
        catch (ExpressionException ex) {
            moreView.setTextColor(greenColor);
            moreView.setText(R.string.invalidInterval);
            ansButton.setText(Calculator.fromHtml(ansPromptHtml));
            
            errorMessage = "Interval: right end point: " + ex.getMessage() + " </font>" + "<font color=red>" + ex.token + "</font>";
        } // catch
        
        return false;
    } // validateInterval(String)
    
    
    
    /** Makes this row the active input and refreshes its preview. */
    public final void activate() {
        // Makes this row the calculator's current input and records its position as selectedIndex,
        // which normalizeInterval uses to find the row's checkbox.
        calculator.currentInput = inputField;
        PanelList.selectedIndex = position;
        
        // The keypad slides in only when no other action is running.
        if (!busy)
            animateKeypadIn();
        
        updateDegreeLabel();
        
        if (errorMessage.equals(""))
            updatePreview();
        
        // 600 ms is longer than the 500 ms slide that animateKeypadIn plays when the pager is
        // hidden; with the pager already visible, 300 ms is used.
        if (Calculator.viewPager.getVisibility() == View.VISIBLE)
            new Handler().postDelayed(new DelayedEnableRunnable(this, 0), 300);
        else
            new Handler().postDelayed(new DelayedEnableRunnable(this, 0), 600);
        
        // The preview is refreshed again here, whatever the error state.
        updatePreview();
    } // activate()
    
    
    
    /**
     * Shows a table of values of a function f(x) or a parametric curve p(t),
     * starting at the left end-point of the interval in steps of 0.5.
     */
    public static void showValueTable(GraphInputController graphInput) {
        // Lists eleven rows from the left end point a up to a + 5 in steps of 0.5. For a = -1 the
        // rows are -1, -0.5, ... 4, numbered from 0.
        CalcInputField inputField = graphInput.inputField;
        Editable input = inputField.getText();
        // Inserting an empty string deletes any selected text and updates the insertion flags
        // without adding characters.
        graphInput.insertText("");
        
        // Return if invalid input
        if (graphInput.isErrorShown())
            return;
        
        TextView moreView = graphInput.moreView;
        
        // Plain numbers, point data and value data have no table, so a hint string is shown for
        // each instead.
        if (graphInput.getExpressionType() == 0) {
            moreView.setText(R.string.function);
            return;
        }
        
        if (graphInput.getExpressionType() == 4) {
            moreView.setText(R.string.expressionTypePoints);
            return;
        }
        
        if (graphInput.getExpressionType() == 5) {
            moreView.setText(R.string.expressionTypePoint);
            return;
        }
        
        int lineNum = 0;
        moreView.scrollTo(0, 0);
        
        // A function needs x and a parametric curve needs t; without them there is nothing to
        // tabulate.
        if (graphInput.getExpressionType() == 1 && !Expression.containsVariable(graphInput.getExpr(), "x")) {
            moreView.setText(R.string.function);
            return;
        }
        
        if (graphInput.getExpressionType() == 2 && !Expression.containsVariable(graphInput.getExpr(), "t")) {
            moreView.setText(R.string.function);
            return;
        }
        
        
        // Normalizes the interval
        graphInput.normalizeInterval(true);
        
        if (!graphInput.validateInterval(graphInput.getIntvl())) {
            return;
        }
        
        // input is the live Editable, so this string already holds the text that normalizeInterval
        // rewrote.
        String e = input == null ? "null" : input.toString();
        
        if (e.indexOf("intvl=(") > 0)
            inputField.setSelection(e.indexOf(","));
        
        String interval = graphInput.getIntvl();
        // The plotter parses the interval into xDomains, and row 0 holds the left end that the
        // table starts from.
        graphInput.plotter.setInterval(interval, 0);
        
        double[][] xDomains = graphInput.plotter.xDomains;
        final double leftEnd = xDomains[0][0];
        
        // A table cannot start at minus infinity or at NaN, so the user is asked for a finite
        // start.
        if (Double.isInfinite(leftEnd) || Double.isNaN(leftEnd)) {
            moreView.setText("Values are calculated starting at the left end-point. "
                + "Change the left end point to a finite value.");
            
            moreView.setTextColor(graphInput.errorColor);
            e = input == null ? "null" : input.toString();
            inputField.setSelection(e.indexOf(","));
            
            
            // The later call wins: the cursor ends just after the first ∞, or at the comma when
            // the end is NaN. Text with no ∞ gives index 0.
            inputField.setSelection(e.indexOf("\u221e") + 1);
            
            if (Double.isNaN(leftEnd))
                inputField.setSelection(e.indexOf(","));
            
            return;
        }
        
        // Display all the values.
        moreView.setGravity(Gravity.START);
        
        if (graphInput.getExpressionType() == 2) {
            double t = xDomains[0][0];
            double t1 = t + 5.0;
            moreView.setTextColor(resultTextColor);
            moreView.setText("      t      |   p(t)\n");
            moreView.append("------------------------\n");
            String tx = graphInput.getExprX();
            String ty = graphInput.getExprY();
            
            // Ans is replaced only when ansValue is not blank, and in both components.
            if (!graphInput.ansValue.trim().equals("")) {
                tx = Expression.replaceToken(tx, "Ans", '(' + graphInput.ansValue + ')', -1, false);
                ty = Expression.replaceToken(ty, "Ans", '(' + graphInput.ansValue + ')', -1, false);
            }
            
            final Formula txFormula = new Formula(tx);
            final Formula tyFormula = new Formula(ty);
            
            // Adding 0.5 is exact for moderate doubles, so a finite start gives exactly eleven
            // rows.
            while (t <= t1) {
                if (t >= 0) {
                    moreView.append("" + lineNum + ")  " + Expression.roundTo(t, 4) + "  |  (" + txFormula.evaluateAt(t).format(Calculator.decimalPlaces, Calculator.notation)
                        + ", " + tyFormula.evaluateAt(t).format(Calculator.decimalPlaces, Calculator.notation) + ")\n");
                    ++lineNum;
                } // if
                
                else {
                    moreView.append("" + lineNum + ")  " + Expression.roundTo(t, 4) + "  |  (" + txFormula.evaluateAt(t).format(Calculator.decimalPlaces, Calculator.notation)
                        + ", " + tyFormula.evaluateAt(t).format(Calculator.decimalPlaces, Calculator.notation) + ")\n");
                    ++lineNum;
                } // else
                t = t + 0.5;
            } // while
        } // if
        
        
        else {
            if (graphInput.getExpressionType() == 1) {
                double x = xDomains[0][0];
                double x1 = x + 5.0;
                moreView.setTextColor(resultTextColor);
                moreView.setText("      x      |   f(x)\n");
                moreView.append("------------------------\n");
                String expr = graphInput.getExpr();
                
                if (!graphInput.ansValue.trim().equals(""))
                    expr = Expression.replaceToken(expr, "Ans", '(' + graphInput.ansValue + ')', -1, false);
                
                final Formula function = new Formula(expr);
                
                while (x <= x1) {
                    // Non-negative x gets one more space after the row number, which lines it up
                    // with rows that carry a minus sign.
                    if (x >= 0) {
                        moreView.append("" + lineNum + ")   " + Expression.roundTo(x, 4) + "  |  "
                            + function.evaluateAt(x).format(Calculator.decimalPlaces, Calculator.notation) + "\n");
                        ++lineNum;
                    } // if
                    
                    else {
                        moreView.append("" + lineNum + ")  " + Expression.roundTo(x, 4) + "  |  "
                            + function.evaluateAt(x).format(Calculator.decimalPlaces, Calculator.notation) + "\n");
                        ++lineNum;
                    } // else
                    x = x + 0.5;
                } // while
            } // if
        } // else
    } // showValueTable(GraphInputController)
    
    
    
    /** Slides the keypad and the main panel in, if the keypad is not visible. */
    public final void animateKeypadIn() {
        // The keypad is already on screen when the pager is visible, so nothing is animated.
        if (Calculator.viewPager.getVisibility() == View.VISIBLE)
            return;
        
        int inputHeight = Calculator.inputHeight;
        int width = Calculator.screenWidth;
        // The keypad and the panel always slide in from the left, and also from below when
        // backPressed is set.
        int height = Calculator.backPressed ? Calculator.viewPager.getHeight() : 0;
        
        // Both views start one screen width to the left, and at the pager's height below when
        // backPressed is set, and end at their normal positions.
        float fromX = -width;
        float fromY = height;
        long duration = 500;
        
        Animation keypadSlide = new TranslateAnimation(fromX, 0.0F, fromY, 0.0F);
        keypadSlide.setDuration(duration);
        // fillAfter keeps each view at its end position after the 500 ms slide.
        keypadSlide.setFillAfter(true);
        
        Animation panelSlide = new TranslateAnimation(fromX, 0.0F, fromY, 0.0F);
        panelSlide.setDuration(duration);
        panelSlide.setFillAfter(true);
        
        Calculator.viewPager.startAnimation(keypadSlide);
        calculator.pagerContainer.startAnimation(panelSlide);
        // A zero delay still runs the output runnable after the current message, once both
        // animations have started.
        new Handler().postDelayed(new ShowOutputRunnable(this, inputHeight), 0L);
    } // animateKeypadIn()
}

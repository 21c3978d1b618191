/*
 * Drives the input panels of a freshly built Calculator through keys and panel buttons, and reads
 * the live result in moreView, the Ans button's label and the panel list. Each test starts from
 * the activity's two preset panels, and select returns the panel that then receives the typed
 * keys.
 */
package com.norlefen.scientificcalculatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norlefen.scientificcalculatorpro.User.find;
import static com.norlefen.scientificcalculatorpro.User.idle;
import static com.norlefen.scientificcalculatorpro.User.select;
import static com.norlefen.scientificcalculatorpro.User.type;

import android.view.View;

import app.graph.GraphInputController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input panels, driven through the keypad as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private Calculator calculator;

    @Before
    public void start() {
        calculator = Robolectric.buildActivity(Calculator.class).setup().get();
    }

    private static String result(GraphInputController panel) {
        return panel.moreView.getText().toString();
    }

    @Test
    public void typedExpressionShowsItsResultLive() {
        GraphInputController panel = select(calculator, 1);
        // Once x appears the result becomes a function value: f(0) = 2 + 3i·0 = 2.
        type("2", "+", "3", "i");
        assertEquals("2 + 3i", result(panel));
        type("*", "x");
        assertEquals("f(0) = 2", result(panel));
        // A trailing operator makes the input invalid, so Ans shows "?Ans", and a click shows the
        // parser's message.
        type("+");
        assertEquals("?Ans", panel.ansButton.getText().toString());
        panel.ansButton.performClick();
        assertTrue(result(panel), result(panel).startsWith("Operand Expected: +"));
        panel.inputField.setText("1, , 2");
        // The cursor sits at the end, index 6 of "1, , 2", so the separator is appended even after
        // an empty entry.
        panel.inputField.setSelection(6);
        type(", ");
        assertEquals("1, , 2, ", panel.inputField.getText().toString());
    }

    @Test
    public void ansIsAssignedPerPanel() {
        GraphInputController panel = select(calculator, 1);
        type("2", "+", "3");
        // A long press writes Ans into the panel; the later 10·Ans = 50 shows that panel 1 kept
        // its own 5 from 2+3, not panel 0's 4.
        panel.ansButton.performLongClick();
        assertEquals("Ans", panel.inputField.getText().toString());
        GraphInputController first = select(calculator, 0);
        type("4");
        first.ansButton.performLongClick();
        select(calculator, 1);
        type("1", "0");
        panel.ansButton.performClick();
        assertEquals("10Ans", panel.inputField.getText().toString());
        assertEquals("50", result(panel));
    }

    @Test
    public void panelsAreAddedDuplicatedDeletedRestoredAndResized() {
        GraphInputController first = select(calculator, 0);
        type("7");
        // A tap adds an empty panel and a long press copies "7" in just below; deleting that copy
        // and long-pressing back restores it at index 1 with its number "2. ".
        first.addButton.performClick();
        idle();
        assertEquals(3, calculator.panels.size());
        first.addButton.performLongClick();
        idle();
        assertEquals(4, calculator.panels.size());
        assertEquals("7", calculator.panels.get(1).inputField.getText().toString());
        calculator.panels.get(1).backButton.performClick();
        idle();
        assertEquals(3, calculator.panels.size());
        calculator.panels.get(1).backButton.performLongClick();
        idle();
        assertEquals(4, calculator.panels.size());
        assertEquals("7", calculator.panels.get(1).inputField.getText().toString());
        assertEquals("2. ", calculator.panels.get(1).numberView.getText().toString());

        View buttons = calculator.panels.scrollContainer;
        int height = Calculator.inputHeight;
        // "↑" shrinks the input area by 10 dp, converted to pixels with density, and the container
        // follows; the fullscreen button restores the default height.
        find(buttons, "↑").performClick();
        idle();
        assertEquals(height - (int) (10 * Calculator.density), Calculator.inputHeight);
        assertEquals(Calculator.inputHeight, calculator.inputContainer.getLayoutParams().height);
        find(buttons, calculator.getString(R.string.label_fullscreen)).performClick();
        idle();
        assertEquals(Calculator.defaultInputHeight, Calculator.inputHeight);
    }

    @Test
    public void resultTapListsTheValueTableOfAFunction() {
        GraphInputController panel = select(calculator, 1);
        // The table has two header lines and then rows 0 to 10; row 0 is x = 1.0 with 1² = 1, and
        // row 10 is x = 6.0 with 6² = 36.
        type("x", "^", "2", "intvl=(", "1", ", ", "2", ")");
        panel.moreView.performClick();
        String[] lines = result(panel).split("\n");
        assertEquals(13, lines.length);
        assertEquals("0)   1.0  |  1", lines[2]);
        assertEquals("10)   6.0  |  36", lines[12]);
    }
}

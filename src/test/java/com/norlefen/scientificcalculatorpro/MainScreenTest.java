/*
 * Drives the main Calculator activity under Robolectric through its keys, toolbar menu and
 * navigation drawer, and reads the outcome from panels, started intents and toasts. Each test
 * builds a fresh activity, but Calculator.viewPager and PanelList.selectedIndex are static fields
 * that outlive it. One test destroys the activity and builds it again to check that the chosen
 * settings come back.
 */
package com.norlefen.scientificcalculatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norlefen.scientificcalculatorpro.User.find;
import static com.norlefen.scientificcalculatorpro.User.idle;
import static com.norlefen.scientificcalculatorpro.User.select;
import static com.norlefen.scientificcalculatorpro.User.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;

import app.graph.GraphInputController;
import app.graph.PanelList;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its keypad bar, its menu and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The controller is kept, unlike in the other tests, so that one test can destroy the activity
     * and build it again.
     */
    private ActivityController<Calculator> controller;
    private Calculator calculator;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Calculator.class).setup();
        calculator = controller.get();
    }

    /** Lets the drawer's slide run: it moves as the window is drawn. */
    private void settle() {
        // The bitmap is only a drawing target; ten 100 ms steps give the slide a second of looper
        // time, with a full draw after each step.
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            calculator.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    private void longPress(String key) {
        // Keys are looked up by their label inside the static keypad pager.
        find(Calculator.viewPager, key).performLongClick();
        idle();
    }

    private void tap(int id) {
        calculator.findViewById(id).performClick();
        idle();
    }

    private void hold(int id) {
        calculator.findViewById(id).performLongClick();
        idle();
    }

    /** Picks an item of the toolbar's options menu, as a tap on it does. */
    private void pick(int id) {
        calculator.toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static String input(GraphInputController panel) {
        return panel.inputField.getText().toString();
    }

    @Test
    public void startsWithToolbarDrawerTwoKeypadPagesAndTwoPanels() {
        // At start the pager holds two pages and there are two panels, the first preloaded with a
        // product whose result begins "-5 + 10i".
        assertEquals(2, Calculator.viewPager.getChildCount());
        assertEquals(2, calculator.panels.size());
        GraphInputController first = calculator.panels.get(0);
        assertEquals("(1+2i)(3+4i)", input(first));
        assertTrue(first.moreView.getText().toString(), first.moreView.getText().toString().startsWith("-5 + 10i"));

        // Clicking each ImageButton child of the toolbar must open the drawer, which is checked
        // only after the slide has settled.
        for (int i = 0; i < calculator.toolbar.getChildCount(); i++)
            if (calculator.toolbar.getChildAt(i) instanceof ImageButton)
                calculator.toolbar.getChildAt(i).performClick();
        settle();
        assertTrue(calculator.drawer.isDrawerOpen(Gravity.START));
        Menu drawerMenu = ((com.google.android.material.navigation.NavigationView) calculator.findViewById(R.id.nav_view_main_menu)).getMenu();
        // Picking an item closes the drawer and starts its screen; each getNextStartedActivity
        // call takes one started intent, so the three checks read three different starts.
        drawerMenu.performIdentifierAction(R.id.nav_matrix_calculator, 0);
        settle();
        assertFalse(calculator.drawer.isDrawerOpen(Gravity.START));
        assertEquals(HTMLCalculator.class.getName(), shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
        drawerMenu.performIdentifierAction(R.id.nav_online_matrix_calculator, 0);
        assertEquals("Online Matrix Calculator", shadowOf(calculator).getNextStartedActivity().getStringExtra("title"));
        drawerMenu.performIdentifierAction(R.id.nav_graph, 0);
        assertEquals(GraphCanvas_FullScr.class.getName(), shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearsRestoresDeletesAndMovesTheCursor() {
        GraphInputController panel = select(calculator, 1);
        type("1", "2", "3", "4");
        // A tap clears only the selected panel and a second tap restores it; a long press does the
        // same to every panel at once, as panel 0's preset text shows.
        tap(R.id.btn_del);
        assertEquals("", input(panel));
        tap(R.id.btn_del);
        assertEquals("1234", input(panel));

        hold(R.id.btn_del);
        assertEquals("", input(calculator.panels.get(0)));
        assertEquals("", input(panel));
        hold(R.id.btn_del);
        assertEquals("(1+2i)(3+4i)", input(calculator.panels.get(0)));
        assertEquals("1234", input(panel));

        select(calculator, 1);
        // Typing sin inserts "sin()"; from there a right tap and two left taps leave "1234sin",
        // one more left tap removes the whole name, and up, up, down take out the 3.
        type("1", "2", "3", "4", "sin");
        assertEquals("1234sin()", input(panel));
        tap(R.id.btn_page_right);
        tap(R.id.btn_page_left);
        tap(R.id.btn_page_left);
        assertEquals("1234sin", input(panel));
        tap(R.id.btn_page_left);
        assertEquals("1234", input(panel));
        tap(R.id.btn_page_up);
        tap(R.id.btn_page_up);
        tap(R.id.btn_page_down);
        assertEquals("124", input(panel));
        // Long presses jump to the ends: up goes to index 0, and right goes to index 3, the end of
        // "124".
        hold(R.id.btn_page_up);
        assertEquals(0, panel.inputField.getSelectionStart());
        hold(R.id.btn_page_right);
        assertEquals(3, panel.inputField.getSelectionStart());
    }

    @Test
    public void angleUnitKeySwitchesBetweenRadiansAndDegrees() {
        GraphInputController panel = select(calculator, 1);
        // In radians sin(90) ≈ 0.894; the angle key recomputes the open panel at once, giving 1 in
        // degrees and the radian value again after the second tap.
        type("sin", "9", "0");
        assertTrue(panel.moreView.getText().toString().startsWith("0.894"));
        tap(R.id.button_angleUnit);
        assertEquals("Deg", ((TextView) calculator.findViewById(R.id.button_angleUnit)).getText().toString());
        assertEquals("1", panel.moreView.getText().toString());
        tap(R.id.button_angleUnit);
        assertEquals("Rad", ((TextView) calculator.findViewById(R.id.button_angleUnit)).getText().toString());
        assertTrue(panel.moreView.getText().toString().startsWith("0.894"));
    }

    @Test
    public void storesAndRecallsResultAndExpression() {
        GraphInputController panel = select(calculator, 1);
        // With nothing stored the key only shows a toast; AC on "2+3" stores both parts, after
        // which a tap recalls the result 5 and a hold recalls the expression.
        tap(R.id.ShowQuantities);
        assertEquals("No value was stored", ShadowToast.getTextOfLatestToast());
        assertEquals("", input(panel));
        type("2", "+", "3");
        tap(R.id.btAC);
        select(calculator, 1);
        tap(R.id.ShowQuantities);
        assertEquals("5", input(panel));
        select(calculator, 1);
        hold(R.id.ShowQuantities);
        assertEquals("2+3", input(panel));
    }

    @Test
    public void keypadLongPressesInsertTheirExpressions() {
        GraphInputController panel = select(calculator, 1);
        // Traced through the assert, the six long presses add (1/4), ∞, (π/180), (180/π), E and
        // (ceil()), in that order.
        longPress("4");
        longPress("0");
        longPress("π");
        longPress("asin");
        longPress("E");
        longPress("floor");
        assertEquals("(1/4)∞(π/180)(180/π)E(ceil())", input(panel));
        select(calculator, 1);
        type("5");
        // A long press on ", " gives "; ", and one on "!" leaves the text as it is and lists C(5,
        // 2) = 5!/(2!·3!) = 10 and P(5, 2) = 5!/3! = 20.
        longPress(", ");
        type("2");
        longPress("!");
        assertEquals("5; 2", input(panel));
        String shown = panel.moreView.getText().toString();
        assertTrue(shown, shown.contains("C(5, 2) = 10") && shown.contains("P(5, 2) = 20"));
        // With only commas the first argument, n, is empty, and a toast reports it.
        select(calculator, 1).inputField.setText(",,");
        longPress("!");
        assertEquals("n: Empty expression", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsApplyAndSurviveARestart() {
        pick(R.id.MI_colorScheme_azure);
        pick(R.id.actionColor_inputWindow_gold);
        pick(R.id.a2i_set);
        pick(R.id.isJ_set);
        pick(R.id.MI_button_shape_round);
        pick(R.id.action_autoSwipe);
        pick(R.id.show_sys_keypad);
        pick(R.id.FullScreenScrolllingMenuItem);
        int azure = calculator.getResources().getColor(R.color.azure);
        assertEquals(azure, ((ColorDrawable) Calculator.viewPager.getBackground()).getColor());
        assertEquals("e", ((TextView) calculator.findViewById(R.id.tv_cis_symbol)).getText().toString());
        assertEquals("j", ((TextView) calculator.findViewById(R.id.tv_imaginary_unit)).getText().toString());

        // An index one past the last panel is left selected when the activity is destroyed; after
        // the rebuild panel 0's field is the current input.
        PanelList.selectedIndex = calculator.panels.size();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Calculator.class).setup();
        calculator = controller.get();
        idle();
        assertEquals(calculator.panels.get(0).inputField, calculator.currentInput);
        assertEquals(azure, ((ColorDrawable) Calculator.viewPager.getBackground()).getColor());
        assertEquals(calculator.getResources().getColor(R.color.gold), ((ColorDrawable) calculator.inputContainer.getBackground()).getColor());
        assertEquals("e", ((TextView) calculator.findViewById(R.id.tv_cis_symbol)).getText().toString());
        assertEquals("j", ((TextView) calculator.findViewById(R.id.tv_imaginary_unit)).getText().toString());
        Menu menu = calculator.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.MI_colorScheme_azure).isChecked());
        assertTrue(menu.findItem(R.id.MI_button_shape_round).isChecked());
        // The round shape gives function keys and digit keys alike the selector_gradient
        // background.
        assertEquals(R.drawable.selector_gradient, shadowOf(find(Calculator.viewPager, "sin").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.selector_gradient, shadowOf(find(Calculator.viewPager, "7").getBackground()).getCreatedFromResId());
        // a2i_set and action_autoSwipe read unchecked after one pick each, while isJ_set,
        // show_sys_keypad and the full-screen item read checked.
        assertFalse(menu.findItem(R.id.action_autoSwipe).isChecked());
        assertFalse(menu.findItem(R.id.a2i_set).isChecked());
        assertTrue(menu.findItem(R.id.isJ_set).isChecked());
        assertTrue(menu.findItem(R.id.show_sys_keypad).isChecked());
        assertTrue(menu.findItem(R.id.FullScreenScrolllingMenuItem).isChecked());
        // With auto-swipe unchecked, a function key leaves the pager on page 0.
        Calculator.viewPager.setCurrentItem(0);
        type("sin");
        assertEquals(0, Calculator.viewPager.getCurrentItem());
    }

    @Test
    public void helpPagesAndStoreOpenFromTheMenu() {
        // The ids are kept as strings beside their titles and parsed back before each pick.
        String[][] pages = {{"" + R.id.action_longPresses, "Long Presses"}, {"" + R.id.action_help, "Instruction"}, {"" + R.id.action_about, "About"}};
        for (String[] page : pages) {
            pick(Integer.parseInt(page[0]));
            Intent intent = shadowOf(calculator).getNextStartedActivity();
            assertEquals(CalcWebView.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getStringExtra("title"));
        }
        // Both store entries must start an ACTION_VIEW intent to the same store page.
        for (int id : new int[] {R.id.RateOrBuyMenuItem, R.id.rateApp}) {
            pick(id);
            Intent intent = shadowOf(calculator).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.norlefen.scientificcalculatorpro", intent.getDataString());
        }
    }
}

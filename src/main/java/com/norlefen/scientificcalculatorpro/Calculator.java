/*
 * Runs the calculator screen. The screen has a scrolling column of input panels above or beside a
 * paged keypad. onCreate reads settings and each panel's text from the "setting" SharedPreferences
 * file, and onStop writes them back under the same keys. Keypad handlers first call resolveInput
 * to pick the panel at PanelList.selectedIndex, then reach that panel through currentPanel, then
 * edit its field's Editable. Menu items change the style fields and reapply them.
 * onPrepareOptionsMenu copies those fields back into check marks. Many fields are public static,
 * so the panels, keypad and listener classes share them.
 */
package com.norlefen.scientificcalculatorpro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.MenuCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Objects;

import app.graph.ButtonClickListener;
import app.graph.CalcInputField;
import app.graph.CalculatorKeypadAdapter;
import app.graph.CalculatorResultListener;
import app.graph.ClickActionListener;
import app.graph.Expression;
import app.graph.ExpressionRow;
import app.graph.GraphInputController;
import app.graph.GraphView;
import app.graph.PanelList;
import app.graph.ScrollButtonClickListener;
import app.graph.SlidingScrollView;

public class Calculator extends AppCompatActivity {
   /**
    * Set to true in the constructor and never reassigned, because it is final. showGraphStat
    * checks it before opening the graph screen.
    */
   public final boolean licensed;
   public Toolbar toolbar;
   public DrawerLayout drawer;
   public ActionBarDrawerToggle drawerToggle;
   public SlidingScrollView slidingScrollView;
   public LinearLayout inputContainer;
   public LinearLayout pagerContainer;
   /**
    * Static keypad pager. It is set in onCreate, and the insert, back and background methods all
    * use it.
    */
   public static ViewPager viewPager;
   public ArrayList<String> entries;
   public LinearLayout sideContainer;
   public CalcInputField currentInput;
   public PanelList panels;
   /**
    * Read in onCreate with defaults 0 and 4, and saved in onStop. No method here changes them, so
    * other classes that can reach these static fields set them.
    */
   public static int notation, decimalPlaces;
   public int inputColorId, keypadColorId;
   public static int backgroundColor, defaultBackground;
   public static String lastExpression, lastResult, lastAnswer;
   public static int defaultAccentColor, defaultResultColor, defaultInputColor;
   /**
    * isAngleForCis starts as true, and onCreate reloads it with true as the fallback. The a2i_set
    * menu item flips it along with the cis symbol label.
    */
   public static boolean isJforI, isAngleForCis = true;
   public static boolean isGradient, isRoundButton;
   public static boolean isLandscape, inputsCleared;
   /**
    * Pixel sizes from the display metrics. The default input width and height are fractions of
    * screenWidth and screenHeight.
    */
   public static int screenWidth, screenHeight, defaultInputWidth, defaultInputHeight;
   public static int inputWidth, inputHeight;
   public static float density;
   /**
    * onBackPressed sets this to true. It goes back to false only when the keypad is brought back
    * in. When the activity finishes, it stays true.
    */
   public static boolean backPressed;
   /**
    * When true, insertAC_LP turns the keypad pager to page 1 after inserting a function.
    */
   public boolean autoSwipe;
   public String savedInput = "";
   public boolean isDegreeMode;
   /**
    * Set before each launch through the launcher: 1 for the constants or converter screen, 2 for
    * number format, 3 for the graph/stat screen.
    */
   public int launchTarget;
   public CalculatorKeypadAdapter keypadAdapter;
   /**
    * recall inserts this text into the current field. An empty string counts as nothing stored.
    */
   public String memory = "";
   public static ActivityResultLauncher<Intent> launcher;

   public Calculator()
   {
      super();
      licensed = true ;
   }

   public static String pendingText = "";

   /**
    * From API 24 on, it uses HtmlCompat in legacy mode. Older releases get the one-argument
    * Html.fromHtml. The delete methods use the Spanned result to rebuild the answer button label
    * from HTML.
    */
   public static Spanned fromHtml(String html) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
         return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
      } else {
         return Html.fromHtml(html);
      }
   }

   /**
    * Turns PanelList.selectedIndex into a usable field and makes it currentInput. -1 rebuilds the
    * views and selects panel 0. An index equal to panels.size() or panelCount wraps to 0: with 3
    * panels, index 3 becomes 0. If the lookup throws, the message is toasted and panel 0's field
    * is returned. In that case currentInput is not set and no focus is requested.
    */
   public final CalcInputField resolveInput() {
      int selectedIndex = PanelList.selectedIndex;
      if(selectedIndex == -1)
      {
         panels.rebuildViews();
         PanelList.selectedIndex = 0;
         selectedIndex = 0;
      }
      if(selectedIndex == panels.size() || selectedIndex == panels.panelCount)
      {
         PanelList.selectedIndex = 0;
         selectedIndex = 0;
      }
      try {
         currentInput = panels.get(selectedIndex).inputField;
      } catch (Exception e) {
         showLongToast(e.getMessage());
         return panels.get(0).inputField;
      }
      // Focus moves to the resolved field, so the selection that later cursor operations read
      // belongs to it.
      currentInput.requestFocus();
      return currentInput;
   }
   /**
    * Maps the checked menu id to a background for inputContainer. The pink id gives white. An id
    * matching none of the four leaves the background as it is.
    */
   public final void applyInputColor(){
      if(inputColorId == R.id.actionColor_inputWindow_pink)
         inputContainer.setBackgroundColor(Color.WHITE);
      else if(inputColorId == R.id.actionColor_inputWindow_peachPuff)
         inputContainer.setBackgroundColor(getResources().getColor(R.color.peachpuff));
      else if(inputColorId == R.id.actionColor_inputWindow_gold)
         inputContainer.setBackgroundColor(getResources().getColor(R.color.gold));
      else if(inputColorId == R.id.actionColor_inputWindow_greenDark)
         inputContainer.setBackgroundColor(getResources().getColor(R.color.darkgreen));
   }
   // the panel that holds the current input field, four levels up
   public final GraphInputController currentPanel(){
      // Throws ClassCastException if the view nesting around the field changes. Callers must
      // refresh currentInput through resolveInput first, or a field from a different panel is
      // used.
      return (GraphInputController) currentInput
            .getParent()
            .getParent()
            .getParent()
            .getParent();
   }
   /**
    * Resolves first so that currentPanel climbs from the currently selected field.
    */
   public final void insertText(String text) {
      currentInput = resolveInput();
      currentPanel().insertText(text);
   }

   /**
    * Starts the Conversions screen through the shared launcher, with value "1" and quantity
    * "Constants" as extras. launchTarget is set to 1.
    */
   public final void openConstants() {
      launchTarget = 1;
      Intent intent = new Intent(this, Conversions.class);
      intent.putExtra("value", "1");
      intent.putExtra("quantity", "Constants");
      launcher.launch(intent);
   }

   /**
    * Same shape as openConstants, but it starts Converter with quantity "units". It also sets
    * launchTarget to 1.
    */
   public final void openConverter() {
      launchTarget = 1;
      Intent intent = new Intent(this, Converter.class);
      intent.putExtra("value", "1");
      intent.putExtra("quantity", "units");
      launcher.launch(intent);
   }

   /**
    * Paints the pager and its container with the same colour. Call it after backgroundColor
    * changes so both stay in step.
    */
   public final void applyBackground() {
      viewPager.setBackgroundColor(backgroundColor);
      pagerContainer.setBackgroundColor(backgroundColor);
   }

   /**
    * Picks one of four selector drawables from the two flags; both true gives the gradient-round
    * one. It applies the same drawable to the input buttons and the keypad buttons.
    */
   public final void applyButtonStyle() {
      if(isGradient && isRoundButton)
      {
         styleInputButtons(R.drawable.selector_gradient_round);
         styleKeypadButtons(R.drawable.selector_gradient_round);
      }
      else if(isGradient)
      {
         styleInputButtons(R.drawable.selector_gradient);
         styleKeypadButtons(R.drawable.selector_gradient);
      }
      else if(isRoundButton)
      {
         styleInputButtons(R.drawable.selector_round);
         styleKeypadButtons(R.drawable.selector_round);
      }
      else
      {
         styleInputButtons(R.drawable.selector);
         styleKeypadButtons(R.drawable.selector);
      }
   }
   /**
    * Sets the drawable on each direct child of keypadContainer. Each child has its own try, so a
    * failure is toasted and the loop goes on to the next child.
    */
   public final void styleKeypadButtons(int drawableRes) {
      ConstraintLayout container = findViewById(R.id.keypadContainer);
      View temp;
      for(int i = 0; i < container.getChildCount(); i++)
      {
         try {
            temp = container.getChildAt(i);
            temp.setBackgroundResource(drawableRes);
         }
         catch (Exception e){
            showLongToast(e.getMessage());
         }
      }
   }

   /**
    * A missing container is reported with a "null" toast. The try here wraps the whole loop, so
    * the first failure stops the children after it.
    */
   public final void styleInputButtons(int drawableRes) {
      ConstraintLayout container = findViewById(R.id.constraintLayout_inputButtons);
      if(container==null)
         showLongToast("null");
      else
      {
         try{
            View temp;
            for(int i = 0; i < container.getChildCount(); i++)
            {
               temp = container.getChildAt(i);
               temp.setBackgroundResource(drawableRes);
            }
         }
         catch (Exception e){
            showLongToast(e.getMessage());
         }
      }
   }
   public final void showLongToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
   }

   public final void showShortToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Works as a toggle. Text that is not blank is kept in panel.text, the field is cleared, and
    * the preview shows " ...". A blank field gets panel.text appended. Example: "2+3" is cleared
    * and kept; a second press restores "2+3".
    */
   public void clear(View view) {
      currentInput = resolveInput();
      CalcInputField inputField = currentInput;
      GraphInputController panel = currentPanel();
      Editable inputData = inputField.getText();
      if(inputData != null) {
         String inputString = inputData.toString();
         if(!inputString.trim().equals("")) {
            panel.text = inputString;
            inputData.clear();
            panel.moreView.setText(" ...");
         }
         else if(inputString.trim().equals("")) {
            inputData.append(panel.text);
         }
      }
   }
   /**
    * Deletes backwards from the caret. If the field is empty, it instead restores the text that
    * clear kept, and empties that store so a second restore adds nothing.
    */
   public void deleteLeft(View view) {
      currentInput = resolveInput();
      CalcInputField inputField = currentInput;
      GraphInputController panel = currentPanel();
      TextView tvAns = panel.moreView;
      // Resets any scroll of the preview before its text is measured and replaced.
      tvAns.scrollTo(0,0);
      // A wrapped preview with no error is rebuilt and cut to 15 characters. "..." is added only
      // beyond 20: 18 characters show 15 with no ellipsis, 25 characters show 15 plus "...".
      if(tvAns.getLineCount()>1 && panel.errorMessage.equals(""))
      {
         panel.updatePreview();
         int previewLength = 15;
         CharSequence previewText = tvAns.getText();
         int textLength = previewText.length();
         CharSequence subtext = previewText.subSequence(0, Math.min(textLength, previewLength));
         subtext = (textLength > previewLength +5 ? subtext+"..." : subtext);
         tvAns.setText(subtext);
      }
      // If the preview still takes more than one line, it becomes just "...". The answer button
      // gets its earlier HTML label back.
      if(tvAns.getLineCount()>1)
      {
         tvAns.setText("...");
         panel.ansButton.setText(fromHtml(panel.previousText));
      }
      Editable inputData = inputField.getText();
      if(inputData != null) {
         if(inputData.toString().equals("")) {
            inputData.append(panel.text);
            panel.text = "";
         }
         else {
            // min and max are used because the selection start can come after its end when text is
            // selected backwards.
            int startSelect = Math.min(inputField.getSelectionStart(), inputField.getSelectionEnd());
            int endSelect = Math.max(inputField.getSelectionStart(), inputField.getSelectionEnd());
            // The deletion width is the length of a function name ending at the caret, as reported
            // by Expression, with a floor of 1. Text ending in "Ans" removes all 3 letters at
            // once.
            int deleteN = Expression.suffixFunctionLength(inputData.subSequence(0, endSelect) + "");
            if(deleteN == 0)
               deleteN = 1;
            if(inputData.subSequence(0, endSelect).toString().endsWith("Ans"))
               deleteN = 3;
            // A bare caret at position 0 deletes nothing. A selection is removed whole, whatever
            // deleteN is.
            if(startSelect == endSelect && startSelect > 0)
               inputData.replace(endSelect-deleteN, endSelect, "");
            if(startSelect < endSelect)
               inputData.replace(startSelect, endSelect, "");
            panel.resetSelection = true;
         }
      }
   }
   /**
    * Uses the same preview shortening as deleteLeft. It removes the selection, or the one
    * character after a bare caret. A caret at the end of the text does nothing. Function names are
    * not grouped here.
    */
   public void deleteRight(View view) {
      currentInput = resolveInput();
      CalcInputField inputField = currentInput;
      GraphInputController panel = currentPanel();
      TextView tvAns = panel.moreView;
      tvAns.scrollTo(0,0);
      if(tvAns.getLineCount()>1 && panel.errorMessage.equals(""))
      {
         panel.updatePreview();
         int previewLength = 15;
         CharSequence previewText = tvAns.getText();
         int textLength = previewText.length();
         CharSequence subtext = previewText.subSequence(0, Math.min(textLength, previewLength));
         subtext = (textLength > previewLength +5 ? subtext+"..." : subtext);
         tvAns.setText(subtext);
      }
      if(tvAns.getLineCount()>1)
      {
         tvAns.setText("...");
         panel.ansButton.setText(fromHtml(panel.previousText));
      }
      Editable inputData = inputField.getText();
      if(inputData != null) {
         if(inputData.toString().equals("")) {
            inputData.append(panel.text);
            panel.text = "";
         }
         else {
            int startSelect = Math.min(inputField.getSelectionStart(), inputField.getSelectionEnd());
            int endSelect = Math.max(inputField.getSelectionStart(), inputField.getSelectionEnd());
            if(startSelect < endSelect)
               inputData.replace(startSelect, endSelect, "");
            if(startSelect == endSelect && endSelect < inputData.length())
               inputData.replace(startSelect, endSelect+1, "");
            panel.resetSelection = true;
         }
      }
   }
   /**
    * Inserts the pressed button's label into the current panel, with three rewrites. "θ" is
    * entered as x and a toast explains this. "intvl=(" is preceded by the panel's separator. The
    * typographic minus "−" becomes ASCII "-".
    */
   public void insertAC(View view) {
      currentInput = resolveInput();
      GraphInputController panel = currentPanel();
      Button button = (Button) view;
      CharSequence token = button.getText();
      if(token.equals("θ")){
         panel.calculator.showLongToast("Use x instead of θ. The calculator replaces x's with θ's when you select Polar coordinate system.");
         panel.insertText("x");
      }
      else if(token.equals("intvl=(")) {
         panel.insertText(panel.separator + token);
      }
      else if(token.equals("−"))
         panel.insertText("-");
      else
         panel.insertText(token);
   }

   /**
    * Inserts the label followed by "()": "sin" becomes "sin()". The cube-root label from resources
    * is swapped for "³√" first. If autoSwipe is on, the pager then moves to page 1.
    */
   public void insertAC_LP(View view) {
      currentInput = resolveInput();
      GraphInputController panel = currentPanel();
      Button button = (Button) view;
      CharSequence label = button.getText();
      if(label.equals(panel.getResources().getString(R.string.ac_cbrt)))
         label = "³√";
      panel.insertText(String.valueOf(label)+"()");
      if(autoSwipe)
         viewPager.setCurrentItem(1);
   }

   /**
    * Builds "(1/label)" by putting the button text in the template: "sin" gives "(1/sin)". Three
    * buttons, matched by view identity, override this with "∞", "(π/180)" or "(180/π)". The result
    * replaces the selection directly in the field's Editable instead of going through
    * panel.insertText.
    */
   public void insertAC_Long(View view) {
      currentInput = resolveInput();
      GraphInputController panel = currentPanel();
      Button button = (Button) view;
      CharSequence label = button.getText();
      String exprToAdd = "(1/x)".replace("x", label);

      AppCompatActivity activity = panel.calculator;
      if(view == activity.findViewById(R.id.ac_infin_long)) exprToAdd = "∞";
      else if(view == activity.findViewById(R.id.ac_pi_long)) exprToAdd = "(π/180)";
      else if(view == activity.findViewById(R.id.ac_radtodeg)) exprToAdd = "(180/π)";

      CalcInputField inputField = panel.inputField;
      int beforeCursor = inputField.getSelectionStart();
      int afterCursor = inputField.getSelectionEnd();
      Editable expr = inputField.getText();
      if (expr != null) {
         int startSelect = Math.min(beforeCursor, afterCursor);
         int endSelect = Math.max(beforeCursor, afterCursor);
         expr.replace(startSelect,endSelect,exprToAdd);

      }
   }

   /**
    * Collapses any selection to a caret one place left of its start: selection 3..7 becomes caret
    * 2. At position 0 nothing moves.
    */
   public void moveLeft(View view) {
      currentInput = resolveInput();
      CalcInputField inputField = currentPanel().inputField;
      int startSelectCursor = Math.min(inputField.getSelectionStart(), inputField.getSelectionEnd());
      if(startSelectCursor > 0)
         inputField.setSelection(--startSelectCursor);
   }

   /**
    * Collapses any selection to a caret one place right of its end: selection 3..7 becomes caret
    * 8. At the end of the text nothing moves.
    */
   public void moveRight(View view) {
      currentInput = resolveInput();
      CalcInputField inputField = currentPanel().inputField;
      int endSelectCursor = Math.max(inputField.getSelectionStart(), inputField.getSelectionEnd());
      Editable inputData = inputField.getText();
      if(inputData != null)
         if(endSelectCursor < inputData.length())
            inputField.setSelection(++endSelectCursor);
   }
   /**
    * The first back press closes an open drawer. Without a drawer, a hidden pager means the input
    * is full screen, so panel 0 animates the keypad back in. Otherwise the activity finishes.
    */
   @Override
   public final void onBackPressed(){
      NavigationView navigationView = findViewById(R.id.nav_view_main_menu);
      if(navigationView.getVisibility() == View.VISIBLE)
         drawer.closeDrawers();
      else{
         backPressed = true;
         if(viewPager.getVisibility()==View.GONE)
         {
            panels.get(0).animateKeypadIn();
            backPressed = false;
         }
         else
            finish();
      }
   }
   /**
    * The panels, panels.scrollContainer and the sliding view are wired in this order because
    * resolveInput and the view additions below depend on them. Layout sizes, colours and listeners
    * come after the panels exist.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      toolbar = findViewById(R.id.toolbar_main);
      setSupportActionBar(toolbar);
      toolbar.setLogo(R.mipmap.ic_launcher);

      ActionBar actionBar = getSupportActionBar();
      // Fails at once if the theme supplies no action bar. The home-button setup below needs one.
      Objects.requireNonNull(actionBar);
      actionBar.setHomeButtonEnabled(true);
      drawer = findViewById(R.id.drawer_layout);
      // The toggle listens for drawer slides so its indicator follows the drawer.
      // onOptionsItemSelected sends the home button to it.
      drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
      drawer.addDrawerListener(drawerToggle);

      // sync the toggle's indicator with the state of the start drawer
      drawerToggle.syncState();
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      (findViewById(R.id.button_angleUnit))
            .setVisibility(View.VISIBLE);

      defaultBackground = Color.rgb(249, 249, 249);
      // Colour resource used as the fallback when no backgroundColor was saved, and by the classic
      // colour scheme.
      defaultBackground = getResources().getColor(R.color.background);
      // density converts the dp-style minimums used below into pixels.
      DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
      density = displaymetrics.density;
      screenWidth = displaymetrics.widthPixels;
      screenHeight = displaymetrics.heightPixels;
      isLandscape = getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE;
      defaultInputColor = ContextCompat.getColor(getApplicationContext(), R.color.tvUserInputColor_Classic);
      defaultResultColor = ContextCompat.getColor(getApplicationContext(), R.color.tvAnsColor_Classic);
      defaultAccentColor = ContextCompat.getColor(getApplicationContext(), R.color.accentColor);

      // initialize slidingScrollView
      slidingScrollView = new SlidingScrollView(this);
      // Gives the scroll view a reference back to this activity.
      slidingScrollView.calculator = this;
      FrameLayout.LayoutParams lp_sv = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, 1);
      slidingScrollView.setLayoutParams(lp_sv);
      inputContainer = findViewById(R.id.inputContainer);
      inputContainer.addView(slidingScrollView);

      // Same file and keys that onStop writes. Renaming a key on one side without the other loses
      // that setting.
      SharedPreferences pref = getSharedPreferences("setting", Context.MODE_PRIVATE);
      isDegreeMode = pref.getBoolean("isDegMod", false);
      // Expression keeps the angle mode in a static field, and onStop saves it from there rather
      // than from isDegreeMode.
      Expression.degreeMode = isDegreeMode;
      String angleUnit;
      TextView angleButton = findViewById(R.id.button_angleUnit);
      // Degree mode labels the angle button in yellow, radian mode in white.
      if(isDegreeMode)
      {
         angleUnit = getResources().getString(R.string.angleUnit_deg);
         angleButton.setText(angleUnit);
         angleButton.setTextColor(Color.YELLOW);
      }
      else
      {
         angleUnit = getResources().getString(R.string.angleUnit_rad);
         angleButton.setText(angleUnit);
         angleButton.setTextColor(Color.WHITE);
      }
      notation = pref.getInt("notation", 0);
      decimalPlaces   = pref.getInt("decimalPlaces", 4);
      inputColorId = pref.getInt("id_checkedInputWindowColor", R.id.actionColor_inputWindow_pink);
      keypadColorId = pref.getInt("id_checkedKeypadColor", R.id.MI_colorScheme_classic);
      backgroundColor = pref.getInt("backgroundColor", defaultBackground);
      isGradient = pref.getBoolean("isGradient", false);
      isRoundButton = pref.getBoolean("isRoundButton", false);

      keypadAdapter = new CalculatorKeypadAdapter(this);
      pagerContainer = findViewById(R.id.pagerContainer);
      viewPager = findViewById(R.id.viewpager);
      viewPager.setAdapter(keypadAdapter);
      // The keypad opens on page 1, the same page autoSwipe jumps to.
      viewPager.setCurrentItem(1);
      // Number of panels to rebuild, 2 by default. onStop saves panels.size() under this key.
      int inputSize = pref.getInt("inputArrayList_size", 2);
      PanelList panelList = new PanelList();
      panelList.calculator = this;
      // panelCount is one past the final panel, and resolveInput wraps an index equal to it back to
      // 0.
      panelList.panelCount = inputSize;
      // Builds the shared row under the panels: "↑", full screen and "↓". The buttons are passed
      // to ScrollButtonClickListener with codes 0, 2 and 1, and the list keeps the two outer
      // buttons.
      Button removeButton = new Button(this);
      panelList.removeButton = removeButton;
      Button addButton = new Button(this);
      panelList.addButton = addButton;
      Button middleButton = new Button(this);
      removeButton.setText("↑");
      addButton.setText("↓");
      middleButton.setText(R.string.label_fullscreen);
      LinearLayout scrollContainer = new LinearLayout(this);
      panelList.scrollContainer = scrollContainer;
      scrollContainer.setOrientation(LinearLayout.VERTICAL);
      LinearLayout entryContainer = new LinearLayout(this);
      panelList.entryContainer = entryContainer;
      entryContainer.setOrientation(LinearLayout.VERTICAL);
      LinearLayout buttonRow = new LinearLayout(this);
      buttonRow.setOrientation(LinearLayout.HORIZONTAL);
      buttonRow.setGravity(Gravity.CENTER);
      buttonRow.addView(removeButton);
      buttonRow.addView(middleButton);
      buttonRow.addView(addButton);
      buttonRow.setBackgroundColor(Color.TRANSPARENT);
      scrollContainer.addView(entryContainer);
      scrollContainer.addView(buttonRow);
      removeButton.setOnClickListener(new ScrollButtonClickListener(panelList, 0));
      addButton.setOnClickListener(new ScrollButtonClickListener(panelList, 1));
      middleButton.setOnClickListener(new ScrollButtonClickListener(panelList, 2));

      // Creates one controller per saved panel, then builds the views once after all of them are
      // added.
      for (int i = 0; i < inputSize; i++) {
         GraphInputController panel = new GraphInputController(this, panelList);
         panelList.add(panel);
      }
      panelList.rebuildViews();

      // The panels field must be set here, because resolveInput, used just below, reads it.
      panels = panelList;
      for (int indexInputWindow = 0; indexInputWindow < inputSize; indexInputWindow++) {
         // Each panel reads its values back by index from keys ans, exprAns, resultAns and
         // inputExpr. Only panel 0 gets a sample expression when nothing was saved.
         panels.get(indexInputWindow).ansValue = pref.getString("ans" + indexInputWindow, "");
         panels.get(indexInputWindow).memo = pref.getString("exprAns" + indexInputWindow, "");
         panels.get(indexInputWindow).rowLabel = pref.getString("resultAns" + indexInputWindow, "");
         if(indexInputWindow==0)
            panels.get(0).inputField.setText(pref.getString("inputExpr0", "(1+2i)(3+4i)"));
         else
            panels.get(indexInputWindow).inputField.setText(pref.getString("inputExpr" + indexInputWindow, ""));
      }

      // Restored only after the panels exist, because it indexes into them. resolveInput turns a
      // saved -1 or an index one past the last panel into panel 0.
      PanelList.selectedIndex = pref.getInt("selectedIndex", 0);

      currentInput = resolveInput();

      slidingScrollView.addView(panels.scrollContainer);

      // In landscape, the input side defaults to half the screen width. A saved width under 200 dp
      // is replaced by that default: at density 2, a saved 350 px is under 400 and is reset. The
      // row arrows become "←" and "→".
      if(isLandscape)
      {
         defaultInputWidth = (int) (0.5 * screenWidth);
         inputWidth = pref.getInt("width_inputWindow_clear", defaultInputWidth);
         inputWidth = inputWidth < 200 * density ? defaultInputWidth : inputWidth;
         sideContainer = findViewById(R.id.sideContainer);
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(inputWidth, LinearLayout.LayoutParams.MATCH_PARENT);
         sideContainer.setLayoutParams(lp);
         LinearLayout.LayoutParams lp_keypad = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
         viewPager.setLayoutParams(lp_keypad);
         panels.removeButton.setText("←");
         panels.addButton.setText("→");
      }
      else
      {
         // In portrait, the input area defaults to 40% of the screen height. A saved height under
         // 150 dp falls back to that default: with screen height 2000 and density 3, 400 px is
         // under 450 and becomes 800. The keypad takes the remaining weight.
         defaultInputHeight = (int) (0.4 * screenHeight);
         inputHeight = pref.getInt("height_inputWindow", defaultInputHeight);
         inputHeight = inputHeight < 150 * density ? defaultInputHeight : inputHeight;
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputHeight);
         inputContainer.setLayoutParams(lp);
         LinearLayout.LayoutParams lp_keypad = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
         viewPager.setLayoutParams(lp_keypad);
      }
      isJforI = pref.getBoolean("isJforI", false);
      isAngleForCis = pref.getBoolean("isAngleForCis", true);
      autoSwipe = pref.getBoolean("autoSwipe", true);
      // These static flags and row colours are read with the same defaults that onStop writes back
      // under the same keys.
      SlidingScrollView.swipeEnabled = pref.getBoolean("isFullScreenScrolling", false);
      CalcInputField.showSystemKeyboard = pref.getBoolean("setShowSysKeyboard", false);
      ExpressionRow.inputTextColor = pref.getInt("etExprColor", Calculator.defaultInputColor);
      ExpressionRow.resultTextColor = pref.getInt("tvResultColor", Calculator.defaultResultColor);
      ExpressionRow.accentColor = pref.getInt("btStoColor", Calculator.defaultAccentColor);
      // The saved input and background colours are applied only now that inputContainer and the
      // pager are in place.
      applyInputColor();
      applyBackground();
      new GraphView(this);
      ImageButton prev = findViewById(R.id.btn_page_left);
      prev.setImageResource(R.drawable.ic_nav_arrow_up);
      ImageButton next = findViewById(R.id.btn_page_right);
      next.setImageResource(R.drawable.ic_nav_arrow_down);
      ImageButton PrevOnKeypad2Button = findViewById(R.id.btn_page_up);
      PrevOnKeypad2Button.setImageResource(R.drawable.ic_nav_arrow_left);
      ImageButton NextOnKeypad2Button = findViewById(R.id.btn_page_down);
      NextOnKeypad2Button.setImageResource(R.drawable.ic_nav_arrow_up);

      findViewById(R.id.screen_shot).setVisibility(View.GONE);
      // The launcher is registered once here, and every launch in this class reports to the
      // same listener.
      launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new CalculatorResultListener(this));
      NavigationView navigationView = findViewById(R.id.nav_view_main_menu);
      // A second CalculatorResultListener instance handles drawer item selections.
      navigationView.setNavigationItemSelectedListener(new CalculatorResultListener(this));
      // Each button gets its own ButtonClickListener with a code from 0 to 7. The long presses get
      // ClickActionListener codes 0 to 3.
      findViewById(R.id.button_angleUnit).setOnClickListener(new ButtonClickListener(this, 4));
      findViewById(R.id.btAC).setOnClickListener(new ButtonClickListener(this, 5));
      findViewById(R.id.ShowQuantities).setOnClickListener(new ButtonClickListener(this, 6));
      findViewById(R.id.btn_page_down).setOnClickListener(new ButtonClickListener(this, 7));
      findViewById(R.id.btn_page_right).setOnClickListener(new ButtonClickListener(this, 0));
      findViewById(R.id.btn_del).setOnClickListener(new ButtonClickListener(this, 1));
      findViewById(R.id.btn_page_up).setOnClickListener(new ButtonClickListener(this, 2));
      findViewById(R.id.btn_page_left).setOnClickListener(new ButtonClickListener(this, 3));
      findViewById(R.id.ShowQuantities).setOnLongClickListener(new ClickActionListener(this, 0));
      findViewById(R.id.btn_del).setOnLongClickListener(new ClickActionListener(this, 1));
      findViewById(R.id.btn_page_up).setOnLongClickListener(new ClickActionListener(this, 2));
      findViewById(R.id.btn_page_right).setOnLongClickListener(new ClickActionListener(this, 3));
   }
   /**
    * A MenuBuilder gets group dividers directly. Other menus get them through MenuCompat, but only
    * from API 28.
    */
   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu, menu);
      if (menu instanceof MenuBuilder) {
         ((MenuBuilder) menu).setGroupDividerEnabled(true);
      } else {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MenuCompat.setGroupDividerEnabled(menu, true);
         }
      }
      return true;
   }
   @Override
   public final boolean onOptionsItemSelected(MenuItem item){
      // the home button toggles the drawer
      if(item != null && item.getItemId() == android.R.id.home) {
         drawerToggle.onOptionsItemSelected(item);
         return true;
      }
      // Returning true marks the item as handled. Ids not matched below fall through to the
      // superclass.
      final Intent intent;
      TextView tv;
      if(item.getItemId() == R.id.action_format_ui){
         // null when the item sits in the overflow
         tv = findViewById(item.getItemId());
         if(tv != null)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.op_layout_custom_textsize));
         currentInput = resolveInput();
         TextView tvAns = currentPanel().moreView;
         // A preview containing "f'(x) =" means plot mode. In that mode the number-format screen
         // is not opened, although the item still counts as handled.
         boolean isPlotMode = tvAns.getText().toString().contains("f'(x) =");
         if(!isPlotMode){
            launchTarget = 2;
            intent = new Intent(this, NumberFormatUI.class);
            launcher.launch(intent);
         }
         return true;
      }
      else if (item.getItemId() == R.id.MI_colorScheme_classic) {
         backgroundColor = defaultBackground;
         keypadColorId = R.id.MI_colorScheme_classic;
         applyBackground();
         item.setChecked(true);
         return false;
      } else if (item.getItemId() == R.id.MI_colorScheme_flashOrchid){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_flashOrchid;
         backgroundColor = getResources().getColor(R.color.flashOrchid);
         applyBackground();
         return true;
      } else if (item.getItemId() == R.id.MI_colorScheme_blanchedAlmond){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_blanchedAlmond;
         backgroundColor = getResources().getColor(R.color.blanchedAlmond);
         applyBackground();
         return true;
      }
      else if(item.getItemId()==R.id.MI_colorScheme_azure){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_azure;
         backgroundColor = getResources().getColor(R.color.azure);
         applyBackground();
         return true;
      }
      else if(item.getItemId()==R.id.MI_colorScheme_ghostWhite){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_ghostWhite;
         backgroundColor = getResources().getColor(R.color.ghostWhite);
         applyBackground();
         return true;
      }
      else if(item.getItemId()==R.id.MI_colorScheme_seaShell){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_seaShell;
         backgroundColor = getResources().getColor(R.color.seaShell);
         applyBackground();
         return true;
      }
      else if(item.getItemId()==R.id.MI_colorScheme_gray){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_gray;
         backgroundColor = getResources().getColor(R.color.gray);
         applyBackground();
         return true;
      }
      else if(item.getItemId()==R.id.MI_colorScheme_white){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_white;
         backgroundColor = getResources().getColor(R.color.white);
         applyBackground();
         return true;
      }
      else if(item.getItemId()==R.id.MI_colorScheme_red){
         item.setChecked(true);
         keypadColorId = R.id.MI_colorScheme_red;
         backgroundColor = getResources().getColor(R.color.red);
         applyBackground();
         return true;
      }
      else if(item.getItemId()==R.id.MI_button_shape_round){
         item.setChecked(!item.isChecked());
         isGradient = item.isChecked();
         applyButtonStyle();
         return true;
      }
      else if(item.getItemId()==R.id.MI_button_shape_rounded_rectangle){
         item.setChecked(!item.isChecked());
         isRoundButton = item.isChecked();
         applyButtonStyle();
         return true;
      }
      else if(item.getItemId() == R.id.actionColor_inputWindow_pink){
         item.setChecked(true);
         inputColorId = item.getItemId();
         applyInputColor();
         return true;
      }else if(item.getItemId() == R.id.actionColor_inputWindow_peachPuff){
         item.setChecked(true);
         inputColorId = item.getItemId();
         applyInputColor();
         return true;
      }else if(item.getItemId() == R.id.actionColor_inputWindow_gold){
         item.setChecked(true);
         inputColorId = item.getItemId();
         applyInputColor();
         return true;
      }else if(item.getItemId() == R.id.actionColor_inputWindow_greenDark){
         item.setChecked(true);
         inputColorId = item.getItemId();
         applyInputColor();
         return true;
      }else if(item.getItemId() == R.id.show_sys_keypad){
         item.setChecked(!item.isChecked());
         boolean isYes = item.isChecked();
         CalcInputField.showSystemKeyboard = isYes;
         for(int i=0; i<panels.size(); i++){
            panels.get(i).inputField.setShowSoftInputOnFocus(isYes);
         }
         return false;
      }
      else if(item.getItemId()==R.id.action_longPresses){
         intent = new Intent(this, CalcWebView.class);
         intent.putExtra("title","Long Presses");
         try{startActivity(intent);}
         catch(ActivityNotFoundException ex){
            showShortToast(ex.getMessage()+" Crash was prevented. Please report to developer how it happened so that it could be fixed.");}
         return true;
      }
      else if(item.getItemId()==R.id.action_help) {
         intent = new Intent(this, CalcWebView.class);
         intent.putExtra("title","Instruction");
         try{startActivity(intent);}
         catch(ActivityNotFoundException ex){
            showShortToast(ex.getMessage()+" Crash was prevented. Please report to developer how it happened so that it could be fixed.");}
         return true;
      }
      else if(item.getItemId()==R.id.action_about){
         intent = new Intent(this, CalcWebView.class);
         intent.putExtra("title","About");
         try{startActivity(intent);}
         catch(ActivityNotFoundException ex){
            showShortToast(ex.getMessage()+" Crash was prevented. Please report to developer how it happened so that it could be fixed.");}
         return true;
      }
      else if(item.getItemId()==R.id.RateOrBuyMenuItem){
         intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norlefen.scientificcalculatorpro"));
         startActivity(intent);
         return true;
      }
      else if(item.getItemId()==R.id.action_autoSwipe){
         item.setChecked(!item.isChecked());
         this.autoSwipe = item.isChecked();
         return false;
      }
      else if(item.getItemId()==R.id.FullScreenScrolllingMenuItem){
         item.setChecked(!item.isChecked());
         panels.get(0).animateKeypadIn();
         SlidingScrollView.swipeEnabled = item.isChecked();
         return false;
      }
      else if(item.getItemId() == R.id.a2i_set) {
         item.setChecked(!item.isChecked());
         TextView tvConstants;
         if(item.isChecked())
         {
            tvConstants = findViewById(R.id.tv_cis_symbol);
            tvConstants.setText("∠");
            isAngleForCis = true;
         }
         else
         {
            tvConstants = findViewById(R.id.tv_cis_symbol);
            tvConstants.setText(R.string.constant_e);
            isAngleForCis = false;
         }
         return true;
      }
      else if(item.getItemId() == R.id.isJ_set) {
         item.setChecked(!item.isChecked());
         if(item.isChecked())
         {
            ((TextView)findViewById(R.id.tv_imaginary_unit)).setText("j");
            isJforI = true;
         }
         else
         {
            ((TextView)findViewById(R.id.tv_imaginary_unit)).setText("i");
            isJforI = false;
         }
         return false;
      }
      else if(item.getItemId()==R.id.rateApp){
         intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norlefen.scientificcalculatorpro"));
         startActivity(intent);
         return false;
      }
      return super.onOptionsItemSelected(item);
   }
   /**
    * Menu.findItem returns null for an id absent from the menu, so setChecked then throws. The
    * catch falls back to the pink item, or to the classic scheme, which also repaints the
    * background. The checkable items below are then synced from the fields.
    */
   @Override
   public final boolean onPrepareOptionsMenu(Menu menu) {
      try {
         MenuItem item = menu.findItem(inputColorId);
         item.setChecked(true);
      } catch (Exception e) {
         MenuItem item = menu.findItem(R.id.actionColor_inputWindow_pink);
         item.setChecked(true);
      }
      try {
         MenuItem item = menu.findItem(keypadColorId);
         item.setChecked(true);
      } catch (Exception e) {
         MenuItem item=menu.findItem(R.id.MI_colorScheme_classic);
         item.setChecked(true);
         applyBackground();
      }
      menu.findItem(R.id.MI_button_shape_round).setChecked(isGradient);
      menu.findItem(R.id.MI_button_shape_rounded_rectangle).setChecked(isRoundButton);
      menu.findItem(R.id.isJ_set).setChecked(isJforI);
      menu.findItem(R.id.action_autoSwipe).setChecked(autoSwipe);
      menu.findItem(R.id.FullScreenScrolllingMenuItem).setChecked(SlidingScrollView.swipeEnabled);
      menu.findItem(R.id.show_sys_keypad).setChecked(CalcInputField.showSystemKeyboard);
      menu.findItem(R.id.a2i_set).setChecked(isAngleForCis);

      // In landscape, main_space is shown in the bar if there is room, and the full-screen
      // scrolling item is hidden.
      if(isLandscape) {
         menu.findItem(R.id.main_space).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         menu.findItem(R.id.FullScreenScrolllingMenuItem).setVisible(false);

      }
      return true;
   }
   @Override
   public final void onResume(){
      super.onResume();
      {
         // Forces onPrepareOptionsMenu to run again, so the check marks follow fields that may
         // have changed while the activity was not in front.
         invalidateOptionsMenu();
      }
   }
   /**
    * Saves the settings and the values of each panel under the keys onCreate reads. apply writes
    * asynchronously. Each panel's keys are indexed from 0 to size-1, and the saved size tells the
    * next onCreate how many panels to rebuild.
    */
   @Override
   public final void onStop(){
      super.onStop();
      SharedPreferences pref = getSharedPreferences("setting", Context.MODE_PRIVATE);
      SharedPreferences.Editor prefEdit = pref.edit();
      prefEdit.putBoolean("isDegMod", Expression.degreeMode);
      prefEdit.putInt("notation", notation);
      prefEdit.putInt("decimalPlaces", decimalPlaces);
      prefEdit.putInt("id_checkedKeypadColor", keypadColorId);
      prefEdit.putInt("backgroundColor", backgroundColor);
      prefEdit.putBoolean("isGradient", isGradient);
      prefEdit.putBoolean("isRoundButton", isRoundButton);
      prefEdit.putInt("id_checkedInputWindowColor", inputColorId);
      prefEdit.putInt("id_checkedKeypadColor", keypadColorId);
      // store inputArrayList data
      prefEdit.putInt("inputArrayList_size", panels.size());
      prefEdit.putInt("height_inputWindow", inputHeight);
      prefEdit.putInt("width_inputWindow_clear", inputWidth);
      prefEdit.putInt("etExprColor", ExpressionRow.inputTextColor);
      prefEdit.putInt("tvResultColor", ExpressionRow.resultTextColor);
      prefEdit.putInt("btStoColor", ExpressionRow.accentColor);

      for (int i = 0; i < panels.size(); i++) {
         Editable exprTemp = panels.get(i).inputField.getText();

         prefEdit.putString("inputExpr" + i, String.valueOf(exprTemp));
         prefEdit.putBoolean("cbExprIsChecked" + i, panels.get(i).checkBox.isChecked());
         String resultAns = panels.get(i).rowLabel;
         prefEdit.putString("resultAns" + i, resultAns);
         String ansValue = panels.get(i).ansValue;
         prefEdit.putString("ans" + i, ansValue);
         String exprAns = panels.get(i).memo;
         prefEdit.putString("exprAns" + i, exprAns);
      }
      // An index equal to the panel count is saved as it is. resolveInput turns it into panel 0 on
      // the next launch.
      prefEdit.putInt("selectedIndex", PanelList.selectedIndex);
      prefEdit.putBoolean("isJforI", isJforI);
      prefEdit.putBoolean("isAngleForCis", isAngleForCis);
      prefEdit.putBoolean("autoSwipe", autoSwipe);
      prefEdit.putBoolean("isFullScreenScrolling", SlidingScrollView.swipeEnabled);
      prefEdit.putBoolean("setShowSysKeyboard", CalcInputField.showSystemKeyboard);
      prefEdit.putInt("color_inputView", 0);
      prefEdit.putInt("color_keypad", 0);
      prefEdit.putInt("bgResMain", 0);
      prefEdit.putInt("bgResExp", 0);
      prefEdit.putInt("bgResTrig", 0);
      prefEdit.putInt("lineColor", 0);

      prefEdit.apply();
   }
   public void openActivityForConstants(View v) {
      openConstants();
   }

   /**
    * An empty memory only shows a toast. Otherwise the stored text goes into the selected panel.
    */
   public void recall(View v) {
      if(memory.isEmpty())
         showShortToast("No value was stored");
      else
      {
         currentInput = resolveInput();
         currentPanel().insertText(memory);
      }
   }
   /**
    * launchTarget is set to 3 before the panel starts the graph/stat screen. The else branch shows
    * a toast instead.
    */
   public void showGraphStat(View view) {
      if(licensed) {
         currentInput = resolveInput();
         launchTarget = 3;
         currentPanel().launchGraphStat();
      }
      else
         showShortToast("Not licensed to use. Calculator is running with limited capability.");
   }
   /**
    * Keypad handler that opens the unit converter rather than the constants screen.
    */
   public void showQuantities(View view){
      openConverter();
   }
}

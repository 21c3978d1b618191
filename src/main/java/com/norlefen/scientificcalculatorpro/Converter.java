/*
 * Shows a list of quantity buttons and opens a unit conversion screen for the one tapped. onCreate
 * inflates the layout, sets up the toolbar with up navigation, registers a result launcher and
 * gives every child of the converter layout a QuantityClickListener built on this activity.
 * showUnitConversions turns a tapped label into a "quantity" extra and starts Conversions through
 * that launcher, whose result goes to a ResultCallback holding this activity.
 */
package com.norlefen.scientificcalculatorpro;

import util.QuantityClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import callbacks.ResultCallback;

public class Converter extends AppCompatActivity {
    /**
     * Set once in onCreate; showUnitConversions launches through it, so it must not run before
     * onCreate has.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Initial setup upon starting the activity.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.converter);

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.xc_icon_calc);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // AndroidX requires registerForActivityResult to happen before the activity reaches the
        // started state, which is why it runs here in onCreate and not at click time.
        this.resultLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ResultCallback(this)
        );

        // Make the buttons (text views) respond to user touches
        final LinearLayout converterLayout = this.findViewById(R.id.converter_layout);

        // Every direct child of converter_layout gets its own listener, so any view added to that
        // layout becomes clickable too, whether or not it is a quantity label.
        final int childCount = converterLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            converterLayout.getChildAt(i).setOnClickListener(new QuantityClickListener(this));
        }
    }

    /**
     * Upon clicking the buttons: Length, Mass... shows units of that quantity.
     * Directs the user to Conversions activity. Sends the quantity in a bundle.
     */
    public void showUnitConversions(final View v) {

        final Intent intent = new Intent(this, Conversions.class);

        // The clicked view must be a TextView or this cast throws ClassCastException.
        final TextView tv = (TextView) v;
        final Locale locale = Locale.US;

        // Labels are lowercased with Locale.US and compared whole, except the bits entry, which
        // matches by prefix; for example "Energy/Work" sends "Energy". A label that matches none
        // leaves the intent with no "quantity" extra, and it is still launched.
        if (tv.getText().toString().toLowerCase(locale).equals("length")) {
            intent.putExtra("quantity", "Length");
        } else if (tv.getText().toString().toLowerCase(locale).equals("mass")) {
            intent.putExtra("quantity", "Mass");
        } else if (tv.getText().toString().toLowerCase(locale).equals("time")) {
            intent.putExtra("quantity", "Time");
        } else if (tv.getText().toString().toLowerCase(locale).equals("area")) {
            intent.putExtra("quantity", "Area");
        } else if (tv.getText().toString().toLowerCase(locale).equals("volume")) {
            intent.putExtra("quantity", "Volume");
        } else if (tv.getText().toString().toLowerCase(locale).equals("speed")) {
            intent.putExtra("quantity", "Speed");
        } else if (tv.getText().toString().toLowerCase(locale).equals("force")) {
            intent.putExtra("quantity", "Force");
        } else if (tv.getText().toString().toLowerCase(locale).equals("energy/work")) {
            intent.putExtra("quantity", "Energy");
        } else if (tv.getText().toString().toLowerCase(locale).equals("power")) {
            intent.putExtra("quantity", "Power");
        } else if (tv.getText().toString().toLowerCase(locale).equals("pressure")) {
            intent.putExtra("quantity", "Pressure");
        } else if (tv.getText().toString().toLowerCase(locale).equals("temperature")) {
            intent.putExtra("quantity", "Temperature");
        } else if (tv.getText().toString().toLowerCase(locale).startsWith("bits and bytes")) {
            intent.putExtra("quantity", "Bits/Bytes");
        }

        this.resultLauncher.launch(intent);
    }
}

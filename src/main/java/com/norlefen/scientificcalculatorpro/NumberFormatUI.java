/*
 * Lets the user pick a number notation and a count of decimal places, then returns both to the
 * caller. onCreate restores the checked radio ids from the "setting" preferences and hooks the
 * save button to an ActionClickListener. sendFormatDetail reads the checked buttons, turns their
 * labels into a notation code and a decimal count, and finishes with them as the result; onStop
 * writes the ids held in the fields back to the same preferences.
 */
package com.norlefen.scientificcalculatorpro;

import listeners.ActionClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class NumberFormatUI extends AppCompatActivity {

    public RadioGroup notationGroup;
    public RadioGroup decimalPlacesGroup;

    /**
     * Radio button view ids, not labels or codes; these are what the preferences store.
     */
    public int checkedNotationId = 0;
    public int checkedDecimalPlacesId = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.number_format_ui);

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.xc_icon_fse);
        this.setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.notationGroup = this.findViewById(R.id.notation_group);
        this.decimalPlacesGroup = this.findViewById(R.id.decimal_places_group);

        final SharedPreferences savedData = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // With nothing saved, the defaultRadioButton and decimal4RadioButton ids are checked.
        this.checkedNotationId = savedData.getInt("id_checkedFSE", R.id.defaultRadioButton);
        ((RadioGroup) this.findViewById(R.id.notation_group)).check(this.checkedNotationId);

        this.checkedDecimalPlacesId = savedData.getInt("id_checkedDecimalPlaces", R.id.decimal4RadioButton);
        ((RadioGroup) this.findViewById(R.id.decimal_places_group)).check(this.checkedDecimalPlacesId);

        this.findViewById(R.id.saveFormatDetails).setOnClickListener(new ActionClickListener(this));
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Save changes in shared preferences:
        final SharedPreferences.Editor savedDataEditor = this.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();

        savedDataEditor.putInt("id_checkedFSE", this.checkedNotationId);
        savedDataEditor.putInt("id_checkedDecimalPlaces", this.checkedDecimalPlacesId);

        // apply writes the preferences in the background, so onStop does not wait on disk.
        savedDataEditor.apply();
    }

    public void sendFormatDetail(final View view) {
        // The shown code updates these fields only here, so onStop saves a new choice only once
        // this method has run; getCheckedRadioButtonId returns -1 when nothing in the group is
        // checked.
        this.checkedNotationId = this.notationGroup.getCheckedRadioButtonId();
        this.checkedDecimalPlacesId = this.decimalPlacesGroup.getCheckedRadioButtonId();

        String notationRadioLabel;
        try {
            // With no checked button, findViewById(-1) gives null and the call on it throws, which
            // lands in the catch and falls back to "Default", code 0.
            notationRadioLabel = ((RadioButton) this.findViewById(this.checkedNotationId)).getText().toString().trim();
        } catch (Exception ex) {
            Toast.makeText(this, "Crash was prevented. Try again if the number notation is not selected correctly.", Toast.LENGTH_LONG).show();

            notationRadioLabel = "Default";
        }

        final Locale locale = Locale.US;
        final int notation;

        // Labels are lowercased with Locale.US and matched by prefix, so the fixed, scientific and
        // engineering strings must be lowercase to match. The codes are 1, 2 and 3, as the
        // formatters read them, and anything else, including "Default", gives 0.
        if (notationRadioLabel.toLowerCase(locale).startsWith(this.getString(R.string.fixed))) {
            notation = 1;
        } else if (notationRadioLabel.toLowerCase(locale).startsWith(this.getString(R.string.scientific))) {
            notation = 2;
        } else if (notationRadioLabel.toLowerCase(locale).startsWith(this.getString(R.string.engineering))) {
            notation = 3;
        } else {
            notation = 0;
        }

        String decimalPlacesRadioLabel;
        try {
            decimalPlacesRadioLabel = ((RadioButton) this.findViewById(this.checkedDecimalPlacesId)).getText().toString().trim();
        } catch (Exception ex) {
            Toast.makeText(this, "Crash was prevented. Try again if the number of decimal places is not selected correctly.", Toast.LENGTH_LONG).show();

            decimalPlacesRadioLabel = "4";
        }

        // The label must be a plain integer: "6" gives 6 and the fallback gives 4, while any other
        // text makes parseInt throw NumberFormatException.
        final int decimalPlaces = Integer.parseInt(decimalPlacesRadioLabel);

        final Bundle bundle = new Bundle();
        // The caller reads these two keys from the result intent; notation is 0 to 3 and
        // decimalPlaces is the parsed label.
        bundle.putInt("notation", notation);
        bundle.putInt("decimalPlaces", decimalPlaces);

        // Uses an intent to transfer both decimalPlaces and notation values into main activity
        final Intent intent = new Intent();
        intent.putExtras(bundle);

        // Setting the result before finish delivers it to the caller with RESULT_OK.
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
}

/*
 * Shows a two-column table of unit labels and values for one quantity named by the launching
 * Intent, and returns a chosen value to the caller. onCreate builds 54 rows of borderless buttons.
 * loadUnits then fills the string array for that quantity, points currentUnits at it and reports
 * how many rows are used, so the rest are hidden and fillButtons writes labels and values into the
 * visible ones. Each value is how many of that unit equal one base unit, so tapping a label cell
 * in onClick divides every value by the tapped one and rescales the column. Tapping a value cell
 * ends the activity and returns that cell's text.
 */
package com.norlefen.scientificcalculatorpro;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.graph.Expression;

/**
 * Acts as the click listener for every clickable cell. Label cells carry their row index as view
 * id, while value cells get no id, and that is how onClick tells the two apart.
 */
public class Conversions extends AppCompatActivity implements View.OnClickListener {
    /**
     * Number of rows in use. It starts at 54 so onCreate builds every row, then loadUnits replaces
     * it with its count, which bounds fillButtons and the rescaling loop in onClick; for example,
     * Force leaves it at 4.
     */
    public int rowCount = 54;
    /**
     * True when the system configuration reports night mode. It picks the brighter label colors,
     * the header background and the color a deselected value cell returns to.
     */
    public boolean nightMode;
    /**
     * Parsed from the Intent's "value" extra, which becomes "2" when the extras exist without that
     * key; it stays 1 when there are no extras. Only the Constants table reads it, as the value of
     * its second header row.
     */
    public double quantityValue = 1;
    /**
     * One Button per table cell: column 0 holds the unit label, column 1 the value. 54 rows covers
     * the largest table, Constants, which uses 51.
     */
    public final Button[][] buttons = new Button[54][2];
    /**
     * One array per quantity, each row holding an HTML label in column 0 and a value string in
     * column 1. Value strings may contain commas, which onClick strips before parsing.
     */
    public final String[][]
            lengthUnits = new String[54][2],
            massUnits = new String[54][2],
            timeUnits = new String[54][2],
            areaUnits = new String[54][2],
            volumeUnits = new String[54][2],
            speedUnits = new String[54][2],
            forceUnits = new String[54][2],
            energyUnits = new String[54][2],
            powerUnits = new String[54][2],
            pressureUnits = new String[54][2],
            bitsBytesUnits = new String[54][2],
            constantsUnits = new String[54][2];
    /**
     * Points to whichever per-quantity array loadUnits filled last. It holds the reference, not a
     * copy, so onClick reads the same strings the buttons were filled from.
     */
    public String[][] currentUnits = new String[54][2];
    /**
     * The table from the layout. Its children are the TableRows added in onCreate, indexed like
     * the button rows, which styleHeaderRow and the row hiding both rely on.
     */
    public TableLayout tableLayout;
    /**
     * previousButton is the value cell last shown in red, and onClick restores its color before
     * highlighting the new one; it is null until the first label tap.
     */
    public Button previousButton, currentButton;
    /**
     * Colors spliced into the HTML labels at the moment an array is filled. onCreate swaps them
     * for night mode before loadUnits runs, and the Constants build sets them back to these
     * defaults.
     */
    public String highlightColor = "#3333ff";
    public String accentColor = "#ff3333";

    /**
     * Finishes without calling setResult, so the caller gets the default canceled result and no
     * value.
     */
    public void close(View view) {
        finish();
    }

    // fill units array with values
    public final int loadUnits(String quantity) {
        // Each branch writes the rows for one quantity name, points currentUnits at that array and
        // returns its row count. An unknown name, including the empty string or a single space,
        // falls through to 0, which hides every row. The returned count must equal the number of
        // rows written, since fillButtons and onClick read exactly that many.
        if (quantity.equals("Length")) {
            // Length values are how many of each unit make one meter, so the meter row is 1 and
            // centimeter is 100. Tapping centimeter makes the inch row 39.37 / 100 ≈ 0.3937.
            // Commas, as in "1000,000,000", are dropped before parsing, so their grouping does not
            // matter.
            lengthUnits[0][0] = "<span style='color:" + highlightColor + ";'>pm</span> Picometer";
            lengthUnits[0][1] = "1E12";
            lengthUnits[1][0] = "<html><font color=" + highlightColor + ">\u212b</font></html> Angstrom";
            lengthUnits[1][1] = "10,000,000,000";
            lengthUnits[2][0] = "<html><font color=" + highlightColor + ">nm</font></html> Nanometer";
            lengthUnits[2][1] = "1000,000,000";
            lengthUnits[3][0] = "<html><font color=" + highlightColor + ">\u03bcm</font></html> Micrometer";
            lengthUnits[3][1] = "1000,000";
            lengthUnits[4][0] = "<html><font color=" + highlightColor + ">mm</font></html> Millimeter";
            lengthUnits[4][1] = "1,000";
            lengthUnits[5][0] = "<html><font color=" + highlightColor + ">cm</font></html> Centimeter";
            lengthUnits[5][1] = "100";
            lengthUnits[6][0] = "<html><font color=" + highlightColor + ">dm</font></html> Decimeter";
            lengthUnits[6][1] = "10";
            lengthUnits[7][0] = "<html><font color=" + highlightColor + ">m</font></html> Meter";
            lengthUnits[7][1] = "1";
            lengthUnits[8][0] = "<html><font color=" + highlightColor + ">km</font></html> Kilometer";
            lengthUnits[8][1] = "0.001";
            lengthUnits[9][0] = "<html><font color=" + highlightColor + ">mi</font></html> Mile";
            lengthUnits[9][1] = "0.00062137119223733392";
            lengthUnits[10][0] = "<html><font color=" + highlightColor + ">Nautical Mile";
            lengthUnits[10][1] = "0.00053995680345572358";
            lengthUnits[11][0] = "<html><font color=" + highlightColor + ">in</font></html> Inch";
            lengthUnits[11][1] = "39.37007874015746722307";
            lengthUnits[12][0] = "<html><font color=" + highlightColor + ">ft</font></html> Foot";
            lengthUnits[12][1] = "3.28083989501312256465";
            lengthUnits[13][0] = "<html><font color=" + highlightColor + ">yd</font></html> Yard";
            lengthUnits[13][1] = "1.09361329833770759556";
            lengthUnits[14][0] = "<html><font color=" + highlightColor + ">AU</font></html> Astr. Unit";
            // Tapping the parsec row (3.2408E-17) makes the light year row 1.0570E-16 / 3.2408E-17
            // ≈ 3.26.
            lengthUnits[14][1] = "6.684587122671E-12";
            lengthUnits[15][0] = "<html><font color=" + highlightColor + ">ly</font></html> Light Year";
            lengthUnits[15][1] = "1.057000834025E-16";
            lengthUnits[16][0] = "<html><font color=" + highlightColor + ">pc</font></html> Parsec";
            lengthUnits[16][1] = "3.240779289639E-17";
            // Assigning the array reference means currentUnits and lengthUnits are the same object
            // from here on.
            currentUnits = lengthUnits;
            return 17;
        } else if (quantity.equals("Mass")) {
            // Mass values are per kilogram, so kilogram is 1. Tapping pound (2.2046) makes the
            // kilogram row 1 / 2.2046 ≈ 0.4536 and the ounce row 35.274 / 2.2046 ≈ 16.
            massUnits[0][0] = "<html><font color=" + highlightColor + ">ng</font></html> Nanogram";
            massUnits[0][1] = "1E12";
            massUnits[1][0] = "<html><font color=" + highlightColor + ">\u03bcg</font></html> Microgram";
            massUnits[1][1] = "1E9";
            massUnits[2][0] = "<html><font color=" + highlightColor + ">mg</font></html> Milligram";
            massUnits[2][1] = "1,000,000";
            massUnits[3][0] = "<html><font color=" + highlightColor + ">g</font></html> Gram";
            massUnits[3][1] = "1,000";
            massUnits[4][0] = "<html><font color=" + highlightColor + ">kg</font></html> Kilogram";
            massUnits[4][1] = "1";
            massUnits[5][0] = "<html><font color=" + highlightColor + ">Oz</font></html> Ounce";
            massUnits[5][1] = "35.27396194958";
            massUnits[6][0] = "<html><font color=" + highlightColor + ">lb</font></html> Pound";
            massUnits[6][1] = "2.204622621849";
            massUnits[7][0] = "<html><font color=" + highlightColor + ">st</font></html> Stone";
            massUnits[7][1] = "0.1574730444178";
            massUnits[8][0] = "<html><font color=" + highlightColor + ">t</font></html> Tonne";
            massUnits[8][1] = ".001";
            massUnits[9][0] = "<html><font color=" + highlightColor + ">ton</font></html> (US)";
            massUnits[9][1] = "0.001102311310924";
            massUnits[10][0] = "<html><font color=" + highlightColor + ">ton</font></html> (UK)";
            massUnits[10][1] = "0.0009842065276111";
            currentUnits = massUnits;
            return 11;
        } else if (quantity.equals("Time")) {
            // Time values are per hour, so hour is 1 and second is 3,600. "3,600E12" parses as
            // 3600E12 once the comma is removed, and the trailing space in the microsecond value
            // is accepted because Double.parseDouble trims whitespace. Tapping minute (60) gives
            // the second row 3600 / 60 = 60.
            timeUnits[0][0] = "<html><font color=" + highlightColor + ">ps</font></html> Picosecond";
            timeUnits[0][1] = "3,600E12";
            timeUnits[1][0] = "<html><font color=" + highlightColor + ">ns</font></html> Nanosecond";
            timeUnits[1][1] = "3,600E9";
            timeUnits[2][0] = "<html><font color=" + highlightColor + ">\u03bcs</font></html> Microsecond";
            timeUnits[2][1] = "3,600,000,000 ";
            timeUnits[3][0] = "<html><font color=" + highlightColor + ">ms</font></html> Millisecond";
            timeUnits[3][1] = "3,600,000";
            timeUnits[4][0] = "<html><font color=" + highlightColor + ">s</font></html> Second";
            timeUnits[4][1] = "3,600";
            timeUnits[5][0] = "<html><font color=" + highlightColor + ">min</font></html> Minute";
            timeUnits[5][1] = "60";
            timeUnits[6][0] = "<html><font color=" + highlightColor + ">h</font></html> Hour";
            timeUnits[6][1] = "1";
            timeUnits[7][0] = "<html><font color=" + highlightColor + ">d</font></html> Day";
            timeUnits[7][1] = "0.041666666666666664";
            timeUnits[8][0] = "<html><font color=" + highlightColor + ">Week";
            timeUnits[8][1] = "0.005952380952380952";
            timeUnits[9][0] = "<html><font color=" + highlightColor + ">Month";
            timeUnits[9][1] = "0.001388888888888889";
            timeUnits[10][0] = "<html><font color=" + highlightColor + ">yr</font></html> Year";
            timeUnits[10][1] = "0.00011415525114155251";
            timeUnits[11][0] = "<html><font color=" + highlightColor + ">Year.2422";
            timeUnits[11][1] = "0.00011407955232628286";
            timeUnits[12][0] = "<html><font color=" + highlightColor + ">Year.25 (Julian)";
            timeUnits[12][1] = "0.00011407711613050422";
            timeUnits[13][0] = "<html><font color=" + highlightColor + ">Decade";
            timeUnits[13][1] = "0.000011415525114155251";
            timeUnits[14][0] = "<html><font color=" + highlightColor + ">Century";
            timeUnits[14][1] = "0.0000011415525114155251";
            timeUnits[15][0] = "<html><font color=" + highlightColor + ">Millennium";
            timeUnits[15][1] = "1.1415525114155251E-7";
            currentUnits = timeUnits;
            return 16;
        } else if (quantity.equals("Area")) {
            // Area values are per square meter. Tapping square foot (10.7639) makes the square
            // inch row 1550.0031 / 10.7639 ≈ 144 and the square meter row 1 / 10.7639 ≈ 0.0929.
            areaUnits[0][0] = "<html><font color=" + highlightColor + ">mm<sup><small>2</small></sup></font></html> Square millimeter";
            areaUnits[0][1] = "1E6";
            areaUnits[1][0] = "<html><font color=" + highlightColor + ">cm<sup><small>2</small></sup></font></html> Square centimeter";
            areaUnits[1][1] = "1E4";
            areaUnits[2][0] = "<html><font color=" + highlightColor + ">dm<sup><small>2</small></sup></font></html> Square decimeter";
            areaUnits[2][1] = "1E2";
            areaUnits[3][0] = "<html><font color=" + highlightColor + ">m<sup><small>2</small></sup></font></html> Square meter";
            areaUnits[3][1] = "1";
            areaUnits[4][0] = "<html><font color=" + highlightColor + ">are</font></html> (Square decameter)";
            areaUnits[4][1] = "1E-2";
            areaUnits[5][0] = "<html><font color=" + highlightColor + ">hectare</font></html> (Square hectometer)";
            areaUnits[5][1] = "1E-4";
            areaUnits[6][0] = "<html><font color=" + highlightColor + ">km<sup><small>2</small></sup></font></html> Square kilometer";
            areaUnits[6][1] = "1E-6";
            areaUnits[7][0] = "<html><font color=" + highlightColor + ">in<sup><small>2</small></sup></font></html> Square inch";
            areaUnits[7][1] = "1550.0031000062002";
            areaUnits[8][0] = "<html><font color=" + highlightColor + ">ft<sup><small>2</small></sup></font></html> Square foot";
            areaUnits[8][1] = "10.763910416709723705253055";
            areaUnits[9][0] = "<html><font color=" + highlightColor + ">yd<sup><small>2</small></sup></font></html> Square yard";
            areaUnits[9][1] = "1.195990046301080189650179";
            areaUnits[10][0] = "<html><font color=" + highlightColor + ">acre";
            areaUnits[10][1] = "0.0002471053814672";
            areaUnits[11][0] = "<html><font color=" + highlightColor + ">mi<sup><small>2</small></sup></font></html> Square mile";
            areaUnits[11][1] = "0.000000386102158542396055";
            areaUnits[12][0] = "<html><font color=" + highlightColor + ">homestead";
            areaUnits[12][1] = "0.000001544408634169584220";
            areaUnits[13][0] = "<html><font color=" + highlightColor + ">twp</font></html> Township";
            areaUnits[13][1] = "0.000000010725059959511001";
            currentUnits = areaUnits;
            return 14;
        } else if (quantity.equals("Volume")) {
            // Volume values are per cubic meter, so liter is 1E3 and milliliter equals cubic
            // centimeter at 1E6. Tapping the US gallon (264.172) makes the liter row 1000 /
            // 264.172 ≈ 3.785 and the US quart row 1056.688 / 264.172 ≈ 4.
            volumeUnits[0][0] = "<html><font color=" + highlightColor + ">mm<sup><small>3</small></sup></font></html> Cubic millimeter";
            volumeUnits[0][1] = "1E9";
            volumeUnits[1][0] = "<html><font color=" + highlightColor + ">cm<sup><small>3</small></sup></font></html> Cubic centimeter (cc)";
            volumeUnits[1][1] = "1E6";
            volumeUnits[2][0] = "<html><font color=" + highlightColor + ">dm<sup><small>3</small></sup></font></html> Cubic decimeter";
            volumeUnits[2][1] = "1E3";
            volumeUnits[3][0] = "<html><font color=" + highlightColor + ">ml</font></html> </font></html> Milliliter";
            volumeUnits[3][1] = "1E6";
            volumeUnits[4][0] = "<html><font color=" + highlightColor + ">cl</font></html> </font></html> Centiliter";
            volumeUnits[4][1] = "1E5";
            volumeUnits[5][0] = "<html><font color=" + highlightColor + ">dl</font></html> </font></html> Deciliter";
            volumeUnits[5][1] = "1E4";
            volumeUnits[6][0] = "<html><font color=" + highlightColor + ">l</font></html> </font></html> liter";
            volumeUnits[6][1] = "1E3";
            volumeUnits[7][0] = "<html><font color=" + highlightColor + ">m<sup><small>3</small></sup></font></html> cubic meter";
            volumeUnits[7][1] = "1";
            volumeUnits[8][0] = "<html><font color=" + highlightColor + ">dam<sup><small>3</small></sup></font></html> (cubic decameter)";
            volumeUnits[8][1] = "1E-3";
            volumeUnits[9][0] = "<html><font color=" + highlightColor + ">hm<sup><small>3</small></sup></font></html> (cubic hectometer)";
            volumeUnits[9][1] = "1E-6";
            volumeUnits[10][0] = "<html><font color=" + highlightColor + ">km<sup><small>3</small></sup></font></html> cubic kilometer";
            volumeUnits[10][1] = "1E-9";
            volumeUnits[11][0] = "<html><font color=" + highlightColor + ">in<sup><small>3</small></sup></font></html> Cubic inch";
            volumeUnits[11][1] = "61023.74409473";
            volumeUnits[12][0] = "<html><font color=" + highlightColor + ">ft<sup><small>3</small></sup></font></html> Cubic foot";
            volumeUnits[12][1] = "35.314666721487256495493057";
            volumeUnits[13][0] = "<html><font color=" + highlightColor + ">yd<sup><small>3</small></sup></font></html> Cubic yard";
            volumeUnits[13][1] = "1.307950619314343310151116";
            volumeUnits[14][0] = "<html><font color=" + highlightColor + ">fl Oz</font></html> Fluid ounce";
            volumeUnits[14][1] = "33814.02270184";
            volumeUnits[15][0] = "<html><font color=" + highlightColor + ">fl Oz (UK)</font></html> Fluid ounce";
            volumeUnits[15][1] = "35195.07972785 ";
            volumeUnits[16][0] = "<html><font color=" + highlightColor + ">pt (UK)</font></html> Pint";
            volumeUnits[16][1] = "1759.753986393";
            volumeUnits[17][0] = "<html><font color=" + highlightColor + ">qt (UK)</font></html> Quart";
            volumeUnits[17][1] = "879.8769931964 ";
            volumeUnits[18][0] = "<html><font color=" + highlightColor + ">qt</font></html> Quart";
            volumeUnits[18][1] = "1056.688209433";
            volumeUnits[19][0] = "<html><font color=" + highlightColor + ">gal</font></html> Gallon";
            volumeUnits[19][1] = "264.1720523581";
            volumeUnits[20][0] = "<html><font color=" + highlightColor + ">gal (UK)</font></html> Gallon";
            volumeUnits[20][1] = "219.9692482991";
            volumeUnits[21][0] = "<html><font color=" + highlightColor + ">bl</font></html> Barrel";
            volumeUnits[21][1] = "6.289810770432";
            currentUnits = volumeUnits;
            return 22;
        } else if (quantity.equals("Speed")) {
            // Speed values are per meter per second, so kilometer per hour is 3.6. Tapping it
            // makes the meter/second row 1 / 3.6 ≈ 0.2778 and the mile/hour row 2.2369 / 3.6 ≈
            // 0.6214.
            speedUnits[0][0] = "<html><font color=" + highlightColor + ">km/h</font></html> Kilometer/Hour";
            speedUnits[0][1] = "3.6";
            speedUnits[1][0] = "<html><font color=" + highlightColor + ">km/min</font></html> Kilometer/Minute";
            speedUnits[1][1] = ".06";
            speedUnits[2][0] = "<html><font color=" + highlightColor + ">km/s</font></html> Kilometer/Second";
            speedUnits[2][1] = "0.001";
            speedUnits[3][0] = "<html><font color=" + highlightColor + ">mi/h</font></html> Mile/Hour";
            speedUnits[3][1] = "2.236936292054";
            speedUnits[4][0] = "<html><font color=" + highlightColor + ">mi/min</font></html> Mile/Minute";
            speedUnits[4][1] = "0.037282271534233336895969";
            speedUnits[5][0] = "<html><font color=" + highlightColor + ">mi/s</font></html> Mile/Second";
            speedUnits[5][1] = "0.000621371192237222245459";
            speedUnits[6][0] = "<html><font color=" + highlightColor + ">m/s</font></html> Meter/Second";
            speedUnits[6][1] = "1";
            speedUnits[7][0] = "<html><font color=" + highlightColor + ">cm/s</font></html> Centimeter/Second";
            speedUnits[7][1] = "100";
            speedUnits[8][0] = "<html><font color=" + highlightColor + ">in/s</font></html> Inch/Second";
            speedUnits[8][1] = "39.37007874016";
            speedUnits[9][0] = "<html><font color=" + highlightColor + ">in/min</font></html> Inch/Minute";
            speedUnits[9][1] = "2362.204724409599748469190672";
            speedUnits[10][0] = "<html><font color=" + highlightColor + ">ft/s</font></html> Foot/Second";
            speedUnits[10][1] = "3.280839895013333062934180";
            speedUnits[11][0] = "<html><font color=" + highlightColor + ">ft/min</font></html> Foot/Minute";
            speedUnits[11][1] = "196.850393700799997986905510";
            speedUnits[12][0] = "<html><font color=" + highlightColor + ">yd/s</font></html> Yard/Second";
            speedUnits[12][1] = "1.093613298337777761659595";
            speedUnits[13][0] = "<html><font color=" + highlightColor + ">yd/min</font></html> Yard/Minute";
            speedUnits[13][1] = "65.616797900266661258683598";
            speedUnits[14][0] = "<html><font color=" + highlightColor + ">kn</font></html> Knot";
            speedUnits[14][1] = "1.943844492441 ";
            speedUnits[15][0] = "<html><font color=" + highlightColor + ">M</font></html> Mach";
            speedUnits[15][1] = "0.002915451895044";
            speedUnits[16][0] = "<html><font color=" + highlightColor + ">c</font></html> Speed of light";
            speedUnits[16][1] = "3.335640951982E-9";
            currentUnits = speedUnits;
            return 17;
        } else if (quantity.equals("Force")) {
            // Force values are per newton. Tapping pound force (0.2248) makes the newton row 1 /
            // 0.2248 ≈ 4.448 and the dyne row about 444,822.
            forceUnits[0][0] = "<html><font color=" + highlightColor + ">N</font></html> Newton";
            forceUnits[0][1] = "1";
            forceUnits[1][0] = "<html><font color=" + highlightColor + ">kgF</font></html> Kilogram Force";
            forceUnits[1][1] = ".101971621";
            forceUnits[2][0] = "<html><font color=" + highlightColor + ">lbF</font></html> Pound Force";
            forceUnits[2][1] = ".224808943";
            forceUnits[3][0] = "<html><font color=" + highlightColor + ">dyne</font></html> Dyne";
            forceUnits[3][1] = "100000";
            currentUnits = forceUnits;
            return 4;
        } else if (quantity.equals("Energy")) {
            // Energy values are per joule. Tapping kilowatt-hour (2.7778E-7) makes the joule row
            // about 3,600,000 and the calorie row 0.23885 / 2.7778E-7 ≈ 859,845.
            energyUnits[0][0] = "<html><font color=" + highlightColor + ">J</font></html>  Joule";
            energyUnits[0][1] = "1";
            energyUnits[1][0] = "<html><font color=" + highlightColor + ">cal</font></html> Calorie";
            energyUnits[1][1] = "0.2388458966275";
            energyUnits[2][0] = "<html><font color=" + highlightColor + ">BTU</font></html> British Thermal Unit";
            energyUnits[2][1] = "0.0009478169879134";
            energyUnits[3][0] = "<html><font color=" + highlightColor + ">kWh</font></html> Kilowatt-hour";
            energyUnits[3][1] = "2.777777777778E-7";
            energyUnits[4][0] = "<html><font color=" + highlightColor + ">eV</font></html> Electron-volt";
            energyUnits[4][1] = "6241457005723417000";
            energyUnits[5][0] = "<html><font color=" + highlightColor + ">erg</font></html> Erg";
            energyUnits[5][1] = "10,000,000";
            currentUnits = energyUnits;
            return 6;
        } else if (quantity.equals("Power")) {
            // Power, Pressure and Bits/Bytes are filled by their own methods, which also set
            // currentUnits. The counts returned here must match the rows those methods write: 6,
            // 10 and 14.
            loadPower();
            return 6;
        } else if (quantity.equals("Pressure")) {
            loadPressure();
            return 10;
        } else if (quantity.equals("Bits/Bytes")) {
            loadBitsBytes();
            return 14;
        } else if (quantity.equals("Constants")) {
            // loadConstants also styles header rows in the table, so this branch only works after
            // onCreate has added the rows. 51 covers entries 0 to 50.
            loadConstants();
            return 51;
        }
        return 0;
    }

    /**
     * Byte sizes are given per gigabyte. Decimal prefixes step by 1000, and binary ones follow
     * from 1E9 bytes; for example, kibibytes are 1E9 / 1024 = 976562.5 and bits are 8 × 1E9.
     * Tapping Bytes (1E9) makes the kilobyte row 1E6 / 1E9 = 0.001.
     */
    public final void loadBitsBytes() {

        bitsBytesUnits[0][0] = "<html><font color=" + highlightColor + ">bit</font></html>  Bits";
        bitsBytesUnits[0][1] = "8E9";
        bitsBytesUnits[1][0] = "<html><font color=" + highlightColor + ">B</font></html> Bytes";
        bitsBytesUnits[1][1] = "1E9";
        bitsBytesUnits[2][0] = "<html><font color=" + highlightColor + ">kB</font></html> KiloBytes";
        bitsBytesUnits[2][1] = "1E6";
        bitsBytesUnits[3][0] = "<html><font color=" + highlightColor + ">kiB</font></html> kibiBytes";
        bitsBytesUnits[3][1] = "976562.5000000003";
        bitsBytesUnits[4][0] = "<html><font color=" + highlightColor + ">MB</font></html> MegaBytes";
        bitsBytesUnits[4][1] = "1000";
        bitsBytesUnits[5][0] = "<html><font color=" + highlightColor + ">MeB</font></html> MebiBytes";
        bitsBytesUnits[5][1] = "953.6743164062508";
        bitsBytesUnits[6][0] = "<html><font color=" + highlightColor + ">GB</font></html> GigaBytes";
        bitsBytesUnits[6][1] = "1";
        bitsBytesUnits[7][0] = "<html><font color=" + highlightColor + ">GiB</font></html> GibiBytes";
        bitsBytesUnits[7][1] = "0.9313225746154804";
        bitsBytesUnits[8][0] = "<html><font color=" + highlightColor + ">TB</font></html> TeraBytes";
        bitsBytesUnits[8][1] = "0.001";
        bitsBytesUnits[9][0] = "<html><font color=" + highlightColor + ">TeB</font></html> TebiBytes";
        bitsBytesUnits[9][1] = "0.0009094947017729296";
        bitsBytesUnits[10][0] = "<html><font color=" + highlightColor + ">PB</font></html> PetaBytes";
        bitsBytesUnits[10][1] = "1E-6";
        bitsBytesUnits[11][0] = "<html><font color=" + highlightColor + ">PiB</font></html> PebiBytes";
        bitsBytesUnits[11][1] = "8.881784197001261E-7";
        bitsBytesUnits[12][0] = "<html><font color=" + highlightColor + ">EB</font></html> ExaBytes";
        bitsBytesUnits[12][1] = "1E-9";
        bitsBytesUnits[13][0] = "<html><font color=" + highlightColor + ">EiB</font></html> ExbiBytes";
        bitsBytesUnits[13][1] = "8.673617379884071E-10";
        currentUnits = bitsBytesUnits;
    }

    /**
     * Builds the reference table of physical constants in five titled sections. Unlike the other
     * quantities, it touches views: it blanks the current-unit text and turns rows 0, 6, 11, 25
     * and 38 into section headers, so the table rows must already exist. Its values are display
     * text with spaces, '*' and symbols, and they are never parsed, because only value cells are
     * clickable in this table and those return their text.
     */
    public final void loadConstants() {

        TextView currentUnitView = findViewById(R.id.currentUnit);
        currentUnitView.setText("        ");
        styleHeaderRow(0);
        constantsUnits[0][0] = "Popular";
        // A header row's value is never seen, because styleHeaderRow hides that row's value cell.
        // The same holds for the values written at rows 6, 11, 25 and 38.
        constantsUnits[0][1] = "";

        constantsUnits[1][0] = "<html><font color=" + highlightColor + ">m/s\u00b2</font> " +
                "Standard gravity <font color=" + accentColor + ">g</font>, <font color=" + accentColor + ">g<sub>0</sub></font></html>";
        constantsUnits[1][1] = "9.80665";
        constantsUnits[2][0] = "<html><font color=" + highlightColor + ">m\u00b3/(kg.s\u00b2)</font> " +
                "Newtonian constant of gravitation <font color=" + accentColor + ">G</font></html>";
        constantsUnits[2][1] = "6.67384 E-11";
        constantsUnits[3][0] = "<html><font color=" + highlightColor + ">m/s</font> " +
                "Speed of sound <font color=" + accentColor + "></font> </html>";
        constantsUnits[3][1] = "343";
        constantsUnits[4][0] = "<html><font color=" + highlightColor + ">m/s</font> " +
                "Speed of light <font color=" + accentColor + ">c</font> </html>";
        constantsUnits[4][1] = "299 792 458";
        constantsUnits[5][0] = "<html><font color=" + highlightColor + ">/mol</font> " +
                "Avogadro's number <font color=" + accentColor + ">L</font> </html>";
        // Values here write the exponent as "*1E23" and some group digits with spaces. They are
        // shown and returned exactly as written.
        constantsUnits[5][1] = "6.02214129*1E23";

        styleHeaderRow(6);
        constantsUnits[6][0] = "Universal Constants";
        // quantityValue is written here through String.valueOf, for example "2.0" when the extra
        // was "2". The cell is hidden with the rest of the header row.
        constantsUnits[6][1] = String.valueOf(quantityValue);

        constantsUnits[7][0] = "<html><font color=" + highlightColor + ">m\u00b3/(kg.s\u00b2)</font> " +
                "Newtonian constant of gravitation <font color=" + accentColor + ">G</font> </html>";
        constantsUnits[7][1] = "6.67384 E-11";
        constantsUnits[8][0] = "<html><font color=" + highlightColor + ">m/s</font> " +
                "Speed of light <font color=" + accentColor + ">c</font> </html>";
        constantsUnits[8][1] = "299 792 458";
        constantsUnits[9][0] = "<html><font color=" + highlightColor + ">J.s</font> " +
                "Planck constant <font color=" + accentColor + ">h</font></html>";
        constantsUnits[9][1] = "6.626 069 57 E-34";
        constantsUnits[10][0] = "<html><font color=" + highlightColor + ">J.s</font> " +
                "Reduced Planck constant <font color=" + accentColor + ">h_</font> </html>";
        constantsUnits[10][1] = "1.054 571 726 E-34";

        styleHeaderRow(11);
        constantsUnits[11][0] = "Physico-chemical Constants";
        constantsUnits[11][1] = "1.054 571 726 E-34";
        constantsUnits[12][0] = "<html><font color=" + highlightColor + ">kg</font> " +
                "Atomic mass constant <font color=" + accentColor + ">m<sub>u</sub></font></html>";
        constantsUnits[12][1] = "1.660 538 921*1E-27";
        constantsUnits[13][0] = "<html><font color=" + highlightColor + ">/mol</font> " +
                "Avogadro's number <font color=" + accentColor + ">L</font> </html>";
        constantsUnits[13][1] = "6.02214129*1E23";
        constantsUnits[14][0] = "<html><font color=" + highlightColor + ">J/K</font> " +
                "Boltzmann constant <font color=" + accentColor + ">k<sub>B</sub></font></html>";
        constantsUnits[14][1] = "1.380 6488*1E-23";

        constantsUnits[15][0] = "<html><font color=" + highlightColor + ">C/mol</font> " +
                "Faraday constant <font color=" + accentColor + ">F</font></html>";
        constantsUnits[15][1] = "96,485.3365";
        constantsUnits[16][0] = "<html><font color=" + highlightColor + ">/m\u00b3</font> " +
                "Loschmidt constan <font color=" + accentColor + ">n<sub>0</sub></font></html>";
        constantsUnits[16][1] = "2.686 7805*1E25";
        constantsUnits[17][0] = "<html><font color=" + highlightColor + ">J/(K.mol)</font> " +
                "Gas constant <font color=" + accentColor + ">R</font></html>";
        constantsUnits[17][1] = "8.314 4621";
        constantsUnits[18][0] = "<html><font color=" + highlightColor + ">W.m</font> " +
                "First radiation constant <font color=" + accentColor + ">c<sub>1</sub></font></html>";
        constantsUnits[18][1] = "3.741 771 53*1E-16";
        constantsUnits[19][0] = "<html><font color=" + highlightColor + ">m.K</font> " +
                "Second radiation constant <font color=" + accentColor + ">c<sub>2</sub></font></html>";
        constantsUnits[19][1] = "1.438 7770*1E-2";
        constantsUnits[20][0] = "<html><font color=" + highlightColor + ">J.s/mol</font> " +
                "Molar Planck constant <font color=" + accentColor + ">N<sub>A</sub>h</font></html>";
        constantsUnits[20][1] = "3.990 312 7176*1E-10";
        constantsUnits[21][0] = "<html><font color=" + highlightColor + ">m\u00b3/mol</font> " +
                "Molar volume of an ideal gas <font color=" + accentColor + ">V<sub>m</sub></font></html>";
        constantsUnits[21][1] = "2.271 0953*1E-2";
        constantsUnits[22][0] = "<html><font color=" + highlightColor + "></font> " +
                "Sackur-Tetrode constant <font color=" + accentColor + ">S<sub>0</sub>/R</font></html>";
        constantsUnits[22][1] = "\u22121.151 7078";
        constantsUnits[23][0] = "<html><font color=" + highlightColor + ">W/(m\u00b2\u00b7K\u00b4)</font> " +
                "Stefan\u2013Boltzmann constant <font color=" + accentColor + ">\u03c3</font></html>";
        constantsUnits[23][1] = "5.670 373*1E-8";
        constantsUnits[24][0] = "<html><font color=" + highlightColor + ">m.K</font> " +
                "Wien displacement law constant <font color=" + accentColor + ">b</font></html>";
        constantsUnits[24][1] = "2.897 7721*1E-3";

        styleHeaderRow(25);
        constantsUnits[25][0] = "Atomic and Nuclear Constants";
        constantsUnits[25][1] = "2.897 7721*1E-3";
        constantsUnits[26][0] = "<html><font color=" + highlightColor + ">m</font> "
                + "Bohr radius <font color=" + accentColor + ">\u03b1<sub>0</sub></font></html>";
        constantsUnits[26][1] = "5.291 772 109 2*1E-11";
        constantsUnits[27][0] = "<html><font color=" + highlightColor + ">m</font> "
                + "Classical electron radius <font color=" + accentColor + ">r<sub>e</sub></font></html>";
        constantsUnits[27][1] = "2.817 940 3267*1E-15";
        constantsUnits[28][0] = "<html><font color=" + highlightColor + ">kg</font> "
                + "Electron mass <font color=" + accentColor + ">m<sub>e</sub></font></html>";
        constantsUnits[28][1] = "9.109 382 91*1E-31";
        constantsUnits[29][0] = "<html><font color=" + highlightColor + ">Ge/V\u00b2</font> "
                + "Fermi coupling constant <font color=" + accentColor + ">G<sub>F</sub>/(hc)\u00b3</font></html>";
        constantsUnits[29][1] = "1.166 364*1E-5";
        constantsUnits[30][0] = "<html><font color=" + highlightColor + "></font> "
                + "Fine-structure constant <font color=" + accentColor + ">\u03b1</font></html>";
        constantsUnits[30][1] = "7.297 352 5698*1E-3";
        constantsUnits[31][0] = "<html><font color=" + highlightColor + ">J</font> "
                + "Hartree energy <font color=" + accentColor + ">E<sub>h</sub></font></html>";
        constantsUnits[31][1] = "4.359 744 34*1E-18";
        constantsUnits[32][0] = "<html><font color=" + highlightColor + ">kg</font> "
                + "Proton mass <font color=" + accentColor + ">m<sub>p</sub></font></html>";
        constantsUnits[32][1] = "1.672 621 777*1E-27";
        constantsUnits[33][0] = "<html><font color=" + highlightColor + ">m\u00b2/s</font> "
                + "quantum of circulation <font color=" + accentColor + ">h/2m<sub>e</sub></font></html>";
        constantsUnits[33][1] = "3.636 947 5520*1E-4";
        constantsUnits[34][0] = "<html><font color=" + highlightColor + ">/m</font> "
                + "Rydberg constant <font color=" + accentColor + ">R<sub>\u221e</sub></font></html>";
        constantsUnits[34][1] = "10,973,731.568 539";
        constantsUnits[35][0] = "<html><font color=" + highlightColor + ">m\u00b2</font> "
                + "Thomson cross section <font color=" + accentColor + "></font></html>";
        constantsUnits[35][1] = "6.652 458 734*1E-29";
        constantsUnits[36][0] = "<html><font color=" + highlightColor + "></font> "
                + "Weak mixing angle <font color=" + accentColor + "></font></html>";
        constantsUnits[36][1] = "0.2223";
        constantsUnits[37][0] = "<html><font color=" + highlightColor + "></font> "
                + "Efimov factor <font color=" + accentColor + "></font></html>";
        constantsUnits[37][1] = "22.7";


        styleHeaderRow(38);
        constantsUnits[38][0] = "Electromagnetic Constants";
        constantsUnits[38][1] = "22.7";
        constantsUnits[39][0] = "<html><font color=" + highlightColor + ">N/A\u00b2</font> "
                + "Magnetic constant <font color=" + accentColor + ">\u03bc<sub>0</sub></font> </html>";
        // Entries such as this one, holding a π symbol, reach the caller as text, not as a number.
        constantsUnits[39][1] = "4\u03c0*1E-7";
        constantsUnits[40][0] = "<html><font color=" + highlightColor + ">F/m</font> "
                + "Electric constant <font color=" + accentColor + ">\u03b5<sub>0</sub></font> </html>";
        constantsUnits[40][1] = "8.854 187 817*1E-12";
        constantsUnits[41][0] = "<html><font color=" + highlightColor + ">\u03A9</font> "
                + "Characteristic impedance of vacuum <font color=" + accentColor + ">Z<sub>0</sub></font> </html>";
        constantsUnits[41][1] = "376.730 313 461";
        constantsUnits[42][0] = "<html><font color=" + highlightColor + ">N.m\u00b2C/\u00b2</font> "
                + "Coulomb's constant <font color=" + accentColor + ">k<sub>e</sub></font> </html>";
        constantsUnits[42][1] = "8.987 551 787*1E9";
        constantsUnits[43][0] = "<html><font color=" + highlightColor + ">C</font> "
                + "Elementary charge <font color=" + accentColor + ">e</font> </html>";
        constantsUnits[43][1] = "1.602 176 565*1E-19";
        constantsUnits[44][0] = "<html><font color=" + highlightColor + ">J/T</font> "
                + "Bohr magneton <font color=" + accentColor + ">\u03bc<sub>B</sub></font> </html>";
        constantsUnits[44][1] = "9.274 009 68*1E-24";
        constantsUnits[45][0] = "<html><font color=" + highlightColor + ">S</font> "
                + "Conductance quantum <font color=" + accentColor + ">G<sub>0</sub></font> </html>";
        constantsUnits[45][1] = "7.748 091 7346*1E-5";
        constantsUnits[46][0] = "<html><font color=" + highlightColor + "> \u03A9</font> "
                + "Inverse conductance quantum <font color=" + accentColor + ">/G<sub>0</sub></font> </html>";
        constantsUnits[46][1] = "12 906.403 7217";
        constantsUnits[47][0] = "<html><font color=" + highlightColor + ">Hz/V</font> "
                + "Josephson constant <font color=" + accentColor + ">K<sub>J</sub></font> </html>";
        constantsUnits[47][1] = "4.835 978 70*1E14";
        constantsUnits[48][0] = "<html><font color=" + highlightColor + ">Wb</font> "
                + "Magnetic flux quantum <font color=" + accentColor + ">\u03c6<sub>0</sub></font> </html>";
        constantsUnits[48][1] = "2.067 833 758*1E-15";
        constantsUnits[49][0] = "<html><font color=" + highlightColor + ">J/T</font> "
                + "Nuclear magneton <font color=" + accentColor + ">\u03bc<sub>N</sub></font> </html>";
        constantsUnits[49][1] = "5.050 783 53*1E-27";
        constantsUnits[50][0] = "<html><font color=" + highlightColor + ">\u03A9</font> "
                + "Von Klitzing constant <font color=" + accentColor + ">R<sub>K</sub></font> </html>";
        constantsUnits[50][1] = "25 812.807 4434";
        // currentUnits is set only after every row is written. Label taps are disabled for
        // Constants, so onClick never parses these values.
        currentUnits = constantsUnits;
    }

    // fill buttons with corresponding array
    public final void fillButtons(String[][] newUnits) {
        // Writes the first rowCount rows, so loadUnits must have set rowCount first and newUnits
        // must hold at least that many filled rows. Labels pass through Calculator.fromHtml so
        // their HTML colors render. Values are set as plain text, just as stored, until a label is
        // tapped.
        for (int i = 0; i < rowCount; i++) {
            buttons[i][0].setText(Calculator.fromHtml(newUnits[i][0]));
            buttons[i][1].setText(newUnits[i][1]);
        }
    }

    /**
     * Handles every clickable cell. Value cells have no id, and Android gives such views
     * View.NO_ID (-1), so a negative id means a value was tapped. Label cells carry their
     * non-negative row index.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id < 0) {
            Bundle bundle = new Bundle();
            // The cell's visible text is returned under "convertionValue" with RESULT_OK. The
            // caller gets the string as displayed, such as a formatted number after a rescale or
            // raw constant text like "6.67384 E-11".
            bundle.putString("convertionValue", ((TextView) v).getText().toString());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {

            // Restores the previously highlighted value cell to white in night mode or black
            // otherwise before the new one turns red. The first tap has nothing to restore.
            if (previousButton != null)
                previousButton.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
            // tappedFactor is the tapped unit's factor. Each row shows factor_i / tappedFactor,
            // which is how many of unit i make one of the tapped unit. For example, in Length,
            // tapping km (0.001) makes the meter row 1 / 0.001 = 1000, the mm row 1000 / 0.001 =
            // 1,000,000 and the km row 1. Every factor must parse once commas are removed and must
            // be nonzero, because it may become the divisor; a string that doesn't parse throws
            // NumberFormatException here.
            double tappedFactor = Double.parseDouble(currentUnits[id][1].replace(",", ""));
            // The highlighted cell is the tapped row's value cell. The loop below sets it to the
            // tapped factor divided by itself, which is 1.
            currentButton = buttons[id][1];
            currentButton.setTextColor(Color.RED);
            for (int i = 0; i < rowCount; i++) {
                // Each row is recomputed from the stored factor strings, not from the displayed
                // text, so repeated taps do not compound rounding. The quotient is formatted by
                // Expression.formatNumberStyled with arguments 10 and 0.
                String number = Expression.formatNumberStyled(Double.parseDouble(currentUnits[i][1].replace(",", "")) / tappedFactor, 10, 0);
                buttons[i][1].setText(number);

            }
            // Kept so the next tap can restore this cell's color.
            previousButton = currentButton;

        }
    }

    /**
     * Power values are per watt, so watt and joule per second are both 1. Tapping mechanical
     * horsepower (0.0013410) makes the watt row 1 / 0.0013410 ≈ 745.7.
     */
    public final void loadPower() {
        powerUnits[0][0] = "<html><font color=" + highlightColor + ">W</font></html>  Watt";
        powerUnits[0][1] = "1";
        powerUnits[1][0] = "<html><font color=" + highlightColor + ">J/s</font></html> Joule/second";
        powerUnits[1][1] = "1";
        powerUnits[2][0] = "<html><font color=" + highlightColor + ">hp (mechanical)</font></html> Horsepower";
        powerUnits[2][1] = "0.0013410220888438076";
        powerUnits[3][0] = "<html><font color=" + highlightColor + ">hp (electrical)</font></html> Horsepower";
        powerUnits[3][1] = "0.0013404825737265418";
        powerUnits[4][0] = "<html><font color=" + highlightColor + ">hp (metric)</font></html> Horsepower";
        powerUnits[4][1] = "0.0013596216173039043";
        powerUnits[5][0] = "<html><font color=" + highlightColor + ">ft.lbf/s</font></html> foot pound-force/second";
        powerUnits[5][1] = "0.7375621488640942";
        currentUnits = powerUnits;
    }

    /**
     * Pressure values are per pascal. Tapping atmosphere (9.8692E-6) makes the pascal row about
     * 101,325 and the psi row 0.00014504 / 9.8692E-6 ≈ 14.70. Millimeter of mercury and torr share
     * one factor, so their rows always show the same number.
     */
    public final void loadPressure() {
        pressureUnits[0][0] = "<html><font color=" + highlightColor + ">Pa</font></html>  Pascal";
        pressureUnits[0][1] = "1";
        pressureUnits[1][0] = "<html><font color=" + highlightColor + ">N/m<sup><small>2</small></sup></font></html> Newton/sq meter";
        pressureUnits[1][1] = "1";
        pressureUnits[2][0] = "<html><font color=" + highlightColor + ">kgF/m<sup><small>2</small></sup></font></html> Kilogram force/sq meter";
        pressureUnits[2][1] = "0.1019716212978";
        pressureUnits[3][0] = "<html><font color=" + highlightColor + ">psf</font></html> pounds/sq foot";
        pressureUnits[3][1] = "0.02088545632547";
        pressureUnits[4][0] = "<html><font color=" + highlightColor + ">psi</font></html> pounds/sq inch";
        pressureUnits[4][1] = "0.0001450377";
        pressureUnits[5][0] = "<html><font color=" + highlightColor + ">b</font></html> Bar";
        pressureUnits[5][1] = "0.00001";
        pressureUnits[6][0] = "<html><font color=" + highlightColor + ">mb</font></html> Millibar";
        pressureUnits[6][1] = "0.01";
        pressureUnits[7][0] = "<html><font color=" + highlightColor + ">atm</font></html> Atmosphere";
        pressureUnits[7][1] = "0.00000986923266716";
        pressureUnits[8][0] = "<html><font color=" + highlightColor + ">mmHg</font></html> Millimeter of mercury";
        pressureUnits[8][1] = "0.007500616827042";
        pressureUnits[9][0] = "<html><font color=" + highlightColor + ">torr</font></html> Torr";
        pressureUnits[9][1] = "0.007500616827042";
        currentUnits = pressureUnits;
    }

    // style header row
    public final void styleHeaderRow(int rowIndex) {
        // The table row at rowIndex must already be added. Hiding the second cell and
        // spanning the first across both columns turns the row into a full-width section label.
        TableRow row = (TableRow) tableLayout.getChildAt(rowIndex);
        // Top padding of 10 pixels separates each section from the rows above it.
        row.setPadding(0, 10, 0, 0);
        // GONE takes the value cell out of the layout as well as out of view, which lets the span
        // below take over its column.
        row.getChildAt(1).setVisibility(View.GONE);
        View firstColumn = row.getChildAt(0);
        TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) firstColumn.getLayoutParams();
        // The cast relies on the cell having been added to a TableRow, which gives it
        // TableRow.LayoutParams. Setting the params again applies the new span.
        layoutParams.span = 2;
        firstColumn.setLayoutParams(layoutParams);
        ((TextView) firstColumn).setGravity(Gravity.BOTTOM);
        // Night mode gets a mostly opaque white band (alpha 200 of 255) and day mode a faint gray
        // one (alpha 15), so headers stand out from the regular rows.
        if (nightMode)
            firstColumn.setBackgroundColor(Color.argb(200, 255, 255, 255));
        else
            firstColumn.setBackgroundColor(Color.argb(15, 0, 0, 0));
    }

    /**
     * Order matters here. Colors are chosen from night mode, then all 54 rows are built and added.
     * Only then does loadUnits fill the strings, which embed those colors, and for Constants style
     * header rows that must already exist. Last, the unused rows are hidden and the visible ones
     * filled.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversions_activity);
        Toolbar toolbar = findViewById(R.id.convertionToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.icon);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Reads the night bits of the application's current configuration; UI_MODE_NIGHT_YES means
        // the dark theme is active.
        int nightModeFlags = this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        nightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        // Brighter label colors for a dark background. They must be set before loadUnits, because
        // the label strings copy the color text when built.
        if (nightMode) {
            highlightColor = "#00cc00";
            accentColor = "#ff7777";
        }

        tableLayout = findViewById(R.id.tableLayout);
        // Allow the table's columns to shrink
        tableLayout.setColumnShrinkable(0, true);
        tableLayout.setColumnShrinkable(1, true);

        float scaleFactor = Calculator.density;
        // The widths are scaled by Calculator.density. At 2.0 they become 340 to 380 pixels.
        int minWidth = (int) (170 * scaleFactor);
        int maxWidth = (int) (190 * scaleFactor);

        // provide action with correspondent table of values
        String quantity = "";

        // With no extras, quantity stays empty and quantityValue stays 1, so loadUnits returns 0
        // and all rows are hidden. A "value" extra that is not a number makes parseDouble throw
        // NumberFormatException here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "quantity" key yields a single space, which matches no quantity and also
            // leads to an empty table.
            quantity = extras.getString("quantity", " ");
            quantityValue = Double.parseDouble(extras.getString("value", "2"));
        }

        // Builds all 54 rows whatever the quantity, since rowCount still holds its initial 54; the
        // surplus rows are hidden later.
        for (int i = 0; i < rowCount; i++) { // set buttons in table

            TableRow tableRow = new TableRow(this);
            for (int j = 0; j < 2; j++) {
                // Each button is created in a context themed with the borderless button style, so
                // the cells draw as flat text.
                ContextThemeWrapper borderlessContext = new ContextThemeWrapper(getBaseContext(), R.style.Widget_AppCompat_Button_Borderless);
                buttons[i][j] = new Button(borderlessContext);
                buttons[i][j].setGravity(Gravity.NO_GRAVITY);
                // Every cell starts with this string resource's text. Hidden rows keep it, and
                // fillButtons overwrites it in visible rows.
                buttons[i][j].setText(R.string.history);
                // Only label cells get an id: the row index i, which onClick uses to find the
                // tapped factor. This and the width limits run on both passes of j but always act
                // on the label cell, which exists from the first pass.
                buttons[i][0].setId(i);
                buttons[i][0].setMinimumWidth(minWidth);
                buttons[i][0].setMaxWidth(maxWidth);
                // style constants table and set their fixed values
                if (quantity.equals("Constants") && j == 0) {
                    // Constant labels are display only: they are not clickable and get no
                    // listener, so onClick never parses a constant value. Alternating gray
                    // backgrounds with black text keep the rows legible in either theme.
                    buttons[i][j].setClickable(false);
                    if (i % 2 == 0)
                        buttons[i][j].setBackgroundColor(Color.rgb(231, 231, 231));
                    else
                        buttons[i][j].setBackgroundColor(Color.rgb(242, 242, 242));
                    buttons[i][j].setTextColor(Color.BLACK);
                    // Set back to the day colors because constant labels sit on light gray
                    // backgrounds. loadConstants runs after this loop and builds its HTML with
                    // these colors.
                    highlightColor = "#3333ff";
                    accentColor = "#ff3333";
                } else {
                    // Every other cell, including the value cells of Constants, sends taps to
                    // onClick.
                    buttons[i][j].setOnClickListener(this);
                }
                tableRow.addView(buttons[i][j]);
            }
            tableLayout.addView(tableRow);

        }
        // Load and fill units based on quantity
        if (quantity != null) {
            // loadUnits fills the array and sets rowCount, then every row from that count to 53 is
            // hidden. The hiding loop is bounded by buttons.length, which equals the 54 rows added
            // above.
            rowCount = loadUnits(quantity);

            // hide the remaining rows
            for (int i = rowCount; i < buttons.length; i++)
                tableLayout.getChildAt(i).setVisibility(View.GONE);
            // Each branch passes the same array loadUnits just assigned to currentUnits, so the
            // labels shown and the factors onClick reads come from one source.
            if (quantity.equals("Length")) {
                fillButtons(lengthUnits);
            } else if (quantity.equals("Mass")) {
                fillButtons(massUnits);
            } else if (quantity.equals("Time")) {
                fillButtons(timeUnits);
            } else if (quantity.equals("Volume")) {
                fillButtons(volumeUnits);
            } else if (quantity.equals("Speed")) {
                fillButtons(speedUnits);
            } else if (quantity.equals("Force")) {
                fillButtons(forceUnits);
            } else if (quantity.equals("Energy")) {
                fillButtons(energyUnits);
            } else if (quantity.equals("Power")) {
                fillButtons(powerUnits);
            } else if (quantity.equals("Pressure")) {
                fillButtons(pressureUnits);
            } else if (quantity.equals("Area")) {
                fillButtons(areaUnits);
            } else if (quantity.equals("Bits/Bytes")) {
                fillButtons(bitsBytesUnits);
            } else if (quantity.equals("Constants")) {
                fillButtons(constantsUnits);
            }

            LinearLayout layoutColumn = findViewById(R.id.massToolbar);
            layoutColumn.setOrientation(LinearLayout.VERTICAL);

            // The screen title becomes the quantity name, for example "Length".
            setTitle(quantity);

        } else {
            Toast.makeText(this, "Please try again! ", Toast.LENGTH_SHORT).show();
        }
    }
}

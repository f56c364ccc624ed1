/*
 * Measures a tree's height from phone tilt angles. An accelerometer listener keeps a live angle,
 * and each screen tap freezes it and records it as the top, mark or base angle; after the last
 * step the height is computed. With method 0 the text field holds the height of a mark on the
 * trunk and three angles are used. With method 1 it holds the distance to the tree and the mark
 * step is skipped. The step counter zaehler and the flag an decide whether a tap records an angle,
 * recomputes with a changed field value, or starts a new round. Language, method, distance, mark
 * height and sensor axis come from a semicolon-separated settings file, which is read again once
 * the settings screen has been opened.
 */
package dorsavan.baumhoehenmesser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;

public class Baumhoehenmesser extends AppCompatActivity {
    /**
     * Display format with exactly one decimal and a point as separator, used for the computed
     * height.
     */
    NumberFormat f;
    /**
     * Four-decimal format for angles; Locale.US keeps the separator a point whatever the device
     * language.
     */
    NumberFormat f4;
    /**
     * t1 shows the live angle, t2 to t4 the recorded top, mark and base angles, t5 prompts and the
     * result, and t6 labels the text field; t7 and t8 hold hints.
     */
    protected TextView t1, t2, t3, t4, t5, t6, t7, t8;
    /**
     * button1 resets the round, button2 opens help and button3 the settings.
     */
    protected Button button1, button2, button3 ;
    protected EditText et1;
    protected SensorManager sManager;
    private Sensor orientation;
    private OrientationListener sListener;
    /**
     * True while a measuring round runs and taps record angles; false once all steps are done, so
     * the next tap either recomputes or restarts.
     */
    private boolean an = true;
    boolean touched = false;
    /**
     * zaehler is the next step (0 top, 1 mark, 2 base). verfalt is the method last written into
     * the text field; it starts at -9 so the first step always writes one. sp indexes the language
     * in getSprache.
     */
    int zaehler = 0, verf = 0, verfalt = -9, sp = 0;
    /**
     * Recorded tilt angles in degrees for the top, the mark and the base.
     */
    double w1 = 0, w2 = 0, w3 = 0;
    /**
     * hMarke holds the value parsed from the text field, which is a mark height or a distance
     * depending on the method; hoehe and entf are the settings values that setVerfahren writes
     * into the field.
     */
    Double hMarke = 2.2, hoehe = hMarke, entf = 25.0;
    /**
     * Last accepted field value; -99 means none yet, so the first parse only seeds it.
     */
    double markeAlt = -99.0;
    /**
     * Selects how the listener derives its angle from gravity: 0 and 1 pick the formulas in
     * onSensorChanged, and any other value keeps the default angle from the y component.
     */
    int achse = 2;
    /**
     * Method spinner; its position is the method index 0 or 1 that ends up in verf.
     */
    private Spinner cb1;
    /**
     * Set when the settings screen is opened so that the next tap reads the file again before
     * measuring.
     */
    boolean einstellungChanged = false;
    MediaPlayer mediaPlayer;
    private int read_write_storage = 112;
    private Sensor orientation2;

    /**
     * Wires the views, the method spinner and the accelerometer listener, picks a language from
     * the device locale, then loads the settings. getSettings has to run after the spinner has its
     * adapter and the field is found, since it selects a spinner item and writes into the field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baumhoehenmesser);


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Fixing landscape keeps the screen from rotating while the phone is tilted toward the
        // tree.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        t1 = findViewById(R.id.text1);
        t2 = findViewById(R.id.text2);
        t3 =  findViewById(R.id.text3);
        t4 = findViewById(R.id.text4);
        t5 = findViewById(R.id.text5);
        t6 = findViewById(R.id.eingabe);
        t7 = findViewById(R.id.text6);
        t8 = findViewById(R.id.text7);



        et1 = findViewById(R.id.entfernung);

        button1 = findViewById(R.id.r);
        button2 = findViewById(R.id.info);
        button3 =  findViewById(R.id.set);
        button2.setText("?");
        button3.setText("|");

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Resets the round: settings and labels are reloaded and zaehler goes to 0.
                    // The flag an is left as it is, so after a finished round the next tap still
                    // goes through the restart path.
                    getSettings();
                    setTexte();
                    einstellungChanged = false;

            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHelp();

            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetting();

            }
        });



        cb1 = findViewById(R.id.verfahren);
        // Beep played by calculate2 on each step; calculate uses a generated tone instead.
        mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        // The keyboard's Done action is handled below by hiding the keyboard.
        et1.setImeOptions(EditorInfo.IME_ACTION_DONE);


        final LinearLayout layout = findViewById(R.id.parent);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
                R.array.verfahren, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cb1.setAdapter(adapter1);
        sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only the accelerometer is used; the gravity vector it reports gives the tilt.
        // Registering right away shows the live angle before the first tap.
        orientation = sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sListener = new OrientationListener();
        sManager.registerListener(sListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);

        an = true;

        // The language name comes back in the device language, such as "Deutsch" or "English", so
        // a substring test on the upper-case name picks the index. No match leaves sp at its
        // initial 0, German, and the settings read below can still override it.
        String s = Locale.getDefault().getDisplayLanguage();
        if (s.toUpperCase().contains("DEUT")) sp = 0;
        if (s.toUpperCase().contains("ENGL")) sp = 1;
        if (s.toUpperCase().contains("FRAN")) sp = 2;
        if (s.toUpperCase().contains("ESPA")) sp = 3;

        f = NumberFormat.getInstance(Locale.US);
        f.setMaximumFractionDigits(1);
        f.setMinimumFractionDigits(1);
        f.setGroupingUsed(false);

        f4 = NumberFormat.getInstance(Locale.US);
        f4.setMaximumFractionDigits(4);
        f4.setMinimumFractionDigits(4);
        f4.setGroupingUsed(false);



        getSettings();
        t7.setText(getSprache(sp, 12)); // Hinweis Menueknopf
        t8.setText(getSprache(sp, 16)); // zum Messen klicken

        et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only Done hides the keyboard; returning true consumes every editor action either
                // way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
                }
                return true;
            }
        });

        // A tap on the layout starts a measuring step. Returning true consumes the event, so the
        // activity's onTouchEvent takes no second step.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ( event.getAction() == MotionEvent.ACTION_DOWN) {

                    calculate();

                }

                return true;

            }


        });


}

    // The sensor rests while the screen is away. On return, live angles resume only while steps
    // remain, as after a tap.
    @Override
    protected void onPause() {
        super.onPause();
        sManager.unregisterListener(sListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (an == true) sManager.registerListener(sListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) mediaPlayer.release(); // create gives null when it fails
    }



    /**
     * Reads the fields sp;verf;entf;hoehe;achse in that order from the settings file and applies
     * them: language, method (also selected in the spinner), distance and mark height, which
     * setVerfahren copies into the text field according to the method. A missing file leaves every
     * value as it was.
     */
    private void getSettings() {

        // read settings

        boolean ok = fileExists();
        if (ok) {
            String inhalt = ReadSettings(this);
            String einstellungen[] = inhalt.split(";");
            if (einstellungen.length > 2) {
                sp = Integer.parseInt(einstellungen[0]);
                verf = Integer.parseInt(einstellungen[1]);
                cb1.setSelection(verf);
                entf = Double.parseDouble(einstellungen[2]);
                hoehe = Double.parseDouble(einstellungen[3]);
                hMarke = hoehe;
                setVerfahren(verf);
                // The axis field is optional; when it is absent or does not parse as an integer,
                // axis 2 is used.
                if (einstellungen.length > 4) {
                    try {
                        achse = Integer.parseInt(einstellungen[4]);
                    } catch (Exception e) {
                        achse = 2;
                    }
                } else achse = 2;

            }
        }

    }



/**
 * Method 0 puts the mark height into the field and any other method the distance; Double.toString
 * gives text such as "2.2" or "25.0".
 */
private void  setVerfahren(int v){

    if (v == 0) {
        et1.setText(hoehe.toString());
    }
    else {

        et1.setText(entf.toString());

    }

}

    /**
     * Adds help, settings and exit items with ids 0 to 2, matching the cases in MenuChoice; qwerty
     * mode makes the letter shortcuts h, s and x the active ones.
     */
    private void CreateMenu(Menu menu)

    {

        menu.setQwertyMode(true);



        MenuItem mnu1 = menu.add(0, 0, 0, getSprache(sp, 13)); // hilfe
        {

            mnu1.setAlphabeticShortcut('h');

        }


        MenuItem mnu2 = menu.add(0, 1, 1, getSprache(sp, 14)); // einstellungen
        {

            mnu2.setAlphabeticShortcut('s');

        }





        MenuItem mnu4 = menu.add(0, 2, 2, getSprache(sp, 15)); // beenden
        {

            mnu4.setAlphabeticShortcut('x');

        }



    }



    /**
     * Maps menu ids to actions; any other id returns false so the system keeps handling the item.
     */
    private boolean MenuChoice(MenuItem item)

    {

        switch (item.getItemId())

        {


            case 0:
                startHelp();
                return true;


            case 1:


                // Same as startSetting: marking the settings as changed makes the next tap reload
                // them.
                einstellungChanged = true;
                startActivity(new Intent(Baumhoehenmesser.this, Einstellungen.class));



                return true;


           case 2:

                // Ends the whole process at once, without the normal activity finish.
                System.exit(0);

              return true;



        }



        return false;

    }

    // InternalStorage
    public String ReadSettings(Context context) {
        // Reads at most 255 characters in a single read. Buffer places that are not filled stay as
        // the zero character and remain at the end of the returned string. Below Android P the
        // file name is joined directly to the files-directory path string, and from P on the file
        // is in the cache directory; fileExists builds the same paths. Any failure shows a toast
        // and returns null.
        File file = null;
        String inhalt = null;
        try {
            char[] inputBuffer = new char[255];
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {

                file = new File (getFilesDir() + "bhmsettings.dat");

            }
            else {



                file = new File(getApplicationContext().getCacheDir(), "bhmsettings.dat");



            }

            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            inhalt = new String(inputBuffer);
            isr.close();
            fIn.close();




        } catch (Exception e) {
            Toast.makeText(context, "Settings not read", Toast.LENGTH_SHORT).show();
        }
        return inhalt;

    }



    /**
     * Checks the same per-version path as ReadSettings; any exception counts as no file.
     */
    public boolean fileExists(){

        File file = null;
        boolean ok = false;
        try {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {

                file = new File (getFilesDir() + "bhmsettings.dat");
                ok = file.exists();
            }
            else {

                file = new File(getApplicationContext().getCacheDir(), "bhmsettings.dat");
                ok = file.exists();
            }


        }
        catch (Exception e){

        }

        return(ok);
    }



    @Override

    public boolean onCreateOptionsMenu(Menu menu)

    {



        super.onCreateOptionsMenu(menu);

        // CreateMenu adds the items, and returning true lets the menu be shown.
        CreateMenu(menu);

        return true;

    }



    @Override

    public boolean onOptionsItemSelected(MenuItem item)

    {

        return MenuChoice(item);

    }

    /**
     * Turns each accelerometer reading into one tilt angle in degrees, stored in wert and shown
     * live in t1; getNeigung hands the last value to the tap steps. Unregistering the listener
     * stops wert from changing, which is how a step keeps its angle.
     */
    class OrientationListener implements SensorEventListener {
        double wert = 0;
        float mGravity[] = new float[3];
        float mGeomagnetic[] = new float[3];
        float R[] = new float[9];
        float I[] = new float[9];

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }


        public void onSensorChanged(SensorEvent event) {


            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values;
            }


            // Each angle is the arctangent of one gravity component over the length of the other
            // two, so the division by 9.81 cancels and only the direction of gravity matters.
            // Example: x = 0, y = -4.905 and z = 8.496 give atan(-0.577) = -30 degrees, negated to
            // 30 for angleYZ.
            if (mGravity != null) {
                //Richtung gegen Erdbeschleunigung (kippen)
                double angleXZ = -Math.atan(mGravity[0] / 9.81F / Math.sqrt(Math.pow(mGravity[1] / 9.81F, 2) + Math.pow(mGravity[2] / 9.81F, 2)));
                double angleYZ = -Math.atan(mGravity[1] / 9.81F / Math.sqrt(Math.pow(mGravity[0] / 9.81F, 2) + Math.pow(mGravity[2] / 9.81F, 2)));
                double angleXY = Math.atan(mGravity[2] / 9.81F / Math.sqrt(Math.pow(mGravity[0] / 9.81F, 2) + Math.pow(mGravity[1] / 9.81F, 2)));

                // Umrechnen in Gradmaß
                double heading = Math.toDegrees(angleXZ);
                double heading2 = Math.toDegrees(angleYZ);
                double heading3 = Math.toDegrees(angleXY);

                // Default for axis values other than 0 and 1: the tilt from the y component.
                wert = heading2;
                // Axis 0 takes 90 minus the z angle, with the sign from the x component. Example:
                // x = 8.496, y = 0, z = 4.905 give heading3 = 30 and heading = -60, so wert = 60;
                // with x negative, heading is positive and wert = -60.
                if (achse == 0) {

                    if (heading > 0) {
                        heading3 = 90 - heading3;
                        wert =  - (heading3);
                    }
                    else {

                        heading3 = 90 - heading3;
                        wert =   (heading3);
                    }
                }

               // Axis 1 uses the x tilt with its sign flipped.
               if (achse == 1) {

                        wert = heading * -1;

                }
                // The live angle is redrawn with four decimals on every reading.
                t1.setText(getSprache(sp, 11) + " " + f4.format(wert) );
            }

        }

        public double getNeigung() {

            return (wert);
        }
    }

    /**
     * Handles one tap. While a round runs, a tap either records the next angle or, if the field
     * holds a new positive value, only takes that value. After the round, a changed value
     * recomputes the height from the stored angles and an unchanged one starts a new round.
     */
    private void calculate() {


            // Settings were opened since the last tap, so they are reloaded and the labels and
            // step counter reset before anything is recorded.
            if (einstellungChanged == true){

                getSettings();
                setTexte();
                einstellungChanged = false;
            }

            if (an == true) {
                // An unparsable field is reset to 20.0 and hMarke set to -99, which fails the
                // greater-than-zero tests below, so no height is computed from it.
                try {
                    hMarke = Double.parseDouble(et1.getText().toString());
                } catch (Exception e) {
                    et1.setText("20.0");
                    hMarke = -99.0;
                    t5.setText(getSprache(sp, 8)); // eingabefehler
                }

                if (markeAlt == -99) markeAlt = hMarke;

                boolean neu = false;

                // A positive value that differs from the last accepted one counts as an edit: it
                // is stored and this tap records no angle. Example: markeAlt 2.2 and field 2.5
                // give neu true, and zaehler stays where it was. hMarke is a Double, and comparing
                // it with the primitive markeAlt unboxes it, so values are compared.
                if (markeAlt != hMarke && hMarke > 0) {
                    markeAlt = hMarke;
                    neu = true;

                }

                if (neu == false) {

                    try {
                        // Unregistering first keeps the listener's angle fixed for this step; the
                        // tone gets longer with each step.
                        if (sManager != null && sListener != null) {
                            sManager.unregisterListener(sListener);
                            playSound(zaehler);
                        }
                    } catch (Exception e) {
                    }

                    // Step 0, tree top. The method is taken from the spinner here, so it stays
                    // fixed for the rest of the round; a method that differs from the last one
                    // refills the field with its settings value.
                    if (zaehler == 0) {
                        verf = cb1.getSelectedItemPosition();
                        if (verf != verfalt) {
                            setVerfahren(verf);
                            verfalt = verf;
                        }


                        if (verf == 0) t6.setText(getSprache(sp, 0));
                        else t6.setText(getSprache(sp, 10));

                        t2.setText(getSprache(sp, 2) + f4.format(sListener.getNeigung())); // oben
                        w1 = sListener.getNeigung();
                        t5.setText(getSprache(sp, 9)); // messen sie die Markierung am Baum
                    }

                    // Step 1, the mark on the trunk; only reached with method 0.
                    if (zaehler == 1) {
                        t3.setText(getSprache(sp, 3) + f4.format(sListener.getNeigung())); // Marke
                        w2 = sListener.getNeigung();
                        t5.setText(getSprache(sp, 5)); // messe den Stammfuss
                    }
                    // Step 2, tree base. The field is parsed again so that the height uses its
                    // current value; method 0 uses calc3W and method 1 uses calc2WE.
                    if (zaehler == 2) {
                        t4.setText(getSprache(sp, 4) + f4.format(sListener.getNeigung())); // unten
                        w3 = sListener.getNeigung();

                        try {
                            hMarke = Double.parseDouble(et1.getText().toString());
                        } catch (Exception e) {
                            et1.setText("20.0");
                            hMarke = -99.0;
                            t5.setText(getSprache(sp, 8)); // eingabefehler
                        }

                        if (hMarke > 0) {
                            if (verf == 0)
                                t5.setText(getSprache(sp, 7) + f.format(calc3W(hMarke, w1, w2, w3))); // baumhöhe
                            if (verf == 1)
                                t5.setText(getSprache(sp, 7) + f.format(calc2WE(hMarke, w1, w3))); // baumhöhe
                        }
                    }
                    if (verf == 1) {

                        // With method 1 the counter moves from 0 to 1 here and to 2 below, so the
                        // tap after the top records the base.
                        if (zaehler == 0) zaehler+=1; // bei verfahren 2W+E wird marke ausgelassen
                    }
                    if (neu == false)
                        zaehler++;
                    // After the base step the round ends. The listener stays unregistered, so the
                    // live angle stands still until a restart.
                    if (zaehler > 2) {
                        an = false;
                        t1.setText(getSprache(sp, 1)); // hinweis screen beruehren
                    }

                }

                // While the round runs, live angles resume for the next step.
                if (an == true) {


                    sManager.registerListener(sListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);

                }
            }

                    else {

                        // After a finished round the field is parsed the same way.
                        try {
                            hMarke = Double.parseDouble(et1.getText().toString());
                        } catch (Exception e) {
                            et1.setText("20.0");
                            hMarke = -99.0;
                            t5.setText(getSprache(sp, 8)); // eingabefehler
                        }

                        if (markeAlt == -99) markeAlt = hMarke;
                        boolean neu = false;
                        // A changed positive value recomputes the height from the stored w1, w2
                        // and w3 without measuring again. Example: with method 1, changing the
                        // distance from 25 to 30 with stored angles 30 and -5 gives 30 × (0.5774 +
                        // 0.0875) ≈ 19.9.
                        if (markeAlt != hMarke && hMarke > 0) {
                            markeAlt = hMarke;
                            //  berechnen
                            if (verf == 0)
                                t5.setText(getSprache(sp, 7) + f.format(calc3W(hMarke, w1, w2, w3))); // baumhöhe
                            if (verf == 1)
                                t5.setText(getSprache(sp, 7) + f.format(calc2WE(hMarke, w1, w3))); // baumhöhe
                            neu = true;

                        }


                        // Otherwise the tap restarts: live angles resume, the labels reset, and
                        // the mark label is hidden for method 1, since that method skips the mark.
                        if (neu == false) {

                            // Neustart


                            sManager.registerListener(sListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);

                            an = true;
                            t2.setText(getSprache(sp, 2)); // oben
                            t3.setText(getSprache(sp, 3)); // Marke
                            t4.setText(getSprache(sp, 4)); // unten
                            t5.setText(getSprache(sp, 6)); // messe die Baumspitze
                            t7.setText(getSprache(sp, 12)); // Hinweis Menueknopf
                            verf = cb1.getSelectedItemPosition();
                            if (verf == 0)
                                t3.setVisibility(View.VISIBLE); // wenn 3W Verfahren dann sichtbar
                            if (verf == 1)
                                t3.setVisibility(View.INVISIBLE); // wenn 2W+E dann unsichtbar
                            zaehler = 0;
                        }
                    }


        }


    /**
     * Tap handling like calculate but without the edit check, so every tap while running records a
     * step. The beep comes from mediaPlayer, angles are shown as plain double text, and any tap
     * after a finished round restarts.
     */
    private void calculate2() {


        if (an == true) {

            try {
                if (sManager != null && sListener != null) {
                    sManager.unregisterListener(sListener);
                    mediaPlayer.start();
                }
            }
            catch (Exception e){}

            if (zaehler == 0) {
                verf = cb1.getSelectedItemPosition();
                if (verf != verfalt){
                    setVerfahren(verf);
                    verfalt = verf;
                }


                if (verf == 0) t6.setText(getSprache(sp, 0));
                else t6.setText(getSprache(sp, 10));

                t2.setText(getSprache(sp, 2) + sListener.getNeigung()); // oben
                w1 = sListener.getNeigung();
                t5.setText(getSprache(sp, 9)); // messen sie die Markierung am Baum
            }

            if (zaehler == 1) {
                t3.setText(getSprache(sp, 3) + sListener.getNeigung()); // Marke
                w2 = sListener.getNeigung();
                t5.setText(getSprache(sp, 5)); // messe den Stammfuss
            }

            if (zaehler == 2) {
                t4.setText(getSprache(sp, 4) + sListener.getNeigung()); // unten
                w3 = sListener.getNeigung();

                try {
                    hMarke = Double.parseDouble(et1.getText().toString());
                } catch (Exception e) {
                    et1.setText("20.0");
                    hMarke = -99.0;
                    t5.setText(getSprache(sp, 8)); // eingabefehler
                }

                // The height is shown only for a positive field value; the -99 left by a parse
                // error skips it.
                if (hMarke > 0) {
                    if (verf == 0)
                        t5.setText(getSprache(sp, 7) + f.format(calc3W(hMarke, w1, w2, w3))); // baumhöhe
                    if (verf == 1)
                        t5.setText(getSprache(sp, 7) + f.format(calc2WE(hMarke, w1, w3))); // baumhöhe

                }

            }

            if (verf == 1) {
                if (zaehler == 0) zaehler++; // bei verfahren 2W+E wird marke ausgelassen
            }

            zaehler++;
            if (zaehler > 2) {
                an = false;
                t1.setText(getSprache(sp, 1)); // hinweis screen beruehren
            }




            if (an == true)
            {

                sManager.registerListener(sListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);
            }


        } else {


            // Restart from a finished round, with the same reset as in calculate.
            sManager.registerListener(sListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);

            an = true;
            t2.setText(getSprache(sp, 2)); // oben
            t3.setText(getSprache(sp, 3)); // Marke
            t4.setText(getSprache(sp, 4)); // unten
            t5.setText(getSprache(sp, 6)); // messe die Baumspitze
            t7.setText(getSprache(sp, 12)); // Hinweis Menueknopf
            verf = cb1.getSelectedItemPosition();
            if (verf == 0) t3.setVisibility(View.VISIBLE); // wenn 3W Verfahren dann sichtbar
            if (verf == 1) t3.setVisibility(View.INVISIBLE); // wenn 2W+E dann unsichtbar
            zaehler = 0;
        }

    }

    // calculate Tree Height
    private double calc3W(double h1, double w1, double w2, double w3) {

        // Height from three angles and the mark height h1. With the eye at horizontal distance d,
        // a point seen at angle w lies d·tan(w) above eye level, so top to base is d(tan w1 − tan
        // w3) and mark to base is d(tan w2 − tan w3) = h1; dividing removes d. Example: h1 2.2, w1
        // 45, w2 5, w3 −5 give 2.2 × 1.0875 / 0.175 ≈ 13.7. Equal mark and base angles make the
        // divisor zero, giving an infinite or NaN result.
        double r1 = (w1 * Math.PI) / 180;
        double r2 = (w2 * Math.PI) / 180;
        double r3 = (w3 * Math.PI) / 180;
        double t1 = Math.tan(r1);
        double t2 = Math.tan(r2);
        double t3 = Math.tan(r3);
        return h1 * (t1 - t3) / (t2 - t3);
    }

    /**
     * Height from the distance h1 and two angles: h1·tan(w1) above eye level minus h1·tan(w3),
     * where a base below eye level gives a negative tan w3. Example: 25, 30 and −5 degrees give 25
     * × (0.5774 + 0.0875) ≈ 16.6.
     */
    private double calc2WE(double h1, double w1, double w3) {


        double r1 = (w1 * Math.PI) / 180;
        double r3 = (w3 * Math.PI) / 180;
        double t1 = Math.tan(r1);
        double t3 = Math.tan(r3);

        return (h1 * t1) - (h1 * t3);
    }

    private void startHelp() {

        startActivity(new Intent(Baumhoehenmesser.this, Webview.class));

    }


    /**
     * Marks the settings as changed before opening them, so the next tap reloads the file before
     * measuring.
     */
    private void startSetting() {
        einstellungChanged = true;
        startActivity(new Intent(this, Einstellungen.class));
    }

    /**
     * toner is the step index 0 to 2. The tone lasts 200, 400 or 600 ms, and the generator's
     * volume argument grows by 100 per step.
     */
    private void playSound(int toner) {


        final ToneGenerator tg=new ToneGenerator(AudioManager.STREAM_ALARM,100 * (toner+1));
        int dauer = 200 * (toner + 1);
        tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, dauer);
        // Each beep's generator is released once its tone has ended.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tg.release();
            }
        }, dauer);

    }

    /**
     * Resets the step counter to 0 and the labels to their bare prompts in the current language,
     * with the field label chosen by method and the prompt asking for the mark.
     */
    private void setTexte(){

        zaehler = 0;
        t1.setText(getSprache(sp, 1));
        t2.setText(getSprache(sp, 2));
        t3.setText(getSprache(sp, 3)); // Marke
        t4.setText(getSprache(sp, 4)); // unten
        t5.setText(getSprache(sp, 9)); // measure marking
        if (verf == 0) {
            t6.setText(getSprache(sp, 0));  // "Höhe der Marke "
        }
        else {

            t6.setText(getSprache(sp, 10)); // distance to tree

        }
        t7.setText(getSprache(sp, 12)); // 12 = press the menu button for more information
        t8.setText(getSprache(sp, 16)); // 16 = for measurement press area above

    }


    /**
     * Receives touches that no view consumed. Only the press starts a step, so a long press or
     * drag adds none; touched records whether a finger is down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                calculate();
                break;
            case MotionEvent.ACTION_MOVE:
                touched = false;
                break;
            case MotionEvent.ACTION_UP:
                touched = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                touched = false;
            default:
        }
        return true;
    }


    /*
    0 = Hoehe der Marke
    1 = Hinweis neue Messung
    2 = neigung oben
    3 = neigung Marke
    4 = neigung unten
    5 = messe den Stammfuss
    6 = messe die Baumspitze
    7 = Baumhöhe
    8 = Eingabefehler
    9 = messe die Markierung am Baum
    10 = distance to tree
    11 = Winkel
     */
    private String getSprache(int sprache, int string) {
        // Looks up UI text by language and string index. Languages 4 and up fall back to German,
        // and a negative language or an index without a case gives an empty string.
        String ret = "";
        if (sprache >= 4) sprache = 0;
        if (sprache == 0) { // Deutsch
            switch (string) {
                case 0:
                    ret = "Höhe der Marke ";
                    break;
                case 1:
                    ret = "Drücken Sie den Screen für eine neue Messung ";
                    break;
                case 2:
                    ret = "Messung: oben ";
                    break;
                case 3:
                    ret = "Marke ";
                    break;
                case 4:
                    ret = "unten ";
                    break;
                case 5:
                    ret = "Messen Sie den Stammfuss ";
                    break;
                case 6:
                    ret = "Messen Sie die Baumspitze ";
                    break;
                case 7:
                    ret = "Baumhöhe ";
                    break;
                case 8:
                    ret = "Eingabefehler in Textfeld ";
                    break;
                case 9:
                    ret = "messen Sie die Markierung am Baum ";
                    break;
                case 10:
                    ret = "Entfernung zum Baum ";
                    break;

                case 11:
                    ret = "Winkel ";
                    break;
                case 12:
                    ret = "Drücken Sie den Menüknopf für mehr Informationen oder ?";
                    break;

                case 13:
                    ret = "Hilfe ";
                    break;
                case 14:
                    ret = "Einstellungen ";
                    break;
                case 15:
                    ret = "beenden ";
                    break;

                case 16:
                    ret = "Zum Messen den Textbereich drücken ";
                    break;

                case 17:
                    ret = "reset ";
                    break;

            }

        }

        if (sprache == 1) { // English

            switch (string) {
                case 0:
                    ret = "height of marking ";
                    break;
                case 1:
                    ret = "press screen to measure ";
                    break;
                case 2:
                    ret = "measure: tree top ";
                    break;
                case 3:
                    ret = "Marking ";
                    break;
                case 4:
                    ret = "tree base ";
                    break;
                case 5:
                    ret = "measure tree base ";
                    break;
                case 6:
                    ret = "measure tree top ";
                    break;
                case 7:
                    ret = "tree height ";
                    break;
                case 8:
                    ret = "error in text field ";
                    break;
                case 9:
                    ret = "measure marking ";
                    break;
                case 10:
                    ret = "distance to tree ";
                    break;
                case 11:
                    ret = "angle ";
                    break;
                case 12:
                    ret = "Press the menu button for more information or ?";
                    break;

                case 13:
                    ret = "help ";
                    break;
                case 14:
                    ret = "settings ";
                    break;
                case 15:
                    ret = "exit ";
                    break;

                case 16:
                    ret = "for measurement press area above ";
                    break;

                case 17:
                    ret = "reset ";
                    break;

            }


        }

        if (sprache == 2) { // Franzosisch

            switch (string) {
                case 0:
                    ret = "Hauteur de la marque ";
                    break;
                case 1:
                    ret = "Touchez l'écran pour effectuer une nouvelle mesure ";
                    break;
                case 2:
                    ret = "Mesure: haut ";
                    break;
                case 3:
                    ret = "marque ";
                    break;
                case 4:
                    ret = "bas ";
                    break;
                case 5:
                    ret = "Mesurez le pied de l'arbre ";
                    break;
                case 6:
                    ret = "Mesurez le sommet de l'arbre ";
                    break;
                case 7:
                    ret = "Hauteur de l'arbre ";
                    break;
                case 8:
                    ret = "Faute de saisie dans le champ ";
                    break;
                case 9:
                    ret = "Mesurez la marque sur l'arbre ";
                    break;
                case 10:
                    ret = "Distance de l'arbre ";
                    break;
                case 11:
                    ret = "Angle ";
                    break;
                case 12:
                    ret = "Press the menu button for more information or ? ";
                    break;

                case 13:
                    ret = "aide ";
                    break;
                case 14:
                    ret = "parametres ";
                    break;
                case 15:
                    ret = "terminer ";
                    break;

                case 16:
                    ret = "for measurement press area above ";
                    break;

                case 17:
                    ret = "reset ";
                    break;

            }


        }
        if (sprache == 3) { // Spanisch


            switch (string) {
                case 0:
                    ret = "Altura de la marca ";
                    break;
                case 1:
                    ret = "Pulsar la pantalla para una nueva medición ";
                    break;
                case 2:
                    ret = "Medición: arriba ";
                    break;
                case 3:
                    ret = "Marca ";
                    break;
                case 4:
                    ret = "Abajo ";
                    break;
                case 5:
                    ret = "Medir la base del árbol ";
                    break;
                case 6:
                    ret = "Medir la punta del árbol ";
                    break;
                case 7:
                    ret = "Altura del árbol ";
                    break;
                case 8:
                    ret = "Error de entrada en campo de texto ";
                    break;
                case 9:
                    ret = "Medir la marca en el árbol ";
                    break;
                case 10:
                    ret = "Distancia al árbol ";
                    break;
                case 11:
                    ret = "Ángulo ";
                    break;
                case 12:
                    ret = "Presione el botón Menú para más información o ?";
                    break;

                case 13:
                    ret = "Ayuda ";
                    break;
                case 14:
                    ret = "Configuración ";
                    break;
                case 15:
                    ret = "Salir ";
                    break;

                case 16:
                    ret = "Para medir presione el campo de texto ";
                    break;

                case 17:
                    ret = "reset ";
                    break;

            }



        }


        return (ret);

    }



}

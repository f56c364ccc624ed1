/*
 * Drives the measuring activity under Robolectric and reads the texts it shows. Accelerometer
 * readings go to the shadow sensor manager, and taps are dispatched as touch events on the
 * measuring area. The static helpers are shared across test classes: start builds a set-up
 * activity, tilt turns degrees into a gravity vector, and measure pairs a tilt with a tap per
 * angle, so each tap meets the latest reading. Settings are a semicolon-separated line in a cache
 * file; saveSettings writes it and the R button makes the screen read it again. EinstellungenTest
 * and WebviewTest import these helpers and G.
 */
package dorsavan.baumhoehenmesser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The measuring screen, run as the host runs it: sensor events and taps on the screen. */
@RunWith(RobolectricTestRunner.class)
public class BaumhoehenmesserTest {

    /**
     * Gravity in m/s². tilt builds vectors of exactly this length, while accelerate(G, G, 0) has
     * length √2·G; the tests still expect whole angles such as ±45 from it.
     */
    static final float G = 9.81f;

    @Before
    public void addAccelerometer() {
        // The shadow sensor manager starts with no sensors, so without this the activity would
        // find no accelerometer to listen to.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * This is the same system service the activity uses, so the listeners it registers can be
     * reached and inspected here.
     */
    static org.robolectric.shadows.ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    static Baumhoehenmesser start() {
        // setup() runs create, start, resume and visible, so the sensor listener is registered
        // before a test sends readings.
        return Robolectric.buildActivity(Baumhoehenmesser.class).setup().get();
    }

    static File settingsFile() {
        // saveSettings and EinstellungenTest.saved share this path, so what one writes the other
        // reads.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "bhmsettings.dat");
    }

    static void saveSettings(String line) throws Exception {
        // Replaces the whole file. Field order as the tests use it: language, method, distance,
        // marking height, axis, each followed by a semicolon.
        Files.write(settingsFile().toPath(), line.getBytes(StandardCharsets.UTF_8));
    }

    /** An accelerometer reading. */
    static void accelerate(float x, float y, float z) {
        // The event goes to all listeners registered with the shadow manager, even though its
        // sensor is a fresh accelerometer instance.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    /** The phone tilted by the given degrees along its Y axis, the default axis. */
    static void tilt(double degrees) {
        double r = Math.toRadians(degrees);
        // For d degrees: x = 0, y = -G·sin d, z = G·cos d, a vector of length G. For 30°, y =
        // -4.905 and z ≈ 8.496, and the screen then shows "angle  30.0000".
        accelerate(0, (float) (-G * Math.sin(r)), (float) (G * Math.cos(r)));
    }

    /** One touch on the measuring area, dispatched through the activity. */
    static void tap(Activity activity) {
        View area = activity.findViewById(R.id.parent);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // The centre of the area in window coordinates, which is where dispatchTouchEvent on the
        // activity expects them.
        float x = at[0] + area.getWidth() / 2f;
        float y = at[1] + area.getHeight() / 2f;
        // A DOWN followed 10 ms later by an UP at the same point makes one tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Order matters: each angle's reading must arrive before its tap, because the tap takes the
     * angle shown at that moment.
     */
    static void measure(Activity activity, double... angles) {
        for (double angle : angles) {
            tilt(angle);
            tap(activity);
        }
    }

    /** The measuring screen set to two angles and the distance 25 m. */
    static Baumhoehenmesser startWithDistance() {
        Baumhoehenmesser activity = start();
        ((Spinner) activity.findViewById(R.id.verfahren)).setSelection(1);
        type(activity, "25");
        return activity;
    }

    static String text(Activity activity, int id) {
        // Converted to a String so that assertEquals compares the content, not the CharSequence
        // object.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, String value) {
        ((EditText) activity.findViewById(R.id.entfernung)).setText(value);
    }

    @Test
    public void startShowsTheMeasuringScreenInTheDevicesLanguage() {
        Baumhoehenmesser activity = start();

        assertEquals("Press the menu button for more information or ?", text(activity, R.id.text6));
        assertEquals("for measurement press area above ", text(activity, R.id.text7));
        assertEquals("measure: tree top", text(activity, R.id.text2));
        assertEquals("height of marking", text(activity, R.id.eingabe));
        assertEquals("R", text(activity, R.id.r));
        assertEquals("?", text(activity, R.id.info));
        assertEquals("|", text(activity, R.id.set));
        // Two methods are offered: marking height with three taps, or distance with two.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.verfahren)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.entfernung).getVisibility());
    }

    @Test
    public void languageFollowsTheDeviceLocale() {
        // Qualifiers must be set before start, because each start builds a new activity that picks
        // its texts from the matching resources.
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("Zum Messen den Textbereich drücken ", text(start(), R.id.text7));
        RuntimeEnvironment.setQualifiers("es");
        assertEquals("Para medir presione el campo de texto ", text(start(), R.id.text7));
        RuntimeEnvironment.setQualifiers("fr");
        Baumhoehenmesser french = start();
        assertEquals("Mesure: haut", text(french, R.id.text2));
        tilt(10);
        // French capitalises "Angle" where English has "angle". Both use two spaces and four
        // decimals.
        assertEquals("Angle  10.0000", text(french, R.id.text1));
    }

    @Test
    public void everyReadingShowsTheAngleAlongTheSavedAxis() throws Exception {
        Baumhoehenmesser activity = start();
        // 12.34567 rounded to four decimals is 12.3457.
        tilt(12.34567);
        assertEquals("angle  12.3457", text(activity, R.id.text1));
        // On the default axis, equal x and y with no z shows -45.
        accelerate(G, G, 0);
        assertEquals("angle  -45.0000", text(activity, R.id.text1));

        // Fifth field 1 chooses another axis. The R click reloads the file so the choice takes
        // effect.
        saveSettings("1;0;25;2.2;1;");
        activity.findViewById(R.id.r).performClick();
        accelerate(G, G, 0);
        assertEquals("angle  45.0000", text(activity, R.id.text1));

        // On axis 0, equal-sized x and y give ±90, with the sign following x: 90 for x = G and -90
        // for x = -G.
        saveSettings("1;0;25;2.2;0;");
        activity.findViewById(R.id.r).performClick();
        accelerate(G, G, 0);
        assertEquals("angle  90.0000", text(activity, R.id.text1));
        accelerate(-G, G, 0);
        assertEquals("angle  -90.0000", text(activity, R.id.text1));
    }

    @Test
    public void theSensorRestsWhileTheScreenIsAwayAndResumesOnReturn() {
        ActivityController<Baumhoehenmesser> screen =
                Robolectric.buildActivity(Baumhoehenmesser.class).setup();

        screen.pause();
        // After a pause, no listener is left registered with the sensor manager.
        assertTrue(sensors().getListeners().isEmpty());
        screen.resume();
        // A reading reaches the screen again, so resume registers the listener anew.
        tilt(10);
        assertEquals("angle  10.0000", text(screen.get(), R.id.text1));
    }

    @Test
    public void threeTapsMeasureTopMarkAndBaseFromTheMarkHeight() {
        Baumhoehenmesser activity = start();
        type(activity, "2.2");
        // Empties the static record of played tones, so the count below covers only this test's
        // taps.
        ShadowToneGenerator.reset();

        measure(activity, 30);
        tilt(20);
        // text2 keeps the stored 30 after the tap. The later 20° reading only changes text1.
        assertEquals("measure: tree top 30.0000", text(activity, R.id.text2));
        assertEquals("measure marking ", text(activity, R.id.text5));
        // Marking at 5°, then base at -10°.
        measure(activity, 5, -10);

        assertEquals("Marking 5.0000", text(activity, R.id.text3));
        assertEquals("tree base -10.0000", text(activity, R.id.text4));
        // Distance = 2.2 / (tan 5° − tan(−10°)) = 2.2 / 0.26382 ≈ 8.339 m. Height = 8.339 × (tan
        // 30° + tan 10°) = 8.339 × 0.75368 ≈ 6.29, shown with one decimal as 6.3.
        assertEquals("tree height 6.3", text(activity, R.id.text5));
        // One tone for each of the three taps.
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void twoTapsMeasureTopAndBaseFromTheDistance() {
        Baumhoehenmesser activity = startWithDistance();

        measure(activity, 30, -10);

        assertEquals("distance to tree ", text(activity, R.id.eingabe));
        // text3 stays the bare label, since this method takes no marking angle.
        assertEquals("Marking", text(activity, R.id.text3));
        assertEquals("tree base -10.0000", text(activity, R.id.text4));
        // 25 × (tan 30° + tan 10°) = 25 × 0.75368 ≈ 18.84, shown as 18.8.
        assertEquals("tree height 18.8", text(activity, R.id.text5));
    }

    @Test
    public void afterAMeasurementANewValueRecomputesAndNoneRestarts() {
        Baumhoehenmesser activity = startWithDistance();
        measure(activity, 30, -10);

        // A changed value after a finished measurement makes the next tap recompute from the
        // stored angles, ignoring that tap's 45°: 50 × 0.75368 ≈ 37.68, shown as 37.7.
        type(activity, "50");
        measure(activity, 45);
        assertEquals("tree height 37.7", text(activity, R.id.text5));

        // A tap with the value unchanged clears the results and starts a new measurement.
        tap(activity);
        assertEquals("measure: tree top ", text(activity, R.id.text2));
        assertEquals("tree base ", text(activity, R.id.text4));
        assertEquals("measure tree top ", text(activity, R.id.text5));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text3).getVisibility());
        measure(activity, 30, -10);
        // The distance stays 50 across the restart, so the same angles give 37.7 again.
        assertEquals("tree height 37.7", text(activity, R.id.text5));
    }

    @Test
    public void aValueThatIsNoNumberBecomes20() {
        Baumhoehenmesser activity = startWithDistance();
        measure(activity, 30);

        type(activity, "x");
        measure(activity, -10);

        // Text that is no number is replaced by 20 and written back as "20.0".
        assertEquals("20.0", text(activity, R.id.entfernung));
        // 20 × 0.75368 ≈ 15.07, shown as 15.1, which uses the -10° of this same tap as the base.
        assertEquals("tree height 15.1", text(activity, R.id.text5));
    }

    @Test
    public void aNewlyTypedValueIsOnlyTakenAndTakesNoAngle() {
        Baumhoehenmesser activity = start();
        type(activity, "2.2");
        measure(activity, 30);

        // With the top already stored, a changed value makes this tap take 4.4 and no angle.
        type(activity, "4.4");
        measure(activity, 0);
        // The 0° reading was dropped, so no marking angle shows.
        assertEquals("Marking", text(activity, R.id.text3));

        measure(activity, 5, -10);
        // Doubling the marking height doubles the result: 4.4 / 0.26382 × 0.75368 ≈ 12.57, shown
        // as 12.6.
        assertEquals("tree height 12.6", text(activity, R.id.text5));
    }

    @Test
    public void resetReloadsTheSettingsAndStartsAgain() throws Exception {
        Baumhoehenmesser activity = start();
        type(activity, "2.2");
        measure(activity, 30, 5);

        // Language 2, method 1 (distance), distance 30, marking 1.5, axis 2.
        saveSettings("2;1;30;1.5;2;");
        // Reset drops the angles taken so far and applies the line to the texts, the field and the
        // method spinner.
        activity.findViewById(R.id.r).performClick();

        assertEquals("Mesure: haut ", text(activity, R.id.text2));
        assertEquals("Distance de l'arbre ", text(activity, R.id.eingabe));
        assertEquals("30.0", text(activity, R.id.entfernung));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.verfahren)).getSelectedItemPosition());
        tap(activity); // takes the reloaded value in the field
        measure(activity, 30, -10);
        // 30 × 0.75368 ≈ 22.61, shown as 22.6.
        assertEquals("Hauteur de l'arbre 22.6", text(activity, R.id.text5));
    }

    @Test
    public void doneOnTheKeyboardHidesIt() {
        Baumhoehenmesser activity = start();
        EditText field = activity.findViewById(R.id.entfernung);
        InputMethodManager keyboard =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is shown first, so the assertion sees it change from visible to
        // hidden.
        keyboard.showSoftInput(field, 0);

        // Sends the same editor action that the keyboard's Done key sends.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}

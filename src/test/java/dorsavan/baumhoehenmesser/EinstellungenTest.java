/*
 * Checks the settings activity: that the measuring screen's set button opens it, that it shows the
 * fields of the saved line, and that save writes them back. It also checks that the measuring
 * screen applies what was saved. Reading and writing go through BaumhoehenmesserTest's helpers, so
 * both screens use the same cache file. opened turns the last intent the measuring screen started
 * into a running activity, so each test must trigger that start before calling it.
 */
package dorsavan.baumhoehenmesser;

import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.G;
import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.accelerate;
import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.saveSettings;
import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.start;
import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.tap;
import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The settings screen, reached from the measuring screen, and what its saved line does there. */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenTest {

    @Before
    public void addAccelerometer() {
        // The measuring screen is started in these tests too, so it needs the same accelerometer.
        BaumhoehenmesserTest.sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Opens the activity that the measuring screen started last. */
    static Activity opened(Class<? extends Activity> expected) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a later call sees only a later
        // start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from that very intent, so whatever the measuring screen put in it reaches the new
        // activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static int selected(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItemPosition();
    }

    static String saved() throws Exception {
        return new String(Files.readAllBytes(BaumhoehenmesserTest.settingsFile().toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void settingsScreenShowsWhatIsSavedAndSaveWritesIt() throws Exception {
        // Language 2, method 1, distance 30, marking 1.5, axis 0.
        saveSettings("2;1;30;1.5;0;");
        start().findViewById(R.id.set).performClick();
        Activity settings = opened(Einstellungen.class);

        assertEquals(2, selected(settings, R.id.sprache));
        assertEquals(1, selected(settings, R.id.verfahren));
        assertEquals(0, selected(settings, R.id.achse));
        // The distance shows as written in the file, "30", unlike the measuring field's "30.0".
        assertEquals("30", text(settings, R.id.entf));
        assertEquals("1.5", text(settings, R.id.marke));
        // The label follows method 1 and is in English, even though the saved language is 2.
        assertEquals("distance to tree", text(settings, R.id.entfText));

        ((Spinner) settings.findViewById(R.id.sprache)).setSelection(3);
        ((EditText) settings.findViewById(R.id.entf)).setText("40");
        settings.findViewById(R.id.save).performClick();

        // Save writes the spinner positions and the field texts as they stand, each followed by a
        // semicolon.
        assertEquals("3;1;40;1.5;0;", saved());
        assertEquals("Settings saved, please press Reset Button", ShadowToast.getTextOfLatestToast());
        // Save shows the toast and then closes the screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aFileWithoutAxisGivesAxis2AndTheLabelsFollowTheDevice() throws Exception {
        // A line with only four fields leaves the axis spinner at 2.
        saveSettings("0;0;25;2.2;");
        RuntimeEnvironment.setQualifiers("de");
        Activity german = Robolectric.buildActivity(Einstellungen.class).setup().get();
        assertEquals(2, selected(german, R.id.achse));
        // The labels follow the device locale, not the saved language 0.
        assertEquals("Entfernung zum Baum", text(german, R.id.entfText));

        RuntimeEnvironment.setQualifiers("es");
        Activity spanish = Robolectric.buildActivity(Einstellungen.class).setup().get();
        assertEquals("memorizar algo", text(spanish, R.id.save));
    }

    @Test
    public void savedSettingsTakeEffectOnTheFirstTapAndAtStart() throws Exception {
        Baumhoehenmesser measuring = start();
        measuring.findViewById(R.id.set).performClick();
        Activity settings = opened(Einstellungen.class);
        ((Spinner) settings.findViewById(R.id.sprache)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.verfahren)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.achse)).setSelection(1);
        ((EditText) settings.findViewById(R.id.entf)).setText("30");
        ((EditText) settings.findViewById(R.id.marke)).setText("2");
        settings.findViewById(R.id.save).performClick();

        // The first tap on the still-open measuring screen applies the saved line.
        tap(measuring);
        assertEquals("Distancia al árbol ", text(measuring, R.id.eingabe));
        assertEquals("30.0", text(measuring, R.id.entfernung));
        assertEquals(1, selected(measuring, R.id.verfahren));
        accelerate(G, G, 0);
        // Spanish texts and axis 1, under which (G, G, 0) gives 45.
        assertEquals("Ángulo  45.0000", text(measuring, R.id.text1));

        // A new activity reads the same file as it starts, so no tap is needed.
        Baumhoehenmesser again = start();
        assertEquals("Presione el botón Menú para más información o ?", text(again, R.id.text6));
        assertEquals("30.0", text(again, R.id.entfernung));
        assertEquals(1, selected(again, R.id.verfahren));
    }
}

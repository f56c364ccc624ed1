/*
 * Checks the help activity and the measuring screen's options menu. The help page is loaded from
 * the app's assets. Its web view client keeps file links inside the view and hands other links to
 * an outside viewer through an ACTION_VIEW intent. The menu test saves a settings line first, so
 * the menu titles come from that line's language.
 */
package dorsavan.baumhoehenmesser;

import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.saveSettings;
import static dorsavan.baumhoehenmesser.BaumhoehenmesserTest.start;
import static dorsavan.baumhoehenmesser.EinstellungenTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

/** The help screen and the options menu that, beside the button ?, opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

    /**
     * A minimal request for shouldOverrideUrlLoading in which only the URL varies. It reports the
     * main frame, no redirect and a user gesture.
     */
    static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void helpShowsTheBundledPageAndRoutesLinksByScheme() throws Exception {
        start().findViewById(R.id.info).performClick();
        WebView page = opened(Webview.class).findViewById(R.id.webview1);
        // The help screen loads the bundled index page as soon as it is created.
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());

        // A link into the bundled page is handled (true) by loading it in the same view.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("file:///android_asset/index.html#3W")));
        assertEquals("file:///android_asset/index.html#3W", shadowOf(page).getLastLoadedUrl());

        // An outside link is also handled, but through an ACTION_VIEW intent, and the page stays
        // at the last file URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("https://example.org/")));
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/", outside.getDataString());
        assertEquals("file:///android_asset/index.html#3W", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theMenuOpensHelpAndSettingsInTheScreensLanguage() throws Exception {
        // Language 0 with axis 2, which here gives German menu titles.
        saveSettings("0;0;25;2.2;2;");
        ShadowActivity measuring = shadowOf(start());
        Menu menu = measuring.getOptionsMenu();

        // Three items: help, settings, quit. Each title ends with a space.
        assertEquals(3, menu.size());
        assertEquals("Hilfe ", menu.getItem(0).getTitle().toString());
        assertEquals("Einstellungen ", menu.getItem(1).getTitle().toString());
        assertEquals("beenden ", menu.getItem(2).getTitle().toString());
        // Item 0 opens help and item 1 opens settings; opened checks each intent's target class.
        measuring.clickMenuItem(0);
        opened(Webview.class);
        measuring.clickMenuItem(1);
        opened(Einstellungen.class);
    }
}

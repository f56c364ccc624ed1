/*
 * Shows the help page bundled as index.html in the app's assets, inside a WebView with built-in
 * zoom controls. Links with the file scheme load in the same view. Any other link is handed to the
 * system as a view intent. Two WebViewClient variants do the same routing: one for API 24 (N) and
 * later that uses the request object, and one for older releases that uses the URL string.
 */
package dorsavan.baumhoehenmesser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Webview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webview1);

        webView.getSettings().setBuiltInZoomControls(true);

        // Links the user follows from this page are routed by the client set below.
        webView.loadUrl("file:///android_asset/index.html");

        // API 24 added the shouldOverrideUrlLoading overload that takes a WebResourceRequest;
        // older releases call only the String form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // A link to another bundled page keeps the file scheme and stays in this view,
                    // while an https link is passed to an outside app.
                    if (request.getUrl().getScheme().equals("file")) {
                        view.loadUrl(request.getUrl().toString());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        // With no app for the link, the help page stays as it is.
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }

                    // Returning true stops the WebView from loading the URL itself, since both
                    // branches have already handled it.
                    return true;
                }
            });
        } else {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Same routing as the request-based client, with the scheme parsed from the
                    // URL string.
                    if (Uri.parse(url).getScheme().equals("file")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // With no app for the link, the help page stays as it is.
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }

                    return true;
                }
            });

        }
    }
}

/*
 * onCreate reads the URL, configures the WebView, and either restores the saved page and history
 * or loads the URL. onResume wires the close and share buttons, and two client classes drive the
 * progress bar and the title while pages load. The title label starts as the URL and is replaced
 * by each page's title once it is known. onDestroy stops the WebView and then destroys it.
 */
package sg.vallavio.laylio2.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;

/**
 * Shows a web page in the app: the URL in the "selected_item" extra (privacy policy, websites,
 * feed links). Links to web pages open in the same view; other links (mail, phone, app links) go
 * to the apps that handle them. With the "use_share_button" extra, a share button shares the
 * page's URL. Back goes back through the visited pages before leaving.
 */
public class WebViewActivity extends FragmentActivityWithSubscriptions {

    /**
     * Looked up in onCreate before the URL check, so they are set even when the activity finishes
     * at once.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleLbl;
    private ImageButton closeBtn;
    private ImageButton shareBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_view_progress_bar);
        titleLbl = findViewById(R.id.web_view_title_lbl);
        closeBtn = findViewById(R.id.web_view_close_btn);
        shareBtn = findViewById(R.id.web_view_share_btn);

        // A missing intent is treated like a missing extra.
        String url = getIntent() == null ? null : getIntent().getStringExtra("selected_item");
        // Nothing to show without a URL.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        boolean useShareButton = getIntent().getBooleanExtra("use_share_button", false);
        shareBtn.setVisibility(useShareButton ? View.VISIBLE : View.GONE);
        // The URL stands in as the title until the page reports its own.
        titleLbl.setText(url);

        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are on so that pages relying on them work inside the app.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with the wide viewport, a page lays out at its own width and is zoomed out to
        // fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ProgressClient());

        // restoreState returns null when the bundle holds no WebView state, and then the URL is
        // loaded fresh as on a first start; otherwise the restored page and history are kept.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addSubscription(ObservableOps.clicks(closeBtn).subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                finish();
            }
        }));
        addSubscription(ObservableOps.clicks(shareBtn).subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                sharePage();
            }
        }));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Stopped first so that no load is in progress when the WebView is destroyed.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Shares the page shown now, or the URL given when no page has loaded yet. */
    private void sharePage() {
        String pageUrl = webView.getUrl() != null ? webView.getUrl() : getIntent().getStringExtra("selected_item");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The subject line is added only once the page has a title, while the text is always the
        // URL.
        if (webView.getTitle() != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.web_view_share_chooser_title)));
    }

    private class PageClient extends WebViewClient {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Returning false lets the WebView load http and https links itself; any other scheme,
            // or none, is handed to another app, so a mailto: link opens the mail app.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
                // No app for the link: it is not followed.
            }
            // Returns true even when no app took the link, so the WebView never tries to load a
            // non-web scheme.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown at each page start and hidden when the page finishes, while
            // ProgressClient fills it in between.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // An empty or missing title leaves the label as it was, showing either the URL or an
            // earlier title.
            if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                titleLbl.setText(view.getTitle());
            }
        }
    }

    private class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // This method and onPageFinished both set the title, so whichever runs last decides
            // what the label shows.
            if (title != null && !title.isEmpty()) {
                titleLbl.setText(title);
            }
        }
    }
}

package com.obleno.sdk.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

public final class WebViewShakeDetector extends BaseShakeDetector {

   WebView webView;

   @SuppressLint("SetJavaScriptEnabled")
   public WebViewShakeDetector(final Context context, final InteractiveEvent interactiveEvent, final String url) {
      super(context, interactiveEvent);
      // WebView must be created on the main thread, so setup is posted to the main looper and
      // webView stays null until it runs; a detector finished before then sets up no page.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public final void run() {
            if (WebViewShakeDetector.this.finished.get()) {
               return;
            }
            WebViewShakeDetector.this.webView = new WebView(context);
            WebViewShakeDetector.this.webView.getSettings().setJavaScriptEnabled(true);
            // The client is set after loadUrl, so navigation events that happen before it is
            // attached are not intercepted.
            WebViewShakeDetector.this.webView.loadUrl(url);
            WebViewShakeDetector.this.webView.setWebViewClient(new WebViewClient() {
               @Override
               public final void onPageFinished(WebView webView, String pageUrl) {
               }

               @Override
               public final boolean shouldOverrideUrlLoading(WebView webView, String pageUrl) {
                  // Returning true consumes the mraid URL so the WebView does not try to load it;
                  // all other URLs load normally.
                  if (pageUrl.startsWith("mraid://shakeDetected")) {
                     WebViewShakeDetector.this.detected();
                     return true;
                  } else if (!pageUrl.startsWith("mraid://shakeError")) {
                     return false;
                  } else {
                     WebViewShakeDetector.this.fail("Could not detect shake");
                     return true;
                  }
               }
            });
         }
      });
   }

   @Override
   public final void release() {
      // Before the posted setup has created the WebView there is no page to stop.
      if (this.webView != null) {
         this.webView.loadUrl("javascript:stopDetecting()");
         this.webView = null;
      }
   }
}

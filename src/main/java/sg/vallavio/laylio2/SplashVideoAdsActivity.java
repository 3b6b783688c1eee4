/*
 * Shows a splash video ad through the IMA SDK and then moves on to the next screen. onCreate wires
 * the video player into an ad display container, requests ads from the ad tag URL and, once
 * loaded, starts them. Load errors, play errors and ad completion all lead to next(), which runs
 * its work once. The lifecycle methods pause, resume and destroy the ads manager once it exists.
 */
package sg.vallavio.laylio2;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsPlayer;

/**
 * Plays the splash video ad, then opens the screen that the login screen chose
 * (NEXT_ACTIVITY_INTENT); an ad that fails to load or play is skipped.
 */
public class SplashVideoAdsActivity extends AppCompatActivity {
    /**
     * The extra holds a Parcelable Intent, started as is after the ad.
     */
    public static final String NEXT_ACTIVITY_INTENT = "next_activity_intent";

    private AdsLoader adsLoader;
    private AdsManager adsManager;
    /**
     * Set by the first next() call. Errors from both the loader and the manager, plus completion,
     * can each call next(), and without this flag the screen could be started twice.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_video_ads_layout);
        SplashVideoAdsPlayer player = new SplashVideoAdsPlayer((VideoView) findViewById(R.id.splash_video_view));

        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
        container.setAdContainer((ViewGroup) findViewById(R.id.splash_ad_container));
        container.setPlayer(player);
        // The loader uses this activity as its context and the container that holds the player and
        // the ad view.
        adsLoader = sdkFactory.createAdsLoader(this, sdkFactory.createImaSdkSettings(), container);
        adsLoader.addAdErrorListener(adErrorEvent -> next());
        adsLoader.addAdsLoadedListener(loadedEvent -> {
            adsManager = loadedEvent.getAdsManager();
            adsManager.addAdErrorListener(adErrorEvent -> next());
            adsManager.addAdEventListener(adEvent -> {
                // LOADED is reported after adsManager.init(), so the ad starts only once the
                // manager is ready.
                if (adEvent.getType() == AdEvent.AdEventType.LOADED) {
                    adsManager.start();
                } else if (adEvent.getType() == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
                    next();
                }
            });
            // adsManager is assigned before init, so onPause and onResume can reach it as soon as
            // ads have loaded.
            adsManager.init();
        });

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(getString(R.string.splash_video_ad_url));
        // The player's progress tells the SDK where the video is.
        request.setContentProgressProvider(player.getContentProgressProvider());
        adsLoader.requestAds(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stays null until ads load, so pausing before that point does nothing.
        if (adsManager != null) {
            adsManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsManager != null) {
            adsManager.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the manager before the activity is torn down.
        if (adsManager != null) {
            adsManager.destroy();
        }
        super.onDestroy();
    }

    private void next() {
        if (done) {
            return;
        }
        done = true;
        // Without the extra, the activity just finishes.
        Intent nextActivityIntent = getIntent().getParcelableExtra(NEXT_ACTIVITY_INTENT);
        if (nextActivityIntent != null) {
            startActivity(nextActivityIntent);
        }
        finish();
    }
}

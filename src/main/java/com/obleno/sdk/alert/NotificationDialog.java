/*
 * Builds and runs a full-screen notification dialog from an interactive event's params: a square
 * rounded card over a backdrop, holding a title, a companion media view, optional body text and a
 * bar of buttons. The constructor builds the views in a fixed order, because the media and button
 * bar sizes depend on whether the title is hidden. addButtons picks the clock that the button
 * countdowns measure against. show does nothing; the companion listener in createMedia fades the
 * window in and calls Dialog.show once the media is displayed. Button presses and the displayed
 * and dismissed events go to the DetectorListener, and dismissal runs through a fade-out
 * animation.
 */
package com.obleno.sdk.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.MetadataConfig;
import com.obleno.sdk.ads.AdMetadata;
import com.obleno.sdk.companionView.OblenoCompanionListener;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.interactiveAds.companion.CompanionViewHost;
import com.obleno.sdk.interactiveAds.companion.RoundedMaskLayout;
import com.obleno.sdk.sender.Delayable;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.vast.creative.CompanionAd;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationDialog extends Dialog {
    /**
     * Created in createMedia; the body's layout listener later reads its width.
     */
    private CompanionViewHost companionHost;
    private ViewGroup contentLayout;
    /**
     * Clock for the button countdowns, chosen in addButtons; it is null until then, which makes
     * elapsedMillis return 0.
     */
    private Delayable delayable;
    /**
     * skipOffsetInMillis of the dismiss action's button, or 0 when there is none, in which case
     * dismiss() passes at once.
     */
    private long dismissDelayMillis;
    private Handler handler = new Handler(Looper.getMainLooper());
    private DetectorListener listener;
    /**
     * Side of the square card in pixels, also used to scale the text sizes.
     */
    private int maxSizePx = 0;
    private int paddingDp = 20;
    /**
     * Default buttons built by createButtonBar when the params configure none; it stays null
     * otherwise. NotificationController reads it to match its actions to the button indexes.
     */
    public JSONArray buttonsArray;
    /**
     * Holds only buttons with a positive skip offset, each with the label and color to restore
     * when its countdown ends.
     */
    private Map<Button, ButtonState> buttonStates = new HashMap();
    TextView bodyView;
    private TextView titleView;
    /**
     * Clock value at which the countdowns start; elapsedMillis subtracts it.
     */
    private long startTime = 0;

    public final class ButtonState {
        String label;
        long skipOffsetMillis;
        String color;
    }

    // the dialog appears only once the companion has displayed its content
    @Override
    public final void show() {
    }

    public NotificationDialog(Context context, InteractiveEvent interactiveEvent, DetectorListener detectorListener) {
        super(context);
        this.listener = detectorListener;
        int[] screenSize = StringUtils.getScreenSize((Activity) context);
        // Example: on a 1080 x 1920 px screen where dpToPx(40) gives 120 px, maxSizePx is 1080 -
        // 120 = 960; if that is over 400 dp it is clamped to dpToPx(400).
        this.maxSizePx = screenSize[0] < screenSize[1] ? screenSize[0] : screenSize[1];
        this.maxSizePx -= StringUtils.dpToPx(this.paddingDp * 2, getContext());
        if (StringUtils.pxToDp(this.maxSizePx, getContext()) > 400) {
            this.maxSizePx = StringUtils.dpToPx(400, getContext());
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.contentLayout = frameLayout;
        Map<String, String> map = interactiveEvent.method.params;
        // The title is built first because createMedia and createButtonBar read its visibility: a
        // hidden title gives the media 20 dp margins instead of 10 and the button bar a weight of
        // 0.12 instead of 0.15.
        this.titleView = createTitle(map);
        FrameLayout mediaLayout = createMedia(map);
        LinearLayout buttonBar = createButtonBar(map);
        // Horizontal divider between the body and the button bar; type 1 makes the vertical
        // dividers between buttons.
        View divider = createDivider(map, 0);
        this.bodyView = createBody(map);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(this.titleView);
        linearLayout.addView(mediaLayout);
        if (this.bodyView != null) {
            linearLayout.addView(this.bodyView);
            // keeps the body text as wide as the companion view
            this.contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (NotificationDialog.this.bodyView != null) {
                        // Uses the companion host's current width with the same 0.2 weight and
                        // margins as createBody, replacing the MATCH_PARENT width set there.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(NotificationDialog.this.companionHost.getWidth(), 0, 0.2f);
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.setMargins(StringUtils.dpToPx(10, NotificationDialog.this.getContext()), StringUtils.dpToPx(0, NotificationDialog.this.getContext()), StringUtils.dpToPx(10, NotificationDialog.this.getContext()), StringUtils.dpToPx(10, NotificationDialog.this.getContext()));
                        NotificationDialog.this.bodyView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
        linearLayout.addView(divider);
        linearLayout.addView(buttonBar);
        FrameLayout card = createCard(map);
        card.addView(linearLayout);
        // The backdrop is added first so the card draws above it.
        this.contentLayout.addView(createBackdrop(map));
        this.contentLayout.addView(card);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.contentLayout);
        // Taps on the backdrop around the card do not close the dialog.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window's own dim is cleared because the backdrop view does the dimming.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private LinearLayout createButtonBar(Map<String, String> map) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, this.titleView.getVisibility() == View.GONE ? 0.12f : 0.15f));
        try {
            // Configured buttons arrive as a JSON array string in the "buttons" param; a parse
            // error goes to the outer catch and leaves the bar empty.
            JSONArray buttons = map != null && map.containsKey("buttons") ? new JSONArray(map.get("buttons")) : null;
            if (buttons != null && buttons.length() > 0) {
                addButtons(map, linearLayout, buttons);
                return linearLayout;
            }
            // no configured buttons: offer dismiss, plus the companion's click-through when there is one
            AdMetadata currentAd = AdSdk.getInstance().getCurrentAd();
            CompanionAd companionAd = null;
            if (currentAd != null) {
                // Only the first creative's companion click-through is consulted for the Open link
                // button.
                companionAd = currentAd.getFirstCreative();
            }
            String companionClickThrough = companionAd != null ? companionAd.getCompanionClickThrough() : null;
            try {
                JSONArray defaultButtons = new JSONArray();
                JSONObject dismissButton = new JSONObject();
                dismissButton.put("text", "Dismiss");
                dismissButton.put("actionType", new DismissAction(this));
                defaultButtons.put(dismissButton);
                if (companionClickThrough != null) {
                    JSONObject linkButton = new JSONObject();
                    linkButton.put("text", "Open link");
                    linkButton.put("actionType", new OpenLinkAction(this, companionClickThrough));
                    defaultButtons.put(linkButton);
                }
                // Stored so NotificationController can map a pressed index to these actions.
                this.buttonsArray = defaultButtons;
            } catch (Exception unused) {
            }
            addButtons(map, linearLayout, this.buttonsArray);
        } catch (Throwable unused2) {
        }
        return linearLayout;
    }

    private void addButtons(Map<String, String> map, LinearLayout linearLayout, JSONArray buttons) throws JSONException {
        MetadataConfig metadataConfig = AdSdk.getInstance().metadataConfig;
        // A player from the metadata config is preferred, with startTime set to its current value
        // so the countdowns run from now.
        if (metadataConfig != null && metadataConfig.player != null) {
            this.delayable = metadataConfig.player;
            this.startTime = this.delayable.getDelay();
        } else {
            // With the SDK's delayable, startTime stays 0, so the elapsed time is that clock's own
            // value.
            this.delayable = AdSdk.getDelayable();
        }
        if (this.delayable == null) {
            // Without a player clock the countdowns run on the device clock, from now.
            this.delayable = new Delayable() {
                @Override
                public long getDelay() {
                    return SystemClock.elapsedRealtime();
                }
            };
            this.startTime = this.delayable.getDelay();
        }
        // Each button gets its array index as its id. Dividers go only between buttons, so n
        // buttons get n - 1 dividers.
        for (int i = 0; i < buttons.length(); i++) {
            linearLayout.addView(createButton(String.valueOf(i), buttons.getJSONObject(i)));
            if (i < buttons.length() - 1) {
                linearLayout.addView(createDivider(map, 1));
            }
        }
        // Only buttons with a positive skip offset are in buttonStates, so when there are none no
        // countdown is posted.
        if (this.buttonStates.size() > 0) {
            // counts down the disabled buttons once a second until they become enabled
            Runnable countdown = new Runnable() {
                @Override
                public final void run() {
                    boolean counting = false;
                    for (Map.Entry<Button, ButtonState> entry : NotificationDialog.this.buttonStates.entrySet()) {
                        Button button = entry.getKey();
                        ButtonState buttonState = entry.getValue();
                        long elapsedMillis = NotificationDialog.this.elapsedMillis();
                        // Integer division truncates: an offset of 5000 ms at 1200 ms elapsed
                        // shows "(3)", and at 4100 ms elapsed gives 0, which enables the button
                        // with under a second left.
                        long secondsLeft = (buttonState.skipOffsetMillis - elapsedMillis) / 1000;
                        if (secondsLeft > 0) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(buttonState.label);
                            sb.append(" (");
                            sb.append(secondsLeft);
                            sb.append(")");
                            button.setText(sb.toString());
                            button.setTextColor(Color.GRAY);
                            counting = true;
                        } else {
                            // Enabled buttons stay in the map and are set enabled again on each
                            // tick while others still count down.
                            button.setEnabled(true);
                            button.setText(buttonState.label);
                            button.setTextColor(Color.parseColor(buttonState.color));
                        }
                    }
                    // Reposts itself only while any button is still counting, so the ticks stop
                    // once the last button is enabled.
                    if (counting) {
                        NotificationDialog.this.handler.postDelayed(this, 1000);
                    }
                    try {
                        // A failure here removes any pending tick, which ends the countdown.
                        NotificationDialog.this.setContentView(NotificationDialog.this.contentLayout);
                    } catch (Throwable unused) {
                        NotificationDialog.this.handler.removeCallbacks(this);
                    }
                }
            };
            this.handler.postDelayed(countdown, 1000);
        }
    }

    /**
     * 0 until the buttons are built.
     */
    private long elapsedMillis() {
        // Example: a startTime of 10000 and a clock reading of 13500 give 3500 ms elapsed.
        return this.delayable != null ? this.delayable.getDelay() - this.startTime : 0;
    }

    private Button createButton(final String buttonIndex, JSONObject buttonJson) throws JSONException {
        Button button = new Button(getContext());
        // A missing "text" throws here and, through addButtons, ends construction of the bar.
        String label = buttonJson.getString("text");
        // A button without a color (such as the default ones) is white, as for a bad color.
        String color = buttonJson.optString("color", "#ffffff");
        button.setText(label);
        float textSize = 13.0f;
        if (this.maxSizePx > 0) {
            // Example: a maxSizePx of 960 gives a text size of 960 / 62 = 15 by integer division;
            // 13 is used only when maxSizePx is not positive.
            textSize = (float) (this.maxSizePx / 62);
        }
        button.setTextSize(textSize);
        button.setPadding(StringUtils.dpToPx(2, getContext()), StringUtils.dpToPx(2, getContext()), StringUtils.dpToPx(2, getContext()), StringUtils.dpToPx(2, getContext()));
        try {
            button.setTextColor(Color.parseColor(color));
        } catch (Exception unused) {
            button.setTextColor(Color.WHITE);
            // the color that a countdown gives back to the button once it ends
            color = "#ffffff";
        }
        try {
            // Reads actionType.params.skipOffsetInMillis. When any part is missing, the catch
            // skips the countdown and the button is enabled at once, as for the default Dismiss
            // button.
            long skipOffset = buttonJson.getJSONObject("actionType").getJSONObject("params").getLong("skipOffsetInMillis");
            // Only the dismiss action's offset gates dismiss(); other actions only get a disabled
            // button with a countdown.
            if (buttonJson.getJSONObject("actionType").getString("id").equalsIgnoreCase("in-app-notification-dismiss")) {
                this.dismissDelayMillis = skipOffset;
            }
            if (skipOffset > 0) {
                ButtonState buttonState = new ButtonState();
                buttonState.skipOffsetMillis = skipOffset;
                buttonState.color = color;
                buttonState.label = label;
                this.buttonStates.put(button, buttonState);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);
                StringBuilder sb = new StringBuilder();
                sb.append(label);
                sb.append(" (");
                // The first label uses the same truncated seconds as the countdown ticks; the
                // first tick comes a second later.
                sb.append((skipOffset - elapsedMillis()) / 1000);
                sb.append(")");
                button.setText(sb.toString());
            }
        } catch (Exception unused2) {
        }
        button.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reports the button's index string; the listener resolves it to an action and
                // closes the dialog.
                NotificationDialog.this.listener.onDetectedWithoutMap(null, buttonIndex);
            }
        });
        return button;
    }

    private View createDivider(Map<String, String> map, int type) {
        View view = new View(getContext());
        view.setLayoutParams(type == 0 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1) : new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            // Uses layout.borderColor. With no layout, no such key or a bad color, the divider is
            // a white line at 30% alpha.
            JSONObject layoutJson = new JSONObject(map.get("layout"));
            view.setBackgroundDrawable(new ColorDrawable(Color.parseColor(layoutJson.getString("borderColor"))));
        } catch (Exception unused) {
            view.setBackgroundColor(Color.WHITE);
            view.setAlpha(0.3f);
        }
        return view;
    }

    private TextView createTitle(Map<String, String> map) {
        TextView textView = new TextView(getContext());
        JSONObject titleJson = null;
        try {
            titleJson = new JSONObject(map.get("title"));
            textView.setText(titleJson.getString("text"));
        } catch (Exception unused) {
            // On a missing title the view is hidden (GONE) but still styled. The null titleJson
            // makes the later lookups fall back to their defaults.
            textView.setVisibility(View.GONE);
        }
        try {
            textView.setTextColor(Color.parseColor(titleJson.getString("color")));
        } catch (Exception unused2) {
            textView.setTextColor(Color.WHITE);
        }
        textView.setPadding(StringUtils.dpToPx(4, getContext()), StringUtils.dpToPx(4, getContext()), StringUtils.dpToPx(4, getContext()), StringUtils.dpToPx(2, getContext()));
        try {
            textView.setGravity(alignmentGravity(titleJson.getString("alignment")));
        } catch (Exception unused3) {
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        float size = 0.0f;
        try {
            // The size is a string; a value that does not parse, or that is 0, negative or NaN,
            // falls through to the default below.
            size = Float.valueOf(titleJson.getString("size")).floatValue();
        } catch (Exception unused4) {
        }
        if (!(size > 0.0f)) {
            // Example: a maxSizePx of 960 gives 960 / 42 = 22; 18 is used when maxSizePx is not
            // positive.
            size = this.maxSizePx > 0 ? (float) (this.maxSizePx / 42) : 18.0f;
        }
        textView.setTextSize(size);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.15f));
        return textView;
    }

    /**
     * Maps an alignment keyword to a Gravity. Unknown values give CENTER, and a null alignment
     * throws, which the callers catch.
     */
    private static int alignmentGravity(String alignment) {
        switch (alignment) {
            case "left":
                return Gravity.START;
            case "right":
                return Gravity.END;
            case "top":
                return Gravity.TOP;
            case "bottom":
                return Gravity.BOTTOM;
            case "center":
                return Gravity.CENTER;
            default:
                return Gravity.CENTER;
        }
    }

    private FrameLayout createMedia(Map<String, String> map) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f);
        layoutParams.gravity = Gravity.CENTER;
        int verticalMargin = 10;
        if (this.titleView.getVisibility() == View.GONE) {
            verticalMargin = 20;
        }
        layoutParams.setMargins(StringUtils.dpToPx(10, getContext()), StringUtils.dpToPx(verticalMargin, getContext()), StringUtils.dpToPx(10, getContext()), StringUtils.dpToPx(verticalMargin, getContext()));
        frameLayout.setLayoutParams(layoutParams);
        this.companionHost = new CompanionViewHost(getContext());
        JSONObject mediaJson = null;
        try {
            mediaJson = new JSONObject(map.get("media"));
            String type = mediaJson.getString("type");
            CompanionAd.ResourceType resourceType = CompanionAd.ResourceType.forContent(type);
            String url = mediaJson.getString("URL");
            // rejects malformed addresses before loading
            new URL(url);
            this.companionHost.loadCompanion(url, resourceType, type);
        } catch (Exception unused) {
            // Any failure, including missing media JSON, a missing key or a malformed URL, makes
            // the host load its fallback instead.
            this.companionHost.reloadWithFallback();
        }
        FrameLayout.LayoutParams hostParams;
        try {
            // Example: "300x250" becomes a 300 dp by 250 dp host; a missing or malformed size
            // makes the host fill the media frame.
            String[] split = mediaJson.getString("size").split("x");
            hostParams = new FrameLayout.LayoutParams(StringUtils.dpToPx(Integer.parseInt(split[0].trim()), getContext()), StringUtils.dpToPx(Integer.parseInt(split[1].trim()), getContext()));
        } catch (Exception unused2) {
            hostParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        hostParams.gravity = Gravity.CENTER;
        this.companionHost.setLayoutParams(hostParams);
        // The dialog becomes visible only from this callback, so if the companion never reports a
        // display the dialog is never shown.
        this.companionHost.setCompanionListener(new OblenoCompanionListener() {
            @Override
            public final void onCompanionViewDidDisplayAd(OblenoCompanionView oblenoCompanionView) {
                NotificationDialog.this.companionHost.markDisplayed();
                // Fades the window's content in over 420 ms, then shows the dialog through
                // Dialog.show, since this class's show does nothing.
                View decorContent = ((ViewGroup) NotificationDialog.this.getWindow().getDecorView()).getChildAt(0);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(420);
                decorContent.startAnimation(alphaAnimation);
                NotificationDialog.super.show();
                NotificationDialog.this.listener.onDetectorEvent(null, "displayed", null);
            }
        });
        frameLayout.addView(this.companionHost);
        return frameLayout;
    }

    private RoundedMaskLayout createCard(Map<String, String> map) {
        JSONObject layoutJson = null;
        float cornerRadius;
        try {
            layoutJson = new JSONObject(map.get("layout"));
            // roundCorners defaults to 4 when the layout or the key is missing or is not a number.
            cornerRadius = Float.parseFloat(layoutJson.getString("roundCorners"));
        } catch (Exception unused) {
            cornerRadius = 4.0f;
        }
        RoundedMaskLayout roundedMaskLayout = new RoundedMaskLayout(getContext(), cornerRadius);
        if (this.maxSizePx > 0) {
            // The card is a square of maxSizePx, or of 300 dp when maxSizePx is not positive.
            roundedMaskLayout.setLayoutParams(new FrameLayout.LayoutParams(this.maxSizePx, this.maxSizePx, Gravity.CENTER));
        } else {
            roundedMaskLayout.setLayoutParams(new FrameLayout.LayoutParams(StringUtils.dpToPx(300, getContext()), StringUtils.dpToPx(300, getContext()), Gravity.CENTER));
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        try {
            gradientDrawable.setColor(Color.parseColor(layoutJson.getString("backgroundColor")));
        } catch (Exception unused2) {
            gradientDrawable.setColor(Color.parseColor("#407d9c"));
        }
        try {
            // The border is drawn only when both borderWidth and borderColor parse. The width is
            // tripled, as is the corner radius below, while the mask layout gets the unscaled
            // radius.
            gradientDrawable.setStroke(Integer.parseInt(layoutJson.getString("borderWidth")) * 3, Color.parseColor(layoutJson.getString("borderColor")));
        } catch (Exception unused3) {
        }
        gradientDrawable.setCornerRadius(cornerRadius * 3.0f);
        roundedMaskLayout.setBackgroundDrawable(gradientDrawable);
        return roundedMaskLayout;
    }

    private FrameLayout createBackdrop(Map<String, String> map) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            JSONObject layoutJson = new JSONObject(map.get("layout"));
            // Without a valid backdropColor the backdrop is black at half opacity; with one, it is
            // drawn at full alpha in that color.
            frameLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor(layoutJson.getString("backdropColor"))));
        } catch (Exception unused) {
            frameLayout.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            frameLayout.setAlpha(0.5f);
        }
        return frameLayout;
    }

    private TextView createBody(Map<String, String> map) {
        TextView textView = null;
        // With no "text" param this returns null, so the constructor adds no body and no layout
        // listener.
        if (map.containsKey("text")) {
            try {
                // The view is created before parsing, so a failure partway through still returns
                // it with whatever was set, such as text without a color.
                textView = new TextView(getContext());
                JSONObject bodyJson = new JSONObject(map.get("text"));
                textView.setText(bodyJson.getString("content"));
                textView.setTextColor(Color.parseColor(bodyJson.getString("color")));
                textView.setGravity(alignmentGravity(bodyJson.getString("alignment")));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f);
                layoutParams.setMargins(StringUtils.dpToPx(10, getContext()), StringUtils.dpToPx(0, getContext()), StringUtils.dpToPx(10, getContext()), StringUtils.dpToPx(10, getContext()));
                textView.setLayoutParams(layoutParams);
                // Example: a size of "0" with a maxSizePx of 960 gives 960 / 77 = 12.
                float size = Float.valueOf(bodyJson.getString("size")).floatValue();
                if (size > 0.0f) {
                    textView.setTextSize(size);
                } else {
                    if (this.maxSizePx > 0) {
                        textView.setTextSize((float) (this.maxSizePx / 77));
                    } else {
                        textView.setTextSize(8.0f);
                    }
                }
            } catch (Exception unused) {
            }
        }
        return textView;
    }

    // ignored while the dismiss button is still counting down
    @Override
    public final void dismiss() {
        // Example: with a dismissDelayMillis of 5000 and 3000 ms elapsed, 2000 / 1000 = 2, so the
        // call is ignored; at 4500 ms the result is 0 and it passes. Dialog cancel, such as from a
        // back press, also comes through here.
        if ((this.dismissDelayMillis - elapsedMillis()) / 1000 <= 0) {
            this.listener.onDetectorEvent(null, "dismissed", null);
            animateDismiss();
        }
    }

    public final void animateDismiss() {
        // Closes the dialog without the delay check or the "dismissed" event, as
        // NotificationController does after a button press.
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // The window goes away only when the fade-out ends, through Dialog.dismiss, which
                // bypasses this class's override.
                NotificationDialog.super.dismiss();
            }
        });
        ((ViewGroup) getWindow().getDecorView()).getChildAt(0).startAnimation(fadeOut);
    }
}

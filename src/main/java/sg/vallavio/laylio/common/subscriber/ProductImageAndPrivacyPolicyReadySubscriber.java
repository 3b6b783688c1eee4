/*
 * Fills a login screen once the product arrives. It picks a background image near 750 by 1334 and
 * a logo near 500 by 500, loads both with Picasso, and swaps the loading indicator for the login
 * layout. The privacy policy label is revealed separately, whenever the product has a privacy
 * policy string.
 */
package sg.vallavio.laylio.common.subscriber;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import sg.vallavio.config.Image;
import sg.vallavio.config.product.Product;
import sg.vallavio.utils.ImageFinder;

public class ProductImageAndPrivacyPolicyReadySubscriber
        extends CrashlyticsLoggingSubscriber<Product> {

    private Context context;
    private View loadingCircle;
    private View loginLayout;
    private View privacyPolicyLbl;
    private ImageView backgroundImage;
    private ImageView appLogo;

    public ProductImageAndPrivacyPolicyReadySubscriber(
            Context context,
            View loginLayout,
            View loadingCircle,
            View privacyPolicyLbl,
            ImageView backgroundImage,
            ImageView appLogo
    ) {
        this.context = context;
        this.loginLayout = loginLayout;
        this.loadingCircle = loadingCircle;
        this.privacyPolicyLbl = privacyPolicyLbl;
        this.backgroundImage = backgroundImage;
        this.appLogo = appLogo;
    }

    @Override
    public void onNext(Product product) {
        ImageFinder backgroundImageFinder = new ImageFinder(product.getBackgroundImages());
        Image bg = backgroundImageFinder.findImage(750, 1334);
        ImageFinder logoFinder = new ImageFinder(product.getLogos());
        Image logo = logoFinder.findImage(500, 500);

        // Runs only when both images exist; if either is missing, the loading circle stays visible
        // and the login layout keeps its current visibility.
        if (bg != null && logo != null) {
            loginLayout.setVisibility(View.VISIBLE);
            Picasso.get().load(bg.getUrlString()).into(backgroundImage);
            Picasso.get().load(logo.getUrlString()).into(appLogo);
            loadingCircle.setVisibility(View.GONE);
        }

        // This only ever shows the label; nothing here hides it again.
        if (product.getPrivacyPolicyString() != null) {
            privacyPolicyLbl.setVisibility(View.VISIBLE);
        }
    }
}

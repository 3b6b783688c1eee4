package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import rx.Observable;
import sg.vallavio.config.product.Product;

/**
 * Reads the single product record.
 */
public class ProductObservable extends ProviderObservable<Product> {
    public ProductObservable(String authority) {
        super(authority, "product", Product.class);
    }

    /** The product, stored under its own id; nothing is emitted before the first sync. */
    public Observable<Product> selectByParentId(String productId, Context context, LoaderManager loaderManager) {
        // The product is its own parent, so its id is passed as both the parent id and the item
        // id.
        return itemOf(productId, productId, context, loaderManager);
    }
}

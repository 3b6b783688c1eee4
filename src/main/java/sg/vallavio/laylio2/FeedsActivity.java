package sg.vallavio.laylio2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.contentFragments.feeds.FeedsFragment;

/**
 * The feeds of one category ("more" on a category of the feeds section), titled with the category.
 * Extras: selected_category, selected_item_grandparent_id.
 */
public class FeedsActivity extends DetailFragmentContainer {

    @Override
    public Fragment getChildFragment() {
        // A new fragment per call.
        return new FeedsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titled with the category from the extra, once the container is set up.
        setTitle(getIntent().getStringExtra("selected_category"));
    }
}

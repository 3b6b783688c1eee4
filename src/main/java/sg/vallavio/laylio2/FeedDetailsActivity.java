package sg.vallavio.laylio2;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.contentFragments.feeds.FeedDetailsFragment;

/**
 * One feed's detail, titled with the feed, with a Share action in the toolbar (the fragment
 * shares the feed). Extras: selected_item_grandparent_id, selected_item (the feed id),
 * selected_photo_album_title (the feed's title).
 */
public class FeedDetailsActivity extends DetailFragmentContainer {

    @Override
    public Fragment getChildFragment() {
        // A new fragment per call.
        return new FeedDetailsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, from the feed's title extra.
        setTitle(getIntent().getStringExtra("selected_photo_album_title"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_content_menu, menu);
        // The camera action shows only when use_camera is true. The menu must contain
        // action_camera, or findItem returns null.
        menu.findItem(R.id.action_camera).setVisible(getResources().getBoolean(R.bool.use_camera));
        // true, so the menu is shown.
        return true;
    }
}

package sg.vallavio.laylio2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import sg.vallavio.laylio2.contentFragments.DetailFragmentContainer;
import sg.vallavio.laylio2.contentFragments.partnercontacts.PartnerContactDetailFragment;

/**
 * One partner contact, opened from the partner contacts list (or a home card): its detail and
 * contact buttons. The extras ("selected_item", "selected_photo_album_title", "is_show_image")
 * reach the fragment as its arguments.
 */
public class PartnerContactDetailActivity extends DetailFragmentContainer {

    /**
     * Returns a new fragment on each call; it gets the extras as its arguments, as the class
     * comment says.
     */
    @Override
    public Fragment getChildFragment() {
        return new PartnerContactDetailFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The album-title extra doubles as the screen title; without that extra, null is passed.
        setTitle(getIntent().getStringExtra("selected_photo_album_title"));
    }
}

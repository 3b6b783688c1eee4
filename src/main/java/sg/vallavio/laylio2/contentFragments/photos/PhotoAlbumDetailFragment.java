/*
 * Shows the photos of one album in a staggered grid and opens a swipe view when a photo is tapped.
 * onCreate reads the album id, title and grandparent id from the arguments, and onCreateView
 * builds the grid and the shared adapter. onResume filters the album list from
 * CombinedProductAndStationObservables down to the album with the selected id and fills the
 * adapter from it. It also turns grid clicks into PhotoAlbumSwipeActivity launches and sets ripple
 * colors from the selected station. All these subscriptions use the adapter, so onCreateView must
 * have run before onResume.
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.PairUp;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemAdapter;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.StaggeredGridViewItem;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ColorUtil;
import sg.vallavio.laylio2.utils.CombinedProductAndStationObservables;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public class PhotoAlbumDetailFragment extends FragmentWithSubscriptions {

    public PhotoAlbumDetailFragment() {
        super();
    }

    private RecyclerView gridView;

    private Observable<List<Station>> stationsObs;
    private Observable<PhotoAlbum> photoAlbumsObservable;
    private SelectedItemHelper selectedItemHelper;
    private ContentListItemAdapter adapter;
    private String selectedAlbumId;
    private String selectedAlbumTitle;
    private String grandparentId;
    private AbstractTracker tracker;

    /**
     * Item ids are list positions turned into strings, so photos [a, b, c] get ids "0", "1" and
     * "2". The swipe activity later receives such an id as "selected_item".
     */
    private List<ContentListItemType> contentToContentListItem(List<Photo> photos) {

        List<ContentListItemType> result = new ArrayList<>();

        for (int i = 0; i < photos.size(); i++) {
            Photo p = photos.get(i);
            result.add(new StaggeredGridViewItem(String.valueOf(i), p.getImage()));
        }

        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tracker = new TrackerFactory().getTracker(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments all three ids stay null. In that case no album's id equals
        // selectedAlbumId, and the grid stays empty.
        if (getArguments() != null) {
            grandparentId = getArguments().getString("selected_item_grandparent_id");
            selectedAlbumId = getArguments().getString("selected_item");
            selectedAlbumTitle = getArguments().getString("selected_photo_album_title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photos_detail_layout, null);
        gridView = v.findViewById(R.id.photos_gridview);

        adapter = new ContentListItemAdapter(getActivity());
        // The column count comes from a resource, and items flow vertically.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.photo_small_content_columns), StaggeredGridLayoutManager.VERTICAL);
        float paddingInDp = 12f;

        // The 12 dp gap is converted to pixels for the current screen, and SpacesItemDecoration
        // then applies it.
        int padding = DisplayUnitConverter.convertDpToPixel(paddingInDp, getActivity());

        gridView.addItemDecoration(new SpacesItemDecoration(padding));
        gridView.setLayoutManager(manager);
        // This tells RecyclerView that adapter changes do not alter its own size.
        gridView.setHasFixedSize(true);
        gridView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must be a BasePlayerActivity, which also supplies the stations stream.
        selectedItemHelper = ((BasePlayerActivity)getActivity()).getSelectedItemHelper();
        stationsObs = ((BasePlayerActivity)getActivity()).getStationsObservable();

        // Each emitted album list is mapped to the one album whose id equals selectedAlbumId.
        photoAlbumsObservable = CombinedProductAndStationObservables.photoAlbums(getContext(), LoaderManager.getInstance(this), selectedItemHelper).map(new Func1<List<PhotoAlbum>, PhotoAlbum>() {
            @Override
            public PhotoAlbum call(List<PhotoAlbum> photoAlbums) {
                for (PhotoAlbum p : photoAlbums) {
                    if (p.getId().equals(selectedAlbumId)) {
                        return p;
                    }
                }
                // Null means the album is missing from this list. NonNullFilter drops that case,
                // so such a list causes no update.
                return null;
            }

        }).filter(new NonNullFilter());

        addSubscription(photoAlbumsObservable.subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
            @Override
            public void onNext(PhotoAlbum photoAlbum) {
                // Each emission replaces all adapter items with the album's current photos.
                adapter.setItems(contentToContentListItem(photoAlbum.getPhotos()));
            }
        }));

        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItemType>() {
            @Override
            public void onNext(ContentListItemType contentListItemType) {
                // Only staggered grid items open the swipe view.
                if (contentListItemType instanceof StaggeredGridViewItem) {
                    StaggeredGridViewItem item = (StaggeredGridViewItem)contentListItemType;
                    Intent intent = new Intent(getContext(), PhotoAlbumSwipeActivity.class);
                    Bundle args = new Bundle();
                    // These values are read again from the arguments rather than from the fields.
                    // The album id becomes the parent id, and the tapped photo's position id
                    // becomes "selected_item".
                    args.putString("selected_item_grandparent_id", getArguments().getString("selected_item_grandparent_id"));
                    args.putString("selected_item_parent_id", getArguments().getString("selected_item"));
                    args.putString("selected_item", item.getId());
                    args.putString("selected_photo_album_title", getArguments().getString("selected_photo_album_title"));
                    // The current item count goes along as the size of the list being swiped.
                    args.putInt("content_list_size", adapter.getItemCount());
                    intent.putExtras(args);
                    startActivity(intent);
                }
            }
        }));

        // PairUp pairs the latest selected item with the latest station list, once both have
        // emitted, for the ripple color subscriber.
        addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObs, new PairUp()).subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));


        addSubscription(CommonObservableOps.getSelectedStationObservable(stationsObs, selectedItemHelper.getSelectedItemObservable()).subscribe(new CrashlyticsLoggingSubscriber<Station>() {
            @Override
            public void onNext(Station station) {
                // The selected station's color becomes the ripple color for every grid item in the
                // adapter.
                int rippleColor = new ColorUtil().getColorIntegerFromStation(station);

                adapter.setRippleColor(rippleColor);
            }
        }));
    }
}

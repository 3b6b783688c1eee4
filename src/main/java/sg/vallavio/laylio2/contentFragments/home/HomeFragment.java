package sg.vallavio.laylio2.contentFragments.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.PartnerContactsObservable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.partnercontacts.PartnerContact;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.Video;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.FeedDetailsActivity;
import sg.vallavio.laylio2.PartnerContactDetailActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.VideoPlaylistDetailActivity;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.photos.PhotoAlbumDetailActivity;
import sg.vallavio.laylio2.contentFragments.playlists.PlaylistDetailActivity;
import sg.vallavio.laylio2.helpers.ObservableHelper;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.ColorUtil;
import sg.vallavio.laylio2.utils.CommonObservableOps;
import sg.vallavio.tracking.AbstractTracker;

/**
 * The home section: the product's and the selected station's feeds, photo albums, video
 * playlists, audio playlists and partner contacts as featured cards, the first one prime. Only
 * the types that the product enables are shown, and of those only the ones in the argument
 * "home_content_types" (a String[]) when it is given. A card opens its item's detail screen.
 */
public class HomeFragment extends FragmentWithSubscriptions {

    private RecyclerView homeContentList;
    private FeaturedContentAdapter adapter;
    private AbstractTracker tracker;
    private List<String> contentTypes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tracker = new TrackerFactory().getTracker(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getStringArray("home_content_types") != null) {
            contentTypes = Arrays.asList(getArguments().getStringArray("home_content_types"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        homeContentList = view.findViewById(R.id.home_content_list);
        adapter = new FeaturedContentAdapter(getContext());
        // A one-column grid lays each row out at the list's full width.
        homeContentList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        homeContentList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BasePlayerActivity activity = (BasePlayerActivity) getActivity();
        final String productId = getString(R.string.product_id);
        String authority = getString(R.string.contentprovider_authority);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Observable<SelectedItem> selectedItemObs = activity.getSelectedItemHelper().getSelectedItemObservable();

        Observable<Map<String, List<Feed>>> feedsObs = new FeedsObservable(authority).create(getContext(), loaderManager);
        Observable<Map<String, List<PhotoAlbum>>> photoAlbumsObs = new PhotoAlbumsObservable(authority).create(getContext(), loaderManager);
        Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObs = new VideoPlaylistsObservable(authority).create(getContext(), loaderManager);
        Observable<Map<String, List<Playlist>>> playlistsObs = new ObservableHelper(getContext(), loaderManager).getPlaylistsObservable();
        Observable<Map<String, List<PartnerContact>>> partnerContactsObs = new PartnerContactsObservable(authority).create(getContext(), loaderManager);
        Observable<Tuple2<Product, SelectedItem>> productAndSelectedItemObs = Observable.combineLatest(activity.getProductObservable(),
                selectedItemObs, new PairUp<Product, SelectedItem>());

        addSubscription(Observable.combineLatest(feedsObs, photoAlbumsObs, videoPlaylistsObs, playlistsObs, partnerContactsObs, productAndSelectedItemObs,
                (feeds, photoAlbums, videoPlaylists, playlists, partnerContacts, productAndSelectedItem) ->
                        toCards(productId, productAndSelectedItem.getA(), productAndSelectedItem.getB().getSelectedStationId(),
                                feeds, photoAlbums, videoPlaylists, playlists, partnerContacts))
                .subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItemType>>() {
                    @Override
                    public void onNext(List<ContentListItemType> cards) {
                        adapter.setData(cards);
                    }
                }));

        addSubscription(adapter.getItemClickObs().subscribe(new CrashlyticsLoggingSubscriber<ContentListItemType>() {
            @Override
            public void onNext(ContentListItemType item) {
                if (item instanceof FeaturedContentItem) {
                    openDetail((FeaturedContentItem) item);
                }
            }
        }));

        addSubscription(CommonObservableOps.getSelectedStationObservable(activity.getStationsObservable(), selectedItemObs)
                .subscribe(new CrashlyticsLoggingSubscriber<Station>() {
                    @Override
                    public void onNext(Station station) {
                        adapter.setRippleColor(new ColorUtil().getColorIntegerFromStation(station));
                    }
                }));
    }

    private void openDetail(FeaturedContentItem item) {
        Class<?> detailActivity;
        switch (item.getContentType()) {
            case "feeds":
                detailActivity = FeedDetailsActivity.class;
                break;
            case "photoalbums":
                detailActivity = PhotoAlbumDetailActivity.class;
                break;
            case "videoplaylists":
                detailActivity = VideoPlaylistDetailActivity.class;
                break;
            case "audioplaylists":
                detailActivity = PlaylistDetailActivity.class;
                break;
            default:
                detailActivity = PartnerContactDetailActivity.class;
                break;
        }
        tracker.trackHomeContentClick(item.getTitle(), item.getContentType(), String.valueOf(item.getPosition()));
        Intent intent = new Intent(getContext(), detailActivity);
        intent.putExtra("selected_item_grandparent_id", item.getParentId());
        intent.putExtra("selected_item", item.getId());
        intent.putExtra("selected_photo_album_title", item.getTitle());
        intent.putExtra("is_show_image", false);
        startActivity(intent);
    }

    private List<ContentListItemType> toCards(String productId, Product product, String selectedStationId,
                                              Map<String, List<Feed>> feeds, Map<String, List<PhotoAlbum>> photoAlbums,
                                              Map<String, List<VideoPlaylist>> videoPlaylists, Map<String, List<Playlist>> playlists,
                                              Map<String, List<PartnerContact>> partnerContacts) {
        // Each item's parent, which the detail screens look it up under.
        Map<Object, String> parentIds = new IdentityHashMap<>();
        HomeFragmentContentSet contentSet = new HomeFragmentContentSet(new ArrayList<DJ>(), new ArrayList<Programme>(), new ArrayList<Event>(),
                shown("photoalbums", product, photoAlbums, productId, selectedStationId, parentIds),
                shown("videoplaylists", product, videoPlaylists, productId, selectedStationId, parentIds),
                shown("audioplaylists", product, playlists, productId, selectedStationId, parentIds),
                shown("feeds", product, feeds, productId, selectedStationId, parentIds),
                shown("partnercontacts", product, partnerContacts, productId, selectedStationId, parentIds));

        List<ContentListItemType> cards = new ArrayList<>();
        addCards(cards, "feeds", contentSet.getFeeds(), parentIds);
        addCards(cards, "photoalbums", contentSet.getPhotoAlbums(), parentIds);
        addCards(cards, "videoplaylists", contentSet.getVideoPlaylists(), parentIds);
        addCards(cards, "audioplaylists", contentSet.getPlaylists(), parentIds);
        addCards(cards, "partnercontacts", contentSet.getPartnerContacts(), parentIds);
        return cards;
    }

    /** The product's and the selected station's items, in map order; none when the type isn't shown. */
    private <T> List<T> shown(String contentType, Product product, Map<String, List<T>> itemsByParent,
                              String productId, String selectedStationId, Map<Object, String> parentIds) {
        List<T> result = new ArrayList<>();
        if (!product.isContentEnabled(contentType) || (contentTypes != null && !contentTypes.contains(contentType))) {
            return result;
        }
        for (Map.Entry<String, List<T>> entry : itemsByParent.entrySet()) {
            if (entry.getKey().equals(productId) || entry.getKey().equals(selectedStationId)) {
                for (T item : entry.getValue()) {
                    result.add(item);
                    parentIds.put(item, entry.getKey());
                }
            }
        }
        return result;
    }

    private void addCards(List<ContentListItemType> cards, String contentType, List<RadioactiveContentObject> contents,
                          Map<Object, String> parentIds) {
        for (RadioactiveContentObject content : contents) {
            int position = cards.size();
            boolean prime = position == 0;
            String parentId = parentIds.get(content);
            if (content instanceof Feed) {
                Feed feed = (Feed) content;
                cards.add(new FeaturedContentItem(contentType, parentId, feed.getId(), feed.getTitle(), feed.getDescription(),
                        feed.getImages(), feed.getImage() != null ? feed.getImage().toString() : null, position, prime));
            } else if (content instanceof PhotoAlbum) {
                PhotoAlbum album = (PhotoAlbum) content;
                cards.add(new FeaturedContentItem(contentType, parentId, album.getId(), album.getTitle(), album.getDescription(),
                        album.getImages(), album.getImage() != null ? album.getImage().toString() : null, position, prime));
            } else if (content instanceof VideoPlaylist) {
                VideoPlaylist videoPlaylist = (VideoPlaylist) content;
                List<Video> videos = videoPlaylist.getVideos();
                String image = videoPlaylist.getImage() != null || videos == null || videos.isEmpty()
                        ? videoPlaylist.getImage() : videos.get(0).getImage_url();
                cards.add(new FeaturedContentItem(contentType, parentId, videoPlaylist.getId(), videoPlaylist.getTitle(), "",
                        videoPlaylist.getImages(), image, position, prime));
            } else if (content instanceof Playlist) {
                Playlist playlist = (Playlist) content;
                cards.add(new FeaturedContentItem(contentType, parentId, playlist.getId(), playlist.getTitle(), playlist.getDescription(),
                        playlist.getImages(), playlist.getCoverUrl(), position, prime));
            } else if (content instanceof PartnerContact) {
                PartnerContact partnerContact = (PartnerContact) content;
                cards.add(new FeaturedContentItem(contentType, parentId, partnerContact.getId(), partnerContact.getTitle(),
                        partnerContact.getDescription(), partnerContact.getImages(), null, position, prime));
            }
        }
    }
}

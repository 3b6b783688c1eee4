/*
 * Shows one album's photos as swipeable pages and records photo views, swipes and shares with the
 * tracker. The arguments carry the starting position, the album id and the station id. In onResume
 * it finds the station to colour the more/less labels, loads the album once to fill the pager and
 * jump to the position, and turns each swipe into a position that, paired with the album, records
 * a photo view. ImagePagerAdapter builds one page per photo with image, titles, a collapsible
 * description and a share button; its clicks reach the fragment as a stream that opens the system
 * share chooser.
 */
package sg.vallavio.laylio2.contentFragments.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.BasePlayerActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.ViewPagerEventObservableOps;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.CombinedProductAndStationObservables;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.HashGenerator;
import sg.vallavio.utils.SelectedItemHelper;

public class PhotoAlbumSwipeFragment extends FragmentWithSubscriptions {

    /**
     * Taken from the host activity in onResume and used by initObservables to build the album
     * source, so it must be set before initObservables runs.
     */
    private SelectedItemHelper selectedItemHelper;
    /**
     * selectedPosition is the page index as a decimal string and is updated after each swipe;
     * selectedAlbumId and grandparentId identify the album and its station.
     */
    private String selectedPosition, selectedAlbumId, grandparentId;
    private AbstractTracker tracker;
    private ViewPager viewPager;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Opaque colour packed from the station's primary RGB and handed to the adapter.
     */
    private int stationColor;
    private Observable<PhotoAlbum> selectedAlbumObservable;
    /**
     * Carries page positions: the starting position from onResume and the position after each
     * swipe.
     */
    private PublishSubject<Integer> swipePhotoSubject;

    // current position moved by the offset, clamped to the adapter's range
    private int getItem(int offset) {
        // With 5 photos and the pager on page 4, offset 1 gives 5, which is not below the count,
        // so 4 is returned; on page 0, offset -1 gives -1, so 0 is returned.
        if (viewPager.getCurrentItem() + offset >= imagePagerAdapter.getCount()) {
            return imagePagerAdapter.getCount() - 1;
        } else if (viewPager.getCurrentItem() + offset < 0) {
            return 0;
        }
        return viewPager.getCurrentItem() + offset;
    }

    private void initObservables() {
        // Reloads the album list from the combined product and station source and keeps only the
        // album whose id equals selectedAlbumId; a list without it maps to null and is dropped, so
        // subscribers see nothing until the album appears.
        selectedAlbumObservable = CombinedProductAndStationObservables.photoAlbums(
                getContext(),
                LoaderManager.getInstance(this),
                selectedItemHelper
        ).map(new Func1<List<PhotoAlbum>, PhotoAlbum>() {
            @Override
            public PhotoAlbum call(List<PhotoAlbum> photoAlbums) {
                for (PhotoAlbum photoAlbum : photoAlbums) {
                    if (photoAlbum.getId().equals(selectedAlbumId)) {
                        return photoAlbum;
                    }
                }
                return null;
            }
        }).filter(new NonNullFilter());
    }

    private void showLblWhenDescEllipsized(final TextView descLbl, final TextView moreLbl, final TextView lessLbl) {
        // The listener decides once, at the first layout of the description, and is then removed:
        // after that the more/less toggles set the labels, and a destroyed page is not kept.
        descLbl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = descLbl.getLayout();
                // getLayout() is null before the first layout pass, so the listener stays
                // registered until a pass produces a layout.
                if (layout != null) {
                    descLbl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int lines = layout.getLineCount();

                    if (lines > 0) {
                        // Every line sets both labels, so the last line's ellipsis count decides
                        // the result: an ellipsis there shows "more" and hides "less", and no
                        // ellipsis hides both.
                        for (int i = 0; i < lines; i++) {
                            if (layout.getEllipsisCount(i) > 0) {
                                moreLbl.setVisibility(View.VISIBLE);
                                lessLbl.setVisibility(View.GONE);
                            } else {
                                lessLbl.setVisibility(View.GONE);
                                moreLbl.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The position arrives as a string and defaults to "0" only when the key is missing;
            // onResume parses it, so it must hold a decimal integer.
            selectedPosition = getArguments().getString("selected_item", "0");
            selectedAlbumId = getArguments().getString("selected_item_parent_id");
            grandparentId = getArguments().getString("selected_item_grandparent_id");
        }

        tracker = new TrackerFactory().getTracker(FacebookSdk.getApplicationContext());
        setHasOptionsMenu(true);

        // Created once per fragment, so the same subject is reused by the subscriptions made on
        // each resume.
        swipePhotoSubject = PublishSubject.create();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied.
        View v = inflater.inflate(R.layout.photos_swipe_layout, null);

        viewPager = v.findViewById(R.id.photos_view_pager);
        // The margin between pages is given in pixels.
        viewPager.setPageMargin(24);

        // The adapter starts with an empty list, so the pager has no pages until the album
        // arrives; the album title comes from the arguments.
        imagePagerAdapter = new ImagePagerAdapter(new ArrayList<Photo>(), getArguments().getString("selected_photo_album_title"));
        viewPager.setAdapter(imagePagerAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BasePlayerActivity; the helper is read here because initObservables,
        // called below, depends on it.
        selectedItemHelper = ((BasePlayerActivity) getActivity()).getSelectedItemHelper();

        // Picks the station whose id equals grandparentId from each station list; a list without
        // that station is dropped.
        addSubscription(((BasePlayerActivity) getActivity()).getStationsObservable().map(new Func1<List<Station>, Station>() {
            @Override
            public Station call(List<Station> stations) {
                for (Station station : stations) {
                    if (station.getId().equals(grandparentId)) {
                        return station;
                    }
                }
                return null;
            }
        }).filter(new NonNullFilter()).subscribe(new CrashlyticsLoggingSubscriber<Station>() {
            @Override
            public void onNext(Station station) {
                Colour primary = station.getColours().getPrimary();
                // Color.rgb packs the components into an opaque colour, for example 255, 0, 0
                // gives 0xFFFF0000.
                stationColor = Color.rgb(primary.getR(), primary.getG(), primary.getB());
                imagePagerAdapter.setStationColor(stationColor);
            }
        }));

        initObservables();

        // Parsed on every resume; a value that is not numeric throws NumberFormatException.
        final int position = Integer.valueOf(selectedPosition);
        swipePhotoSubject.onNext(position);

        addSubscription(
                selectedAlbumObservable
                        .first()
                        .subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
                            @Override
                            public void onNext(PhotoAlbum photoAlbum) {
                                List<Photo> photos = photoAlbum.getPhotos();
                                imagePagerAdapter.setPhotos(photoAlbum.getPhotos());
                                // Comes after setPhotos, so the pager already has a page at this
                                // position.
                                viewPager.setCurrentItem(position);

                                // The position must be within the album's photo list, otherwise
                                // get throws.
                                String photoTitle = photos.get(position).getTitle();
                                String hashedPhotoName = HashGenerator.generateMD5Hash(photoTitle);
                                tracker.trackPhotoView(grandparentId, photoAlbum.getTitle(), photoTitle, hashedPhotoName, "");
                            }
                        })
        );

        addSubscription(
                ViewPagerEventObservableOps.swipeToNextOrPrevious(viewPager)
                        .filter(new NonNullFilter())
                        .subscribe(new CrashlyticsLoggingSubscriber<String>() {
                            @Override
                            public void onNext(String direction) {
                                // A direction other than "next" or "previous" records no swipe
                                // event but still updates the position below.
                                if (direction.equals("next")) {

                                    // The event comes once the pager shows the new photo, so
                                    // the photo swiped to is the current one (offset 0).
                                    tracker.trackNextPhotoView(
                                            imagePagerAdapter.getAlbumTitle(),
                                            imagePagerAdapter.getPhoto(getItem(0)).getTitle()
                                    );


                                } else if (direction.equals("previous")) {

                                    tracker.trackPreviousPhotoView(
                                            imagePagerAdapter.getAlbumTitle(),
                                            imagePagerAdapter.getPhoto(getItem(0)).getTitle()
                                    );
                                }

                                // Feeds the position after the swipe into the merged stream, which
                                // records a photo view for it; a return to the screen shows it again.
                                selectedPosition = String.valueOf(viewPager.getCurrentItem());
                                swipePhotoSubject.onNext(viewPager.getCurrentItem());
                            }
                        })
        );

        addSubscription(
                ObservableOps.mergeWithLatest(
                        swipePhotoSubject,
                        selectedAlbumObservable
                ).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, PhotoAlbum>>() {
                    @Override
                    public void onNext(Tuple2<Integer, PhotoAlbum> integerPhotoAlbumTuple2) {
                        int pos = integerPhotoAlbumTuple2.getA();
                        PhotoAlbum photoAlbum = integerPhotoAlbumTuple2.getB();

                        // Each pair holds a position and an album, and the view is recorded for
                        // the photo at that position, which must be in range.
                        String photoTitle = photoAlbum.getPhotos().get(pos).getTitle();
                        String hashedPhotoName = HashGenerator.generateMD5Hash(photoTitle);

                        tracker.trackPhotoView(grandparentId, photoAlbum.getTitle(), photoTitle, hashedPhotoName, "");

                    }
                })
        );

        addSubscription(
                imagePagerAdapter.getSharingButtonClickObs().subscribe(new CrashlyticsLoggingSubscriber<Photo>() {
                    @Override
                    public void onNext(Photo photo) {
                        // The share is tracked before the chooser opens.
                        tracker.trackPhotoShared(photo.getTitle());

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, photo.getTitle());
                        // The link is shared when present; when it is null or its text is empty,
                        // the image string is shared instead, and prefixing "" turns either value
                        // into text.
                        if (photo.getLink() == null || photo.getLink().toString().isEmpty()) {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + photo.getImageString());
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + photo.getLink());
                        }
                        // The chooser asks the user to pick a target app each time, with "Share
                        // via" as its title.
                        startActivity(Intent.createChooser(shareIntent, "Share via"));
                    }
                })
        );
    }

    /**
     * Each photo in the current list gets one page, and each page's view is its own key, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String albumTitle;
        private int stationColor;
        private PublishSubject<Photo> sharingButtonClickSubject;
        /**
         * Replaced as a whole by setPhotos and read by getCount and getPhoto, all three under the
         * adapter's lock.
         */
        private List<Photo> photos;

        public ImagePagerAdapter(List<Photo> photos, String albumTitle) {
            this.photos = photos;
            this.albumTitle = albumTitle;

            this.sharingButtonClickSubject = PublishSubject.create();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        String getAlbumTitle() {
            return this.albumTitle;
        }

        @Override
        public synchronized int getCount() {
            return this.photos.size();
        }

        synchronized Photo getPhoto(int position) {
            return this.photos.get(position);
        }

        public Observable<Photo> getSharingButtonClickObs() {
            return this.sharingButtonClickSubject;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The position must be within the current list.
            final Photo currentPhoto = getPhoto(position);

            LayoutInflater inflater = LayoutInflater.from(FacebookSdk.getApplicationContext());
            View photoDetailView = inflater.inflate(R.layout.photo_detail_view_pager_item_view, container, false);
            final ImageView photoImg = photoDetailView.findViewById(R.id.photo_detail_view_pager_item_img);
            final TextView albumTitleLbl = photoDetailView.findViewById(R.id.photo_detail_view_pager_item_album_title_lbl);
            final TextView titleLbl = photoDetailView.findViewById(R.id.photo_detail_view_pager_item_title_lbl);
            final TextView photoDescLbl = photoDetailView.findViewById(R.id.photo_detail_view_pager_item_desc_lbl);
            final TextView moreLbl = photoDetailView.findViewById(R.id.photo_detail_view_pager_item_desc_more_lbl);
            // Reads the colour set so far; before any station has arrived the field is 0, which is
            // fully transparent.
            moreLbl.setTextColor(stationColor);
            final TextView lessLbl = photoDetailView.findViewById(R.id.photo_detail_view_pager_item_desc_less_lbl);
            lessLbl.setTextColor(stationColor);

            ImageView shareBtn = photoDetailView.findViewById(R.id.share_btn);

            // Picasso holds targets weakly, so the page's image view holds this one until the
            // bitmap arrives.
            PhotoTarget photoTarget = new PhotoTarget(photoImg);
            photoImg.setTag(photoTarget);
            Picasso.get().load(String.valueOf(currentPhoto.getImage())).into(photoTarget);
            albumTitleLbl.setText(albumTitle);
            // Title and description must be non-null; an empty value hides its label.
            if (currentPhoto.getTitle().isEmpty()) {
                titleLbl.setVisibility(View.GONE);
            } else {
                titleLbl.setVisibility(View.VISIBLE);
                titleLbl.setText(currentPhoto.getTitle());
            }
            // With no description, the more and less labels are hidden as well and no layout
            // listener is added.
            if (currentPhoto.getDescription().isEmpty()) {
                photoDescLbl.setVisibility(View.GONE);
                moreLbl.setVisibility(View.GONE);
                lessLbl.setVisibility(View.GONE);
            } else {
                photoDescLbl.setVisibility(View.VISIBLE);
                photoDescLbl.setText(currentPhoto.getDescription());
                moreLbl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moreLbl.setVisibility(View.GONE);
                        lessLbl.setVisibility(View.VISIBLE);
                        // Integer.MAX_VALUE removes the line cap, so the whole description shows.
                        photoDescLbl.setMaxLines(Integer.MAX_VALUE);
                    }
                });
                lessLbl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moreLbl.setVisibility(View.VISIBLE);
                        lessLbl.setVisibility(View.GONE);
                        // Collapsing restores the three-line cap, which cut the description
                        // short, as "more" was shown.
                        photoDescLbl.setMaxLines(3);
                    }
                });
                // After the first layout pass, decides whether "more" is needed.
                showLblWhenDescEllipsized(photoDescLbl, moreLbl, lessLbl);
            }

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click sends this page's photo to the fragment's share subscription; a
                    // PublishSubject drops the click if nothing is subscribed.
                    sharingButtonClickSubject.onNext(currentPhoto);
                }
            });
            // The view is added at index 0 and returned as the page's key.
            container.addView(photoDetailView, 0);

            return photoDetailView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public synchronized void setPhotos(List<Photo> photos) {
            this.photos = photos;
            // Makes the pager read the new count.
            notifyDataSetChanged();
        }

        void setStationColor(int stationColor) {
            // Only pages built after this call use the new colour, because each page reads it in
            // instantiateItem.
            this.stationColor = stationColor;
        }
    }

    /**
     * Picasso callback that puts the loaded bitmap into one page's image view.
     */
    private class PhotoTarget implements Target {

        private ImageView imageView;

        public PhotoTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Landscape and square bitmaps get no padding; portrait bitmaps get 36 dp on each
            // side, converted to pixels for this display.
            if (w > h) {
                imageView.setPadding(0, 0, 0, 0);
                imageView.setImageBitmap(bitmap);
            } else if (w == h) {
                imageView.setPadding(0, 0, 0, 0);
                imageView.setImageBitmap(bitmap);
            } else {
                // portrait images get side padding
                int paddingSides = DisplayUnitConverter.convertDpToPixel(36f, FacebookSdk.getApplicationContext());
                imageView.setPadding(paddingSides, 0, paddingSides, 0);
                imageView.setImageBitmap(bitmap);
            }

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}

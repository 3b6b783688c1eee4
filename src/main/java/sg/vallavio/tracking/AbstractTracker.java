/*
 * Defines the base class for analytics trackers. A subclass gets a Context and a LoggerFactory,
 * and every tracking hook is abstract, so screen views, clicks, playback and alarm events are
 * reported only through the subclass's own code. The base keeps two pieces of shared state, the
 * application context taken from the given Context and the factory, and hands them to subclasses
 * through getContext and getRadioactiveLogger. Callers invoke the hooks directly with display
 * strings and identifiers. Nothing here orders, queues or checks those calls, so any pairing, such
 * as the start and stop of fixed-period tracking, has to be kept by the subclass.
 */
package sg.vallavio.tracking;

import android.content.Context;

import sg.vallavio.LoggerFactory;
import sg.vallavio.RadioactiveLogger;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * No hook has a default body, so a concrete tracker must implement every declared hook, even the
 * ones it leaves empty.
 */
public abstract class AbstractTracker {
    /**
     * Only ever assigned from getApplicationContext in the constructor, so the Context passed in,
     * such as an Activity, is not held by the tracker itself.
     */
    private Context          context;
    /**
     * Stored as given with no null check, so a null factory only fails later, when
     * getRadioactiveLogger is called.
     */
    private LoggerFactory    factory;

    public AbstractTracker(Context context, LoggerFactory factory) {
        // A null context throws here on getApplicationContext, before the factory field is
        // assigned.
        this.context = context.getApplicationContext();
        this.factory = factory;
    }

    /**
     * This will be cached application context. You should use context
     * only in cases where you definitely need application context.
     */
    protected Context getContext() {
        return context;
    }

    public RadioactiveLogger getRadioactiveLogger() {
        // Asks the factory on every call instead of caching a logger, so whether callers share one
        // logger depends entirely on what create returns.
        return factory.create();
    }

    /**
     * Ids, titles and sections arrive as raw strings, and the base does no validation, so empty or
     * null values reach the subclass unchanged.
     */
    public abstract void trackVideoPlaylistClick(String section, String videoPlaylistId);

    public abstract void trackVideoPlaylistItemClick(String videoId, String videoPlaylistId, String videoPlaylistName);

    /**
     * Has the same four-string shape as trackPlaylistDetailView and trackPhotoAlbumDetailView:
     * grandparent id, title, id, then publish date. The types cannot tell these hooks apart, so
     * callers must choose the hook by content kind.
     */
    public abstract void trackVideoPlaylistDetailView(String grandparentId, String playlistTitle,
                                                      String playlistId, String publishDate);

    public abstract void trackAutoPlay(String videoId,String videoPlaylistId);

    public abstract void trackVideoPlaybackStart(String videoTitle);

    public abstract void trackVideoPlaybackStop(String videoTitle);

    public abstract void trackVideoPlaybackPlay(String videoTitle);

    public abstract void trackVideoPlaybackComplete(String videoTitle);

    public abstract void trackDownloadPodcast(String podcastId);

    public abstract void trackPlaylistsLandingView();

    public abstract void trackPlaylistsView(String section, String playlistId);

    public abstract void trackPlaylistDetailView(String grandparentId, String playlistTitle, String playlistId, String publishDate);

    public abstract void trackEventsView(String section, String eventId);

    public abstract void trackEventsDetailView(String eventId, String name, String parentId, String parentName);

    public abstract void trackProgrammesView(String section, String programmesId);

    /**
     * The order here is priority, name, programmesId, id, while most hooks lead with a section or
     * identifier; since all four are strings, arguments swapped at a call site still compile.
     */
    public abstract void trackProgrammesDetailView(String priority, String name, String programmesId, String id);

    public abstract void trackPodcastPlayed(String podcastTitle);

    public abstract void trackAlarmSetStart();

    public abstract void trackAlarmSetStop();

    public abstract void trackPodcastDownloadComplete(String id);

    public abstract void trackProgrammesOpenScreen();

    public abstract void trackProgrammesMoreClick(String programmesId);

    public abstract void trackProgrammesLandingView();

    public abstract void trackProgrammesListView(String section);

    public abstract void trackProgrammesCalendarView(String section);

    public abstract void trackProgrammesViewType(String viewType, String section, String programmeId);

    public abstract void trackEventOpenScreen();

    public abstract void trackEventsLandingView();

    public abstract void trackDJsOpenScreen();

    public abstract void trackPodcastsOpenScreen();

    public abstract void trackFeedOpenScreen();

    public abstract void trackVideosOpenScreen();

    public abstract void trackContactUsOpenScreen();

    public abstract void trackDJsLandingView();

    public abstract void trackDJsView(String section, String eventId);

    public abstract void trackDJsDetailView(String djId, String fileId, String djName, String channel, String source);

    public abstract void trackFeedsLandingView();

    public abstract void trackFeedDetailView(String source, String channel, String feedId);

    public abstract void trackFeedClick(String feedId, String feedTitle);

    /**
     * position is a String here and in the home content hooks, while progress values elsewhere are
     * ints, so callers must format positions themselves.
     */
    public abstract void trackFeedItemClick(String feedId, String itemId, String itemName, String position);

    public abstract void trackVideosLandingView();

    public abstract void trackVideoAlbumView(String stationId, String stationName);

    /**
     * duration is the only numeric argument of this view hook, and the remaining values are
     * strings.
     */
    public abstract void trackVideoView(String grandparentId, String albumTitle, String videoTitle, String videoId, String publishDate, String videoUrl, int duration);

    public abstract void trackContactUsLandingView();

    public abstract void trackContactUsDetailView(String contactUsId, String priority);

    public abstract void trackContactUsButtonClick(String type);

    public abstract void trackPartnerContactListView();

    public abstract void trackPartnerContactDetailView(String id);

    public abstract void trackPartnerContactButtonClick(String clickName, String id);

    public abstract void trackPhotoView(String grandparentId, String albumTitle, String photoTitle, String photoId, String publishDate);

    public abstract void trackPhotoShared(String photoTitle);

    /**
     * photoIndex is passed as an int next to string identifiers.
     */
    public abstract void trackIndexOfPhotoView(String from, String section, int photoIndex);

    public abstract void trackNextPhotoView(String section, String photoId);

    public abstract void trackPreviousPhotoView(String section, String photoId);

    public abstract void trackEventClick(String section, String eventId);

    public abstract void trackEventSharing(String eventId, String placeId);

    public abstract void trackProgrammeClick(String section, String programmeId);

    public abstract void trackProgrammeSharing(String programmeId, String imageId);

    /**
     * fileId comes first here, but trackDjClick takes the same two ids as djId then fileId. Both
     * are plain strings, so a reversed call compiles without complaint.
     */
    public abstract void trackDjDetailSharing(String fileId, String djId);

    public abstract void trackDjClick(String djId, String fileId);

    public abstract void trackShareContent(String telegramBroadcastCode);

    public abstract void trackPhotoAlbumOpenScreen();

    public abstract void trackPhotoAlbumsLandingView();

    public abstract void trackPhotoAlbumView(String section, String albumId);

    public abstract void trackPhotoAlbumDetailView(String grandparentId, String albumTitle, String albumId, String publishDate);

    public abstract void trackLast10SongsLandingView();

    public abstract void trackLast10SongsOpenScreen();

    public abstract void trackLast10SongsView(String section, String spinId);

    public abstract void trackStreamPlayerView();

    public abstract void trackStationsListView();

    public abstract void trackStationSelected(String stationId, String stationName);

    public abstract void trackLoginScreenOpenScreen();

    public abstract void trackLoginScreenButtonClick(String buttonTitle);

    public abstract void trackLoginWithFacebook();

    public abstract void trackSideMenuPlayButtonClick(String currentState, String stationName);

    public abstract void trackSideMenuSelectedItem(String menuName);

    public abstract void trackPlayerButtonClick(String stationId, String stationName, String buttonName);

    public abstract void trackApplicationStart();

    public abstract void trackPlayerViewMinimize(String mediaFileId, String songId);

    public abstract void trackPlayerViewSubMenu();

    public abstract void trackPlayerViewSubMenuSelection(String menuItemName);

    public abstract void trackTabClick(String tabName);

    public abstract void trackMusicStopPause(String whatToPlay, String sectionName, String name);

    public abstract void trackMusicPlay(String whatToPlay, String sectionName);

    public abstract void trackMusicPlayProgress(String whatToPlay, String sectionName, String name);

    public abstract void trackMusicPlayerMenuItemClick(String whatToPlay, String sectionName, String menuItemName);

    public abstract void trackPlaylistItemStop(String itemTitle);

    public abstract void trackPlaylistItemStart(String grandparentId, String parentName, String contentName, String contentId);

    /**
     * percentage is an int with no range enforced by the base; a value such as 150 or -1 reaches
     * the subclass as is, as it does in trackStreamPlayerProgress.
     */
    public abstract void trackPlaylistItemProgress(String videoId, int percentage);

    public abstract void trackPlaylistItemComplete(String videoId);

    public abstract void trackPlaylistItemSelect(String grandparentId, String parentName, String contentName);

    public abstract void trackPlaylistItemPlay(String grandparentId, String parentName, String contentName, String contentId);

    public abstract void trackMiniPlayerExpanded(String screenType, String whatToPlay);

    public abstract void trackSetAlarmView(String stationId, String stationName);

    public abstract void trackSetStartAlarm(String alarmStartTime);

    public abstract void trackSetStopAlarm(String alarmStopTime);

    public abstract void trackStreamStartByAlarm();

    public abstract void trackStreamStopByAlarm();

    /**
     * Besides the category and period labels, this hook receives a RadioactiveServiceClient,
     * giving the subclass a client object to work with; trackPlaylistItemAtFixedPeriod gets one
     * the same way.
     */
    public abstract void trackStreamPlayerAtFixedPeriod(String category, String period, RadioactiveServiceClient serviceClient);

    public abstract void trackStreamPlayerProgress(String sectionName, String homeMenuOpen, int percentage);

    /**
     * Paired by name with stopTrackVideoAtFixedPeriod, which takes no arguments. The base holds no
     * per-video state, so any link between a start and its stop must be kept by the subclass.
     */
    public abstract void trackVideoAtFixedPeriod(String videoTitle);

    public abstract void trackFeedItemTapped(String itemTitle);

    public abstract void trackFeedItemExpanded(String itemTitle);

    public abstract void trackPlaybackPlay(String category, String id);

    public abstract void trackPlaybackStart(String category, String id);

    public abstract void trackPlaybackStop(String category, String id);

    public abstract void trackSplashAdClick();

    public abstract void trackSplashAdSkip();

    public abstract void trackHomeContentMoreClick(String position);

    public abstract void trackHomeContentClick(String title, String type, String position);

    public abstract void trackHomeLandingView(String title, String type);

    /**
     * Mixed units arrive together: durationSeconds and playedSeconds are ints, playedPercentage is
     * an int share of the video, and videoId and albumTitle are strings. Implementations decide how
     * these are combined.
     */
    public abstract void trackXPercentOfVideoPlayed(String albumTitle, String videoTitle, String videoUrl, String videoId, int durationSeconds, String publishDate, int playedSeconds, int playedPercentage);

    /**
     * Receives no title, so a subclass tracking more than one video at once cannot tell from this
     * call alone which one to stop.
     */
    public abstract void stopTrackVideoAtFixedPeriod();

    public abstract void trackPlaylistItemAtFixedPeriod(String title, RadioactiveServiceClient serviceClient);
}

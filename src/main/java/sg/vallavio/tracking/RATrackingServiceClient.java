/*
 * Turns tracking calls into Android Intents and hands each one to an IntentSink. The intents are
 * addressed to a service class that is registered at run time. Every public track method takes the
 * same path: it returns at once if no service class is registered, builds a new intent through
 * createIntentWithAction with a fixed "track.action." string, attaches its arguments as
 * "track.param." extras, and passes the intent to the sink. The service class sits in a static
 * field shared by every instance, so setServiceClass must be called before events are recorded;
 * calls made earlier are dropped, not queued. The second constructor accepts any IntentSink, so a
 * caller can capture the built intents instead of using the default sink.
 */
package sg.vallavio.tracking;

import android.content.Context;
import android.content.Intent;

import sg.vallavio.ErrorLogger;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Overrides the event hooks of AbstractTracker. Each hook maps its arguments onto intent extras
 * and does no other work. The context and the logger factory reach the superclass through super,
 * and the context comes back through getContext when intents are built.
 */
public class RATrackingServiceClient extends AbstractTracker {
    /**
     * Receives every intent this class builds. It is assigned only in the constructor, so all
     * track methods of one instance deliver to the same sink.
     */
    private IntentSink intentSink;

    /**
     * Wraps the same context in a ServiceIntentSink and delegates to the two-argument constructor,
     * so both constructors run the same super call.
     */
    public RATrackingServiceClient(Context context) {
        this(context, new ServiceIntentSink(context));
    }

    public RATrackingServiceClient(Context context, IntentSink intentSink) {
        // Passes a lambda instead of a ready ErrorLogger, so a logger tagged
        // "RATrackingServiceClient" is created only when the base class invokes the supplier, and
        // a new one is created on each invocation.
        super(context, () -> new ErrorLogger("RATrackingServiceClient"));
        // The sink is stored as given, with no null check; a null sink would only fail when the
        // first event passes the serviceClass guard.
        this.intentSink = intentSink;
    }

    /**
     * Builds the intent that every track method starts from. This method does not check
     * serviceClass itself, which is why each caller tests it for null first. Each call creates a
     * new Intent, so extras from one event never carry into the next.
     */
    private Intent createIntentWithAction(String action) {
        // The Intent(Context, Class) constructor builds an explicit intent whose component is
        // serviceClass, so delivery is bound to that class and not resolved from the action
        // string.
        Intent intent = new Intent(getContext(), serviceClass);
        // The action is what tells the receiver which event this is. Several extra keys, such as
        // CONTENT_ID and CONTENT_NAME, carry different kinds of value under different actions, so
        // a receiver has to branch on the action before reading extras.
        intent.setAction(action);

        return intent;
    }

    /**
     * Static, so one setServiceClass call configures every instance, including ones created before
     * the call, because each track method reads the field at the moment it runs. A null value
     * means tracking is off.
     */
    private static Class serviceClass = null;

    /**
     * Registers the tracking service class that the tracking intents are addressed to.
     * Until it is set, every tracking call is ignored.
     * @param serviceClass Implementation of track service.
     */
    public static void setServiceClass(Class serviceClass) {
        // Passing null turns tracking off again. Each later call returns at its guard, and nothing
        // recorded in between is replayed when a class is set later.
        RATrackingServiceClient.serviceClass = serviceClass;
    }

    /**
     * Sends only the action STOP_VIDEO_AT_FIXED_PERIOD, with no extras, so the receiver cannot
     * tell which video this call refers to.
     */
    @Override
    public void stopTrackVideoAtFixedPeriod() {
        // This guard appears in every track method. With no service class there is no component to
        // address, so the method returns before building anything, and the sink never sees the
        // call.
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.STOP_VIDEO_AT_FIXED_PERIOD");

        // Delivery is left to the sink. This class adds nothing after the hand-off and does not
        // inspect or reuse the intent.
        intentSink.handleIntent(intent);
    }

    /**
     * The alarm start and stop events below carry no extras; the alarm times travel separately
     * through trackSetStartAlarm and trackSetStopAlarm.
     */
    @Override
    public void trackAlarmSetStart() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.ALARM_SET_START");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackAlarmSetStop() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.ALARM_SET_STOP");

        intentSink.handleIntent(intent);
    }

    /**
     * Sends OPEN_APPLICATION with no extras. The event holds no timestamp or identifier from this
     * side.
     */
    @Override
    public void trackApplicationStart() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_APPLICATION");

        intentSink.handleIntent(intent);
    }

    /**
     * The id and name arguments go under the generic ID and NAME keys, the same keys that station,
     * programme and playback events use.
     */
    @Override
    public void trackAutoPlay(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.AUTO_PLAY");

        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);

        intentSink.handleIntent(intent);
    }

    /**
     * The single argument goes under CONTENT_NAME, the key that most one-argument methods in this
     * class use for their value.
     */
    @Override
    public void trackContactUsButtonClick(String contentName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.CLICK_CONTACT_US_BUTTON");

        intent.putExtra("track.param.CONTENT_NAME", contentName);

        intentSink.handleIntent(intent);
    }

    /**
     * Same ID and NAME pair as trackAutoPlay, told apart only by the VIEW_CONTACT_DETAIL action.
     */
    @Override
    public void trackContactUsDetailView(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_CONTACT_DETAIL");

        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackContactUsLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_CONTACT_LANDING");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackContactUsOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_CONTACT_US_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * Five values go out. The DJ's id and name use ID and NAME, the programme uses the CONTENT_
     * pair, and timeSlots is stored under PUBLISH_DATE, so that key holds a time-slot string for
     * this action.
     */
    @Override
    public void trackDJsDetailView(String djId, String djName,
                                   String programmeName, String programmeId, String timeSlots) {

        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_DJ_DETAIL");

        intent.putExtra("track.param.ID", djId);
        intent.putExtra("track.param.NAME", djName);
        // The parameters are declared programmeName then programmeId, but the keys decide
        // placement, so programmeId lands under CONTENT_ID and programmeName under CONTENT_NAME.
        intent.putExtra("track.param.CONTENT_ID", programmeId);
        intent.putExtra("track.param.CONTENT_NAME", programmeName);
        intent.putExtra("track.param.PUBLISH_DATE", timeSlots);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackDJsLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_DJS_LANDING");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackDJsOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_DJS_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * The id and name go under ID and NAME, the same layout as the other list-view events such as
     * trackEventsView and trackPhotoAlbumView.
     */
    @Override
    public void trackDJsView(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_DJS_LIST");

        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);

        intentSink.handleIntent(intent);
    }

    /**
     * Under this action, grandParentName is stored under CONTENT_ID and djName under CONTENT_NAME,
     * so CONTENT_ID carries a name here and not an identifier.
     */
    @Override
    public void trackDjClick(String grandParentName, String djName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.DJ_CLICK");

        intent.putExtra("track.param.CONTENT_ID", grandParentName);
        intent.putExtra("track.param.CONTENT_NAME", djName);

        intentSink.handleIntent(intent);
    }

    /**
     * Under this action, djName goes under CONTENT_ID and programmeName under CONTENT_NAME, which
     * is the same two-key layout as trackDjClick.
     */
    @Override
    public void trackDjDetailSharing(String djName, String programmeName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.DJ_DETAIL_SHARING");

        intent.putExtra("track.param.CONTENT_ID", djName);
        intent.putExtra("track.param.CONTENT_NAME", programmeName);

        intentSink.handleIntent(intent);
    }

    /**
     * Only the podcast name is sent. trackPodcastDownloadComplete below uses the same CONTENT_NAME
     * key for an id.
     */
    @Override
    public void trackDownloadPodcast(String podcastName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.DOWNLOAD_PODCAST");

        intent.putExtra("track.param.CONTENT_NAME", podcastName);

        intentSink.handleIntent(intent);
    }

    /**
     * The id goes under CONTENT_ID and the name under CONTENT_NAME, with the parameters in the
     * same order as the keys.
     */
    @Override
    public void trackEventClick(String eventId, String eventName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.EVENT_CLICK");

        intent.putExtra("track.param.CONTENT_ID", eventId);
        intent.putExtra("track.param.CONTENT_NAME", eventName);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackEventOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_EVENT_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * eventName is stored under CONTENT_ID and stationName under CONTENT_NAME, the same pattern as
     * trackProgrammeSharing.
     */
    @Override
    public void trackEventSharing(String eventName, String stationName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.EVENT_SHARING");

        intent.putExtra("track.param.CONTENT_ID", eventName);
        intent.putExtra("track.param.CONTENT_NAME", stationName);

        intentSink.handleIntent(intent);
    }

    /**
     * Four strings go out under VIEW_EVENT_DETAIL. The parameter order differs from the key order,
     * but each value is bound to its key by name.
     */
    @Override
    public void trackEventsDetailView(String stationName, String eventName, String eventId, String publishDate) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_EVENT_DETAIL");

        // stationName fills CONTENT_GRANDPARENT_ID for this action, while the photo and playlist
        // events put a grandparentId argument in that slot.
        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", stationName);
        intent.putExtra("track.param.CONTENT_ID", eventId);
        intent.putExtra("track.param.CONTENT_NAME", eventName);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackEventsLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_EVENTS_LANDING");

        intentSink.handleIntent(intent);
    }

    /**
     * Mirrors trackDJsView with the VIEW_EVENTS_LIST action; only the action tells the two apart.
     */
    @Override
    public void trackEventsView(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_EVENTS_LIST");

        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);

        intentSink.handleIntent(intent);
    }

    /**
     * feedId goes under CONTENT_ID and feedTitle under CONTENT_NAME.
     */
    @Override
    public void trackFeedClick(String feedId, String feedTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.FEED_CLICK");

        intent.putExtra("track.param.CONTENT_ID", feedId);
        intent.putExtra("track.param.CONTENT_NAME", feedTitle);

        intentSink.handleIntent(intent);
    }

    /**
     * The action sent is VIEW_NEWS_LIST, not a feed-named action, so receivers handling the feed
     * detail view must listen for that string.
     */
    @Override
    public void trackFeedDetailView(String contentParentName, String articleName, String date) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_NEWS_LIST");

        // contentParentName is stored under CONTENT_NAME and articleName under CONTENT_ID, while
        // date goes under PUBLISH_DATE.
        intent.putExtra("track.param.CONTENT_NAME", contentParentName);
        intent.putExtra("track.param.CONTENT_ID", articleName);
        intent.putExtra("track.param.PUBLISH_DATE", date);

        intentSink.handleIntent(intent);
    }

    /**
     * Four strings under VIEW_NEWS_ITEM_DETAIL: feedTitle becomes the parent name, name the
     * content name, articleName the content id, and date the publish date.
     */
    @Override
    public void trackFeedItemClick(String feedTitle, String name, String articleName, String date) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_NEWS_ITEM_DETAIL");

        intent.putExtra("track.param.CONTENT_PARENT_NAME", feedTitle);
        intent.putExtra("track.param.CONTENT_NAME", name);
        intent.putExtra("track.param.CONTENT_ID", articleName);
        intent.putExtra("track.param.PUBLISH_DATE", date);

        intentSink.handleIntent(intent);
    }

    /**
     * The expand and select events below each send only the article name under CONTENT_NAME; their
     * actions are EXPAND_FEED_ITEM and SELECT_FEED_ITEM.
     */
    @Override
    public void trackFeedItemExpanded(String articleName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.EXPAND_FEED_ITEM");

        intent.putExtra("track.param.CONTENT_NAME", articleName);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedItemTapped(String articleName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SELECT_FEED_ITEM");

        intent.putExtra("track.param.CONTENT_NAME", articleName);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_FEED_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * Sends VIEW_NEWS_LANDING, the news-named action that the feed landing view uses.
     */
    @Override
    public void trackFeedsLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_NEWS_LANDING");

        intentSink.handleIntent(intent);
    }

    /**
     * All three values are strings, including position. For example, title "Top", type "video" and
     * position "2" arrive as CONTENT_PARENT_NAME "Top", CONTENT_ID "video" and CONTENT_NAME "2".
     */
    @Override
    public void trackHomeContentClick(String title, String type, String position) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.HOME_CONTENT_CLICK");

        intent.putExtra("track.param.CONTENT_PARENT_NAME", title);
        intent.putExtra("track.param.CONTENT_ID", type);
        intent.putExtra("track.param.CONTENT_NAME", position);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackHomeContentMoreClick(String homeOptionsParentName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.HOME_CONTENT_MORE_CLICK");

        // The extra key is a parameter name built like the action name, so the value is read under
        // "track.param.HOME_CONTENT_MORE_CLICK".
        intent.putExtra("track.param.HOME_CONTENT_MORE_CLICK", homeOptionsParentName);

        intentSink.handleIntent(intent);
    }

    /**
     * name is stored under ID and property under NAME, so for this action ID holds a name string.
     */
    @Override
    public void trackHomeLandingView(String name, String property) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_HOME_LANDING");

        intent.putExtra("track.param.ID", name);
        intent.putExtra("track.param.NAME", property);

        intentSink.handleIntent(intent);
    }

    /**
     * The only method that sends an int index. For example, ("Summer", "beach", 3) yields
     * CONTENT_PARENT_NAME "Summer", CONTENT_NAME "beach" and an int extra ITEM_INDEX of 3.
     */
    @Override
    public void trackIndexOfPhotoView(String collectionName, String photoName, int photoIndex) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_INDEX_OF_PHOTO");

        intent.putExtra("track.param.CONTENT_PARENT_NAME", collectionName);
        intent.putExtra("track.param.CONTENT_NAME", photoName);
        // putExtra with an int stores an int extra, so the receiver must read ITEM_INDEX with
        // getIntExtra; getStringExtra would not return "3".
        intent.putExtra("track.param.ITEM_INDEX", photoIndex);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLast10SongsLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_LAST_10_SONGS_LANDING");

        intentSink.handleIntent(intent);
    }

    /**
     * The action here is spelled OPEN_LAST10SONGS_SCREEN, without underscores around the 10,
     * unlike the two VIEW_LAST_10_SONGS actions around it.
     */
    @Override
    public void trackLast10SongsOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_LAST10SONGS_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * title goes under ID and artistName under NAME.
     */
    @Override
    public void trackLast10SongsView(String title, String artistName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_LAST_10_SONGS");

        intent.putExtra("track.param.ID", title);
        intent.putExtra("track.param.NAME", artistName);

        intentSink.handleIntent(intent);
    }

    /**
     * Uses BUTTON_NAME, a key shared with the player, partner contact and music menu events.
     */
    @Override
    public void trackLoginScreenButtonClick(String buttonName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.CLICK_LOGIN_BUTTON");

        intent.putExtra("track.param.BUTTON_NAME", buttonName);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLoginScreenOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_LOGIN_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * Sends FACEBOOK_LOGIN with no extras; the result of the login is not part of the event.
     */
    @Override
    public void trackLoginWithFacebook() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.FACEBOOK_LOGIN");

        intentSink.handleIntent(intent);
    }

    /**
     * stationName goes under ID and name under NAME, the same layout as
     * trackStreamPlayerAtFixedPeriod.
     */
    @Override
    public void trackMiniPlayerExpanded(String stationName, String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.EXPAND_MINI_PLAYER");

        intent.putExtra("track.param.ID", stationName);
        intent.putExtra("track.param.NAME", name);

        intentSink.handleIntent(intent);
    }

    /**
     * playerName is stored under CONTENT_ID and playerContent under CONTENT_NAME.
     */
    @Override
    public void trackMusicPlay(String playerName, String playerContent) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.MUSIC_PLAY");

        intent.putExtra("track.param.CONTENT_ID", playerName);
        intent.putExtra("track.param.CONTENT_NAME", playerContent);

        intentSink.handleIntent(intent);
    }

    /**
     * progress is a string, so MUSIC_PROGRESS_SECONDS arrives as a string extra despite the unit
     * in its key. fileId and tracksPlayed fill the CONTENT_ pair.
     */
    @Override
    public void trackMusicPlayProgress(String progress, String fileId, String tracksPlayed) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.MUSIC_PLAY_PROGRESS");

        intent.putExtra("track.param.MUSIC_PROGRESS_SECONDS", progress);
        intent.putExtra("track.param.CONTENT_ID", fileId);
        intent.putExtra("track.param.CONTENT_NAME", tracksPlayed);

        intentSink.handleIntent(intent);
    }

    /**
     * The put order differs from the parameter order, but each key gets its own argument:
     * buttonName goes under BUTTON_NAME, fileId under CONTENT_ID and songName under CONTENT_NAME.
     */
    @Override
    public void trackMusicPlayerMenuItemClick(String fileId, String songName, String buttonName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.MUSIC_PLAYER_MENU_ITEM_CLICK");

        intent.putExtra("track.param.BUTTON_NAME", buttonName);
        intent.putExtra("track.param.CONTENT_ID", fileId);
        intent.putExtra("track.param.CONTENT_NAME", songName);

        intentSink.handleIntent(intent);
    }

    /**
     * Same three keys and types as trackMusicPlayProgress; only the MUSIC_STOP_PAUSE action
     * separates a stop or pause from a progress report.
     */
    @Override
    public void trackMusicStopPause(String progress, String fileId, String tracksPlayed) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.MUSIC_STOP_PAUSE");

        intent.putExtra("track.param.MUSIC_PROGRESS_SECONDS", progress);
        intent.putExtra("track.param.CONTENT_ID", fileId);
        intent.putExtra("track.param.CONTENT_NAME", tracksPlayed);

        intentSink.handleIntent(intent);
    }

    /**
     * Next and previous photo views use the same two keys, so only the action says which way the
     * user moved.
     */
    @Override
    public void trackNextPhotoView(String albumName, String photoName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_NEXT_PHOTO");

        intent.putExtra("track.param.CONTENT_PARENT_NAME", albumName);
        intent.putExtra("track.param.CONTENT_NAME", photoName);

        intentSink.handleIntent(intent);
    }

    /**
     * contactName is placed first, under CONTENT_NAME, and buttonName under BUTTON_NAME. Swapping
     * the two put lines would change nothing, because the keys differ.
     */
    @Override
    public void trackPartnerContactButtonClick(String buttonName, String contactName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PARTNER_CONTACT_BUTTON_CLICK");

        intent.putExtra("track.param.CONTENT_NAME", contactName);
        intent.putExtra("track.param.BUTTON_NAME", buttonName);

        intentSink.handleIntent(intent);
    }

    /**
     * The selected contact's name is sent under CONTENT_NAME with the PARTNER_CONTACT_SELECTED
     * action.
     */
    @Override
    public void trackPartnerContactDetailView(String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PARTNER_CONTACT_SELECTED");

        intent.putExtra("track.param.CONTENT_NAME", name);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPartnerContactListView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PARTNER_CONTACT_LIST");

        intentSink.handleIntent(intent);
    }

    /**
     * Uses VIEW_PHOTOS_LIST as its action, the same key layout as trackPlaylistDetailView and
     * trackVideoPlaylistDetailView but a different action.
     */
    @Override
    public void trackPhotoAlbumDetailView(String grandparentId, String albumTitle, String albumId, String publishDate) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PHOTOS_LIST");

        // The four strings fill CONTENT_GRANDPARENT_ID, CONTENT_NAME, CONTENT_ID and PUBLISH_DATE
        // in that order, and publishDate ends up under PUBLISH_DATE.
        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_NAME", albumTitle);
        intent.putExtra("track.param.CONTENT_ID", albumId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPhotoAlbumOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_PHOTO_ALBUM_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * id and name go under ID and NAME for the photo album list.
     */
    @Override
    public void trackPhotoAlbumView(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PHOTO_ALBUMS_LIST");

        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPhotoAlbumsLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PHOTO_ALBUMS_LANDING");

        intentSink.handleIntent(intent);
    }

    /**
     * PHOTO_TITLE is a key used by no other method in this class, so receivers read it only for
     * PHOTO_SHARED.
     */
    @Override
    public void trackPhotoShared(String photoTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PHOTO_SHARED");

        intent.putExtra("track.param.PHOTO_TITLE", photoTitle);

        intentSink.handleIntent(intent);
    }

    /**
     * Fills five keys, one more than the album detail view, because the album title becomes the
     * parent name and the photo title the content name.
     */
    @Override
    public void trackPhotoView(String grandparentId, String albumTitle, String photoTitle, String photoId, String publishDate) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PHOTO");

        // Five strings map one-to-one onto the grandparent, parent, name, ID and publish-date
        // keys. photoId is sent under CONTENT_ID.
        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_PARENT_NAME", albumTitle);
        intent.putExtra("track.param.CONTENT_NAME", photoTitle);
        intent.putExtra("track.param.CONTENT_ID", photoId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);

        intentSink.handleIntent(intent);
    }

    /**
     * The play, start and stop playback events below all put mediaTitle under ID and mediaArtist
     * under NAME; only the action differs.
     */
    @Override
    public void trackPlaybackPlay(String mediaTitle, String mediaArtist) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAYBACK_PLAY");

        intent.putExtra("track.param.ID", mediaTitle);
        intent.putExtra("track.param.NAME", mediaArtist);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaybackStart(String mediaTitle, String mediaArtist) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAYBACK_START");

        intent.putExtra("track.param.ID", mediaTitle);
        intent.putExtra("track.param.NAME", mediaArtist);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaybackStop(String mediaTitle, String mediaArtist) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAYBACK_STOP");

        intent.putExtra("track.param.ID", mediaTitle);
        intent.putExtra("track.param.NAME", mediaArtist);

        intentSink.handleIntent(intent);
    }

    /**
     * Three strings: the station under ID and NAME, plus the button under BUTTON_NAME.
     */
    @Override
    public void trackPlayerButtonClick(String stationId, String stationName, String buttonName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.CLICK_PLAYER_BUTTON");

        intent.putExtra("track.param.ID", stationId);
        intent.putExtra("track.param.NAME", stationName);
        intent.putExtra("track.param.BUTTON_NAME", buttonName);

        intentSink.handleIntent(intent);
    }

    /**
     * playerTitle goes under ID and playerArtist under NAME.
     */
    @Override
    public void trackPlayerViewMinimize(String playerTitle, String playerArtist) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAYER_VIEW_MINIMIZE");

        intent.putExtra("track.param.ID", playerTitle);
        intent.putExtra("track.param.NAME", playerArtist);

        intentSink.handleIntent(intent);
    }

    /**
     * Opening the sub menu carries no data; the chosen entry is reported separately by
     * trackPlayerViewSubMenuSelection.
     */
    @Override
    public void trackPlayerViewSubMenu() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAYER_VIEW_SUB_MENU");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlayerViewSubMenuSelection(String playerViewKey) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAYER_VIEW_SUB_MENU_SELECT");

        // The extra key is the action string itself, not a "track.param." key, so a receiver must
        // read playerViewKey under "track.action.PLAYER_VIEW_SUB_MENU_SELECT".
        intent.putExtra("track.action.PLAYER_VIEW_SUB_MENU_SELECT", playerViewKey);

        intentSink.handleIntent(intent);
    }

    /**
     * Playlist details are sent under VIEW_PODCAST_DETAIL with the grandparent, name, id and
     * publish date keys.
     */
    @Override
    public void trackPlaylistDetailView(String grandparentId, String playlistTitle, String playlistId, String publishDate) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PODCAST_DETAIL");

        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_NAME", playlistTitle);
        intent.putExtra("track.param.CONTENT_ID", playlistId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);

        intentSink.handleIntent(intent);
    }

    /**
     * Only fileId is added to the intent, under CONTENT_NAME; the serviceClient argument is not
     * placed in it.
     */
    @Override
    public void trackPlaylistItemAtFixedPeriod(String fileId, RadioactiveServiceClient serviceClient) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.START_PODCAST_EPISODE_AT_FIXED_PERIOD");

        intent.putExtra("track.param.CONTENT_NAME", fileId);

        intentSink.handleIntent(intent);
    }

    /**
     * audioId is sent under CONTENT_NAME with COMPLETED_PODCASTS_PLAYBACK.
     */
    @Override
    public void trackPlaylistItemComplete(String audioId) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.COMPLETED_PODCASTS_PLAYBACK");

        intent.putExtra("track.param.CONTENT_NAME", audioId);

        intentSink.handleIntent(intent);
    }

    /**
     * Play and start of a playlist item send the same four keys; PLAY_PODCAST_EPISODE and
     * START_PODCAST_EPISODE tell them apart.
     */
    @Override
    public void trackPlaylistItemPlay(String grandparentId, String parentName, String contentName, String contentId) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAY_PODCAST_EPISODE");

        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);

        intentSink.handleIntent(intent);
    }

    /**
     * Mixed types: progress is a string under CONTENT_NAME and pos is an int under TRACKING_COUNT.
     * For example, ("25", 2) yields CONTENT_NAME "25" and int TRACKING_COUNT 2.
     */
    @Override
    public void trackPlaylistItemProgress(String progress, int pos) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PODCAST_EPISODE_PROGRESS");

        intent.putExtra("track.param.CONTENT_NAME", progress);
        intent.putExtra("track.param.TRACKING_COUNT", pos);

        intentSink.handleIntent(intent);
    }

    /**
     * Selection sends three of the four keys that play and start send, and leaves out CONTENT_ID.
     */
    @Override
    public void trackPlaylistItemSelect(String grandparentId, String parentName, String contentName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SELECT_PODCAST_EPISODE");

        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemStart(String grandparentId, String parentName, String contentName, String contentId) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.START_PODCAST_EPISODE");

        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);

        intentSink.handleIntent(intent);
    }

    /**
     * Stopping an item sends only itemTitle under CONTENT_NAME, not the grandparent or parent
     * values that the start event carries.
     */
    @Override
    public void trackPlaylistItemStop(String itemTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.STOP_PODCAST_EPISODE");

        intent.putExtra("track.param.CONTENT_NAME", itemTitle);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistsLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PODCASTS_LANDING");

        intentSink.handleIntent(intent);
    }

    /**
     * recordTitle goes under ID and recordArtist under NAME with VIEW_PODCASTS_LIST.
     */
    @Override
    public void trackPlaylistsView(String recordTitle, String recordArtist) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PODCASTS_LIST");

        intent.putExtra("track.param.ID", recordTitle);
        intent.putExtra("track.param.NAME", recordArtist);

        intentSink.handleIntent(intent);
    }

    /**
     * The podcast id is stored under CONTENT_NAME, the key that trackDownloadPodcast fills with a
     * name.
     */
    @Override
    public void trackPodcastDownloadComplete(String podcastId) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PODCAST_DOWNLOAD_COMPLETE");

        intent.putExtra("track.param.CONTENT_NAME", podcastId);

        intentSink.handleIntent(intent);
    }

    /**
     * podcastTitle goes under CONTENT_NAME with PLAY_PODCAST, separate from the episode-level
     * PLAY_PODCAST_EPISODE.
     */
    @Override
    public void trackPodcastPlayed(String podcastTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAY_PODCAST");

        intent.putExtra("track.param.CONTENT_NAME", podcastTitle);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPodcastsOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_PODCASTS_SCREEN");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPreviousPhotoView(String albumTitle, String photoTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PREVIOUS_PHOTO");

        intent.putExtra("track.param.CONTENT_PARENT_NAME", albumTitle);
        intent.putExtra("track.param.CONTENT_NAME", photoTitle);

        intentSink.handleIntent(intent);
    }

    /**
     * programmeId goes under CONTENT_ID and programmeName under CONTENT_NAME.
     */
    @Override
    public void trackProgrammeClick(String programmeId, String programmeName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PROGRAMME_CLICK");

        intent.putExtra("track.param.CONTENT_ID", programmeId);
        intent.putExtra("track.param.CONTENT_NAME", programmeName);

        intentSink.handleIntent(intent);
    }

    /**
     * programmeName is stored under CONTENT_ID and stationName under CONTENT_NAME, as in
     * trackEventSharing.
     */
    @Override
    public void trackProgrammeSharing(String programmeName, String stationName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PROGRAMME_SHARING");

        intent.putExtra("track.param.CONTENT_ID", programmeName);
        intent.putExtra("track.param.CONTENT_NAME", stationName);

        intentSink.handleIntent(intent);
    }

    /**
     * The calendar and list views both send VIEW_TYPE with the given type; their actions differ
     * only in the CALENDAR_VIEW and LIST_VIEW suffix.
     */
    @Override
    public void trackProgrammesCalendarView(String type) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_CALENDAR_VIEW");

        intent.putExtra("track.param.VIEW_TYPE", type);

        intentSink.handleIntent(intent);
    }

    /**
     * programmeId and programmeName use ID and NAME. The two parent values use the CONTENT_ pair:
     * grandParentId goes under CONTENT_NAME and parentId under CONTENT_ID.
     */
    @Override
    public void trackProgrammesDetailView(String programmeId, String programmeName, String grandParentId, String parentId) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_DETAILS");

        intent.putExtra("track.param.ID", programmeId);
        intent.putExtra("track.param.NAME", programmeName);
        intent.putExtra("track.param.CONTENT_NAME", grandParentId);
        intent.putExtra("track.param.CONTENT_ID", parentId);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_LANDING");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesListView(String type) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_LIST_VIEW");

        intent.putExtra("track.param.VIEW_TYPE", type);

        intentSink.handleIntent(intent);
    }

    /**
     * The station argument is sent under SECTION_NAME, a key no other method here uses.
     */
    @Override
    public void trackProgrammesMoreClick(String station) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PROGRAMMES_MORE_CLICK");

        intent.putExtra("track.param.SECTION_NAME", station);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_PROGRAMMES_SCREEN");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesView(String programmeId, String programmeName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_LIST");

        intent.putExtra("track.param.ID", programmeId);
        intent.putExtra("track.param.NAME", programmeName);

        intentSink.handleIntent(intent);
    }

    /**
     * Combines the ID and NAME pair with VIEW_TYPE, so one intent carries both the programme and
     * the chosen view type.
     */
    @Override
    public void trackProgrammesViewType(String programmeId, String programmeName, String type) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PROGRAMMES_VIEW_TYPE");

        intent.putExtra("track.param.ID", programmeId);
        intent.putExtra("track.param.NAME", programmeName);
        intent.putExtra("track.param.VIEW_TYPE", type);

        intentSink.handleIntent(intent);
    }

    /**
     * VIEW_SET_ALARM carries the station in the ID and NAME keys, while alarm times use their own
     * keys below.
     */
    @Override
    public void trackSetAlarmView(String stationId, String stationName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_SET_ALARM");

        // stationId goes under ID and stationName under NAME.
        intent.putExtra("track.param.ID", stationId);
        intent.putExtra("track.param.NAME", stationName);

        intentSink.handleIntent(intent);
    }

    /**
     * The start and stop alarm methods use separate keys, ALARM_START_TIME and ALARM_STOP_TIME, so
     * each receiver reads a different key.
     */
    @Override
    public void trackSetStartAlarm(String timeSlot) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SET_ALARM_START_STREAM");

        intent.putExtra("track.param.ALARM_START_TIME", timeSlot);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackSetStopAlarm(String timeSlot) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SET_ALARM_STOP_STREAM");

        intent.putExtra("track.param.ALARM_STOP_TIME", timeSlot);

        intentSink.handleIntent(intent);
    }

    /**
     * currentStation is sent under CONTENT_NAME with SHARE_CONTENT.
     */
    @Override
    public void trackShareContent(String currentStation) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SHARE_CONTENT");

        intent.putExtra("track.param.CONTENT_NAME", currentStation);

        intentSink.handleIntent(intent);
    }

    /**
     * NAME is put before ID, unlike most methods, but an intent's extras are keyed and unordered,
     * so the receiver sees the same content either way.
     */
    @Override
    public void trackSideMenuPlayButtonClick(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SIDE_MENU_PLAYER_BUTTON");

        intent.putExtra("track.param.NAME", name);
        intent.putExtra("track.param.ID", id);

        intentSink.handleIntent(intent);
    }

    /**
     * itemTitle goes under CONTENT_NAME with SELECT_SIDE_MENU_ITEM.
     */
    @Override
    public void trackSideMenuSelectedItem(String itemTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SELECT_SIDE_MENU_ITEM");

        intent.putExtra("track.param.CONTENT_NAME", itemTitle);

        intentSink.handleIntent(intent);
    }

    /**
     * The splash ad click and skip events carry no extras, so no ad identifier is sent.
     */
    @Override
    public void trackSplashAdClick() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SPLASH_AD_CLICK");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackSplashAdSkip() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SPLASH_AD_SKIP");

        intentSink.handleIntent(intent);
    }

    /**
     * Station selection uses the same ID and NAME layout as trackSetAlarmView, under
     * SELECT_STATION.
     */
    @Override
    public void trackStationSelected(String stationId, String stationName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.SELECT_STATION");

        intent.putExtra("track.param.ID", stationId);
        // stationName is sent under NAME.
        intent.putExtra("track.param.NAME", stationName);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStationsListView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_STATIONS_LIST");

        intentSink.handleIntent(intent);
    }

    /**
     * Only the two station strings go into the intent, under ID and NAME; serviceClient is not
     * added as an extra.
     */
    @Override
    public void trackStreamPlayerAtFixedPeriod(String stationName, String subStationName, RadioactiveServiceClient serviceClient) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.STREAM_AT_FIXED_PERIOD");

        intent.putExtra("track.param.ID", stationName);
        intent.putExtra("track.param.NAME", subStationName);

        intentSink.handleIntent(intent);
    }

    /**
     * For example, ("Radio One", "Morning", 4) yields ID "Radio One", NAME "Morning" and an int
     * TRACKING_COUNT of 4, so TRACKING_COUNT is read as an int here and in
     * trackPlaylistItemProgress.
     */
    @Override
    public void trackStreamPlayerProgress(String stationName, String subStationName, int count) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.STREAM_PLAYER_PROGRESS");

        intent.putExtra("track.param.ID", stationName);
        intent.putExtra("track.param.NAME", subStationName);
        intent.putExtra("track.param.TRACKING_COUNT", count);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStreamPlayerView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_STREAM_PLAYER");

        intentSink.handleIntent(intent);
    }

    /**
     * Alarm-driven start and stop of the stream send only their actions, STREAM_STARTED_BY_ALARM
     * and STREAM_STOPPED_BY_ALARM.
     */
    @Override
    public void trackStreamStartByAlarm() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.STREAM_STARTED_BY_ALARM");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStreamStopByAlarm() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.STREAM_STOPPED_BY_ALARM");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackTabClick(String tabClick) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.TAB_CLICK");

        // The tab label goes under the TAB_CLICK parameter key.
        intent.putExtra("track.param.TAB_CLICK", tabClick);

        intentSink.handleIntent(intent);
    }

    /**
     * stationId and stationName fill ID and NAME under VIEW_VIDEO_ALBUMS_LIST.
     */
    @Override
    public void trackVideoAlbumView(String stationId, String stationName) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_VIDEO_ALBUMS_LIST");

        intent.putExtra("track.param.ID", stationId);
        intent.putExtra("track.param.NAME", stationName);

        intentSink.handleIntent(intent);
    }

    /**
     * The title goes under CONTENT_NAME with START_VIDEO_AT_FIXED_PERIOD; the matching stop at the
     * top of the class sends no title.
     */
    @Override
    public void trackVideoAtFixedPeriod(String videoTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.START_VIDEO_AT_FIXED_PERIOD");

        intent.putExtra("track.param.CONTENT_NAME", videoTitle);

        intentSink.handleIntent(intent);
    }

    /**
     * Complete, play, start and stop of a video each send only a title under CONTENT_NAME; only
     * their actions differ.
     */
    @Override
    public void trackVideoPlaybackComplete(String videoTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.COMPLETED_VIDEO_PLAYBACK");

        intent.putExtra("track.param.CONTENT_NAME", videoTitle);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoPlaybackPlay(String videoTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.PLAY_VIDEO");

        intent.putExtra("track.param.CONTENT_NAME", videoTitle);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoPlaybackStart(String mediaTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.START_VIDEO");

        intent.putExtra("track.param.CONTENT_NAME", mediaTitle);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoPlaybackStop(String mediaTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.STOP_VIDEO");

        intent.putExtra("track.param.CONTENT_NAME", mediaTitle);

        intentSink.handleIntent(intent);
    }

    /**
     * section goes under CONTENT_ID and videoPlaylistId under CONTENT_NAME.
     */
    @Override
    public void trackVideoPlaylistClick(String section, String videoPlaylistId) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIDEO_PLAYLIST_CLICK");

        intent.putExtra("track.param.CONTENT_ID", section);
        intent.putExtra("track.param.CONTENT_NAME", videoPlaylistId);

        intentSink.handleIntent(intent);
    }

    /**
     * Sent under VIEW_VIDEOS_LIST with the same four keys as the album and podcast detail views.
     */
    @Override
    public void trackVideoPlaylistDetailView(String grandparentId, String playlistTitle, String playlistId, String publishDate) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_VIDEOS_LIST");

        // playlistId goes under CONTENT_ID and publishDate under PUBLISH_DATE.
        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_NAME", playlistTitle);
        intent.putExtra("track.param.CONTENT_ID", playlistId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);

        intentSink.handleIntent(intent);
    }

    /**
     * videoId fills CONTENT_ID, so under this action the playlist values occupy the name keys.
     */
    @Override
    public void trackVideoPlaylistItemClick(String videoId, String playlistId, String playlistTitle) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIDEO_PLAYLIST_ITEM_CLICK");

        // playlistId is sent under CONTENT_NAME and playlistTitle under CONTENT_PARENT_NAME.
        intent.putExtra("track.param.CONTENT_ID", videoId);
        intent.putExtra("track.param.CONTENT_NAME", playlistId);
        intent.putExtra("track.param.CONTENT_PARENT_NAME", playlistTitle);

        intentSink.handleIntent(intent);
    }

    /**
     * Adds CONTENT_URL and ITEM_DURATION to the five keys that trackPhotoView uses, under
     * VIEW_VIDEO.
     */
    @Override
    public void trackVideoView(String grandparentId, String albumTitle, String videoTitle, String videoId, String publishDate, String videoUrl, int duration) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_VIDEO");

        // Seven extras are sent. The last one, duration, is an int stored under ITEM_DURATION, and
        // the rest are strings.
        intent.putExtra("track.param.CONTENT_GRANDPARENT_ID", grandparentId);
        intent.putExtra("track.param.CONTENT_PARENT_NAME", albumTitle);
        intent.putExtra("track.param.CONTENT_NAME", videoTitle);
        intent.putExtra("track.param.CONTENT_ID", videoId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intent.putExtra("track.param.CONTENT_URL", videoUrl);
        intent.putExtra("track.param.ITEM_DURATION", duration);

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideosLandingView() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIEW_VIDEOS_LANDING");

        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideosOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_VIDEOS_SCREEN");

        intentSink.handleIntent(intent);
    }

    /**
     * Nothing is derived here: the percentage is passed in by the caller, not computed from the
     * durations. With durationSeconds 200, playedSeconds 50 and playedPercentage 25, those three
     * numbers arrive unchanged.
     */
    @Override
    public void trackXPercentOfVideoPlayed(String albumTitle,
                                           String videoTitle,
                                           String videoUrl,
                                           String videoId, int durationSeconds, String publishDate, int playedSeconds, int playedPercentage) {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.VIDEO_VIEWED_PERCENTAGE");

        // Eight values map to eight distinct keys. durationSeconds, playedSeconds and playedPercentage are ints, so
        // they go in as int extras. A receiver reading them as strings would get null, not the
        // number.
        intent.putExtra("track.param.CONTENT_PARENT_NAME", albumTitle);
        intent.putExtra("track.param.CONTENT_NAME", videoTitle);
        intent.putExtra("track.param.CONTENT_URL", videoUrl);
        intent.putExtra("track.param.CONTENT_ID", videoId);
        intent.putExtra("track.param.ITEM_DURATION", durationSeconds);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intent.putExtra("track.param.VIDEO_PLAYED_SECS", playedSeconds);
        intent.putExtra("track.param.VIDEO_PLAYED_PERCENTAGE", playedPercentage);

        // This is the last event hand-off. Like every method above, it builds one intent per call
        // and passes it to the same sink.
        intentSink.handleIntent(intent);
    }
}

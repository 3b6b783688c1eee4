package sg.vallavio.tracking;

import android.content.Intent;
import android.os.Bundle;

import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Turns tracking intents into calls on one tracker. Each action string maps to one private method,
 * which reads the extras it needs by their "track.param." keys and passes them on.
 */
public class TrackingIntentHandler implements IntentSink {
	
	
	/**
	 * Must not be null. Every dispatch uses it, and so does the catch block, so a null here would
	 * make the error handler throw as well.
	 */
	private AbstractTracker tracker;
	
	/**
	 * Constants correspondent to different actions
	 * that will be tracked in the system.
	 */
	
	private static final String ACTION_OPEN_APPLICATION = "track.action.OPEN_APPLICATION";
	private static final String ACTION_VIEW_LOGIN_SCREEN = "track.action.VIEW_LOGIN_SCREEN";
	private static final String ACTION_CLICK_LOGIN_BUTTON = "track.action.CLICK_LOGIN_BUTTON";
	
	private static final String ACTION_FACEBOOK_LOGIN = "track.action.FACEBOOK_LOGIN";
	
	/**
	 * The following constants corresponds to action to be tracked
	 * while streaming audio
	 */
	
	private static final String ACTION_PLAYBACK_START = "track.action.PLAYBACK_START";
	private static final String ACTION_PLAYBACK_STOP = "track.action.PLAYBACK_STOP";
	private static final String ACTION_PLAYBACK_PLAY = "track.action.PLAYBACK_PLAY";
	/**
	 * The following constants corresponds to action to be tracked
	 * to user accesses to the stations.
	 */
	private static final String ACTION_SELECT_STATION = "track.action.SELECT_STATION";
	private static final String ACTION_VIEW_STATIONS_LIST = "track.action.VIEW_STATIONS_LIST";
	
	private static final String ACTION_STREAM_AT_FIXED_PERIOD = "track.action.STREAM_AT_FIXED_PERIOD";
	private static final String ACTION_STREAM_PLAYER_PROGRESS = "track.action.STREAM_PLAYER_PROGRESS";
	/**
	 * The following constants corresponds to action to be tracked
	 * to user accesses to the DJs section
	 */
	private static final String ACTION_VIEW_DJS_LANDING = "track.action.VIEW_DJS_LANDING";
	private static final String ACTION_VIEW_DJS_LIST = "track.action.VIEW_DJS_LIST";
	private static final String ACTION_VIEW_DJ_DETAIL = "track.action.VIEW_DJ_DETAIL";
	
	/**
	 * The following constants corresponds to action to be tracked
	 * to user accesses to the Programmes section
	 */
	private static final String ACTION_VIEW_PROGRAMMES_LANDING = "track.action.VIEW_PROGRAMMES_LANDING";
	private static final String ACTION_VIEW_PROGRAMMES_LIST = "track.action.VIEW_PROGRAMMES_LIST";
	private static final String ACTION_VIEW_PROGRAMMES_LIST_VIEW = "track.action.VIEW_PROGRAMMES_LIST_VIEW";
	private static final String ACTION_VIEW_PROGRAMMES_CALENDAR_VIEW = "track.action.VIEW_PROGRAMMES_CALENDAR_VIEW";
	private static final String ACTION_PROGRAMMES_VIEW_TYPE = "track.action.PROGRAMMES_VIEW_TYPE";
	private static final String ACTION_VIEW_PROGRAMMES_DETAILS = "track.action.VIEW_PROGRAMMES_DETAILS";
	
	/**
	 * The following constants corresponds to action to be tracked
	 * to user accesses to the Events section
	 */
	private static final String ACTION_VIEW_EVENTS_LANDING = "track.action.VIEW_EVENTS_LANDING";
	private static final String ACTION_VIEW_EVENTS_LIST = "track.action.VIEW_EVENTS_LIST";
	private static final String ACTION_VIEW_EVENT_DETAIL = "track.action.VIEW_EVENT_DETAIL";
	
	/**
	 * The following constants corresponds to action to be tracked
	 * to user accesses to the News section
	 */
	private static final String ACTION_VIEW_NEWS_LANDING = "track.action.VIEW_NEWS_LANDING";
	private static final String ACTION_VIEW_NEWS_LIST = "track.action.VIEW_NEWS_LIST";
	private static final String ACTION_VIEW_NEWS_ITEM_DETAIL = "track.action.VIEW_NEWS_ITEM_DETAIL";
	private static final String ACTION_EXPAND_FEED_ITEM = "track.action.EXPAND_FEED_ITEM";
	private static final String ACTION_SELECT_FEED_ITEM = "track.action.SELECT_FEED_ITEM";
	
	/**
	 * The following constants corresponds to action to be tracked
	 * to user accesses to the Photos albums
	 */
	private static final String ACTION_VIEW_PHOTO_ALBUMS_LANDING = "track.action.VIEW_PHOTO_ALBUMS_LANDING";
	private static final String ACTION_VIEW_PHOTO_ALBUMS_LIST = "track.action.VIEW_PHOTO_ALBUMS_LIST";
	private static final String ACTION_VIEW_PHOTOS_LIST = "track.action.VIEW_PHOTOS_LIST";
	private static final String ACTION_VIEW_PHOTO = "track.action.VIEW_PHOTO";
	
	private static final String ACTION_VIEW_NEXT_PHOTO = "track.action.VIEW_NEXT_PHOTO";
	private static final String ACTION_VIEW_PREVIOUS_PHOTO = "track.action.VIEW_PREVIOUS_PHOTO";
	private static final String ACTION_VIEW_INDEX_OF_PHOTO = "track.action.VIEW_INDEX_OF_PHOTO";
	/**
	 * The following constants corresponds to action to be tracked
	 * to user accesses to the Videos albums
	 */
	private static final String ACTION_VIEW_VIDEOS_LANDING = "track.action.VIEW_VIDEOS_LANDING";
	private static final String ACTION_VIEW_VIDEO_ALBUMS_LIST = "track.action.VIEW_VIDEO_ALBUMS_LIST";
	private static final String ACTION_VIEW_VIDEOS_LIST = "track.action.VIEW_VIDEOS_LIST";
	private static final String ACTION_VIEW_VIDEO = "track.action.VIEW_VIDEO";
	/**
	 * The following constants corresponds to actions to be tracked
	 * when watching videos
	 */
	private static final String ACTION_PLAY_VIDEO = "track.action.PLAY_VIDEO";
	private static final String ACTION_STOP_VIDEO = "track.action.STOP_VIDEO";
	private static final String ACTION_START_VIDEO = "track.action.START_VIDEO";
	private static final String ACTION_START_VIDEO_AT_FIXED_PERIOD = "track.action.START_VIDEO_AT_FIXED_PERIOD";
	private static final String ACTION_COMPLETED_VIDEO_PLAYBACK = "track.action.COMPLETED_VIDEO_PLAYBACK";
	private static final String ACTION_STOP_VIDEO_AT_FIXED_PERIOD = "track.action.STOP_VIDEO_AT_FIXED_PERIOD";
	
	/**
	 * The following constants correspond to actions to be tracked
	 * when interacting with the 'Contact Us' section
	 */
	private static final String ACTION_VIEW_CONTACT_LANDING = "track.action.VIEW_CONTACT_LANDING";
	private static final String ACTION_VIEW_CONTACT_DETAIL = "track.action.VIEW_CONTACT_DETAIL";
	
	/**
	 * The following constants correspond to actions to be tracked
	 * when interacting with the 'Last 10 Songs' section
	 */
	private static final String ACTION_VIEW_LAST_10_SONGS_LANDING = "track.action.VIEW_LAST_10_SONGS_LANDING";
	private static final String ACTION_VIEW_LAST_10_SONGS = "track.action.VIEW_LAST_10_SONGS";
	
	/**
	 * The following constants correspond to actions to be tracked
	 * when interacting with the 'Podcasts' section
	 */
	private static final String ACTION_VIEW_PODCASTS_LANDING = "track.action.VIEW_PODCASTS_LANDING";
	private static final String ACTION_VIEW_PODCASTS_LIST = "track.action.VIEW_PODCASTS_LIST";
	private static final String ACTION_VIEW_PODCAST_DETAIL = "track.action.VIEW_PODCAST_DETAIL";
	private static final String ACTION_SELECT_PODCAST_EPISODE = "track.action.SELECT_PODCAST_EPISODE";
	private static final String ACTION_PLAY_PODCAST_EPISODE = "track.action.PLAY_PODCAST_EPISODE";
	private static final String ACTION_STOP_PODCAST_EPISODE = "track.action.STOP_PODCAST_EPISODE";
	private static final String ACTION_START_PODCAST_EPISODE = "track.action.START_PODCAST_EPISODE";
	private static final String ACTION_START_PODCAST_EPISODE_AT_FIXED_PERIOD = "track.action.START_PODCAST_EPISODE_AT_FIXED_PERIOD";
	private static final String ACTION_PODCAST_EPISODE_PROGRESS = "track.action.PODCAST_EPISODE_PROGRESS";
	private static final String ACTION_COMPLETED_PODCASTS_PLAYBACK = "track.action.COMPLETED_PODCASTS_PLAYBACK";
	private static final String ACTION_PLAY_PODCAST = "track.action.PLAY_PODCAST";
	/**
	 * The following constants correspond to actions to be tracked
	 * when interacting with the Side Menu System
	 */
	private static final String ACTION_SELECT_SIDE_MENU_ITEM = "track.action.SELECT_SIDE_MENU_ITEM";

	
	private static final String ACTION_OPEN_EVENT_SCREEN = "track.action.OPEN_EVENT_SCREEN";
	private static final String ACTION_OPEN_FEED_SCREEN = "track.action.OPEN_FEED_SCREEN";
	private static final String ACTION_OPEN_PHOTO_ALBUM_SCREEN = "track.action.OPEN_PHOTO_ALBUM_SCREEN";
	private static final String ACTION_OPEN_VIDEOS_SCREEN = "track.action.OPEN_VIDEOS_SCREEN";
	private static final String ACTION_OPEN_PODCASTS_SCREEN = "track.action.OPEN_PODCASTS_SCREEN";
	private static final String ACTION_OPEN_CONTACT_US_SCREEN = "track.action.OPEN_CONTACT_US_SCREEN";
	private static final String ACTION_OPEN_PROGRAMMES_SCREEN = "track.action.OPEN_PROGRAMMES_SCREEN";
	private static final String ACTION_OPEN_LAST10SONGS_SCREEN = "track.action.OPEN_LAST10SONGS_SCREEN";
	private static final String ACTION_OPEN_DJS_SCREEN = "track.action.OPEN_DJS_SCREEN";
	private static final String ACTION_CLICK_CONTACT_US_BUTTON = "track.action.CLICK_CONTACT_US_BUTTON";
	private static final String ACTION_EXPAND_MINI_PLAYER = "track.action.EXPAND_MINI_PLAYER";
	
	private static final String ACTION_VIDEO_VIEWED_PERCENTAGE = "track.action.VIDEO_VIEWED_PERCENTAGE";
	
	private static final String ACTION_VIEW_SET_ALARM = "track.action.VIEW_SET_ALARM";
	
	private static final String ACTION_VIEW_HOME_LANDING = "track.action.VIEW_HOME_LANDING";
	private static final String ACTION_CLICK_PLAYER_BUTTON = "track.action.CLICK_PLAYER_BUTTON";
	
	private static final String ACTION_AUTO_PLAY = "track.action.AUTO_PLAY";
	
	private static final String ACTION_SPLASH_AD_CLICK = "track.action.SPLASH_AD_CLICK";
	private static final String ACTION_SPLASH_AD_SKIP = "track.action.SPLASH_AD_SKIP";
	
	private static final String ACTION_PLAYER_VIEW_MINIMIZE = "track.action.PLAYER_VIEW_MINIMIZE";
	private static final String ACTION_VIEW_STREAM_PLAYER = "track.action.VIEW_STREAM_PLAYER";
	private static final String ACTION_PLAYER_VIEW_SUB_MENU = "track.action.PLAYER_VIEW_SUB_MENU";
	private static final String ACTION_PLAYER_VIEW_SUB_MENU_SELECT = "track.action.PLAYER_VIEW_SUB_MENU_SELECT";
	
	private static final String ACTION_DOWNLOAD_PODCAST = "track.action.DOWNLOAD_PODCAST";
	
	private static final String ACTION_SHARE_CONTENT = "track.action.SHARE_CONTENT";
	
	private static final String ACTION_ALARM_SET_START = "track.action.ALARM_SET_START";
	/**
	 * The sender must use this exact string, including its letter case, because dispatch relies on
	 * equals().
	 */
	private static final String ACTION_ALARM_SET_STOP = "track.action.ALARM_SET_STOP";
	
	private static final String ACTION_SIDE_MENU_PLAYER_BUTTON = "track.action.SIDE_MENU_PLAYER_BUTTON";
	
	private static final String ACTION_TAB_CLICK = "track.action.TAB_CLICK";
	
	/**
	 * The following constants correspond to the moment the user clicks the
	 * 'See More' option of any home content section
	 */
	private static final String ACTION_HOME_CONTENT_MORE_CLICK = "track.action.HOME_CONTENT_MORE_CLICK";
	
	/**
	 * The following constant corresponds to the moment the user clicks
	 * any of the content on the front page of the Home section.
	 */
	private static final String ACTION_HOME_CONTENT_CLICK = "track.action.HOME_CONTENT_CLICK";
	
	/**
	 * The following constants correspond to the Music Section
	 */
	private static final String ACTION_MUSIC_PLAY = "track.action.MUSIC_PLAY";
	private static final String ACTION_MUSIC_PLAY_PROGRESS = "track.action.MUSIC_PLAY_PROGRESS";
	private static final String ACTION_MUSIC_STOP_PAUSE = "track.action.MUSIC_STOP_PAUSE";
	
	private static final String ACTION_MUSIC_PLAYER_MENU_ITEM_CLICK = "track.action.MUSIC_PLAYER_MENU_ITEM_CLICK";
	
	private static final String ACTION_EVENT_CLICK = "track.action.EVENT_CLICK";
	private static final String ACTION_EVENT_SHARING = "track.action.EVENT_SHARING";
	
	private static final String ACTION_FEED_CLICK = "track.action.FEED_CLICK";
	
	private static final String ACTION_DJ_CLICK = "track.action.DJ_CLICK";
	private static final String ACTION_DJ_DETAIL_SHARING = "track.action.DJ_DETAIL_SHARING";
	
	private static final String ACTION_PROGRAMMES_MORE_CLICK = "track.action.PROGRAMMES_MORE_CLICK";
	private static final String ACTION_PROGRAMME_CLICK = "track.action.PROGRAMME_CLICK";
	private static final String ACTION_PROGRAMME_SHARING = "track.action.PROGRAMME_SHARING";
	
	private static final String ACTION_VIDEO_PLAYLIST_CLICK = "track.action.VIDEO_PLAYLIST_CLICK";
	private static final String ACTION_VIDEO_PLAYLIST_ITEM_CLICK = "track.action.VIDEO_PLAYLIST_ITEM_CLICK";
	
	private static final String ACTION_SET_ALARM_START_STREAM = "track.action.SET_ALARM_START_STREAM";
	private static final String ACTION_SET_ALARM_STOP_STREAM = "track.action.SET_ALARM_STOP_STREAM";
	private static final String ACTION_STREAM_STARTED_BY_ALARM = "track.action.STREAM_STARTED_BY_ALARM";
	private static final String ACTION_STREAM_STOPPED_BY_ALARM = "track.action.STREAM_STOPPED_BY_ALARM";
	
	private static final String ACTION_PODCAST_DOWNLOAD_COMPLETE = "track.action.PODCAST_DOWNLOAD_COMPLETE";
	
	private static final String ACTION_VIEW_PARTNER_CONTACT_LIST = "track.action.VIEW_PARTNER_CONTACT_LIST";
	private static final String ACTION_PARTNER_CONTACT_SELECTED = "track.action.PARTNER_CONTACT_SELECTED";
	private static final String ACTION_PARTNER_CONTACT_BUTTON_CLICK = "track.action.PARTNER_CONTACT_BUTTON_CLICK";
	
	private static final String ACTION_PHOTO_SHARED = "track.action.PHOTO_SHARED";
	/**
	 * Creates a new Tracking Intent Handler that will handle all the
	 * actions to be tracked by the provided tracker.
	 * @param aTracker	The tracker to be used to track the actions to be recorded.
	 */
	public TrackingIntentHandler( AbstractTracker aTracker ) {
		this.tracker = aTracker;
	}
	
	@Override
	public void handleIntent(Intent anIntent) {
		
		// An intent with no action cannot be matched against any constant, so it is dropped before
		// any work is done.
		if ( anIntent == null || anIntent.getAction() == null ) return;
		
		String action = anIntent.getAction();
		// getExtras() can return null. Every handler that reads parameters checks for this itself
		// and skips tracking when the bundle is missing.
		Bundle bundle = anIntent.getExtras();
		
		// Any exception thrown by the tracker or by reading extras is caught below and logged.
		// Tracking failures therefore never reach the component that sent the intent.
		try {
			
			// The comparison is exact and case-sensitive, and the first match wins. An action that
			// matches no constant is ignored silently, without logging.
			if ( action.equals( ACTION_OPEN_APPLICATION ) ) {
				
				// These parameterless actions are tracked whether or not the intent has extras.
				this.trackApplicationStart();
				
			} else if ( action.equals( ACTION_VIEW_LOGIN_SCREEN ) ) {
				
				this.trackLoginScreenOpenScreen();
				
			} else if ( action.equals( ACTION_CLICK_LOGIN_BUTTON ) ) {
				
				this.trackLoginScreenButtonClick( bundle );
				
			} else if ( action.equals( ACTION_FACEBOOK_LOGIN ) ) {
				
				this.trackLoginWithFacebook();
			}  else if ( action.equals( ACTION_PLAYBACK_START ) ) {
				
				this.trackPlaybackStart( bundle );
				
			} else if ( action.equals( ACTION_PLAYBACK_STOP ) ) {
				
				this.trackPlaybackStop( bundle );
				
			} else if ( action.equals( ACTION_PLAYBACK_PLAY ) ) {
				
				this.trackPlaybackPlay( bundle );
				
			} else if ( action.equals( ACTION_VIEW_STATIONS_LIST ) ) {
				
				this.trackOpenStationsList();
				
			} else if ( action.equals( ACTION_SELECT_STATION ) ) {
				
				this.trackSelectStation( bundle );
				
			} else if ( action.equals( ACTION_STREAM_AT_FIXED_PERIOD ) ) {
				
				this.trackStreamAtFixedPeriod( bundle );
				
			} else if ( action.equals( ACTION_STREAM_PLAYER_PROGRESS ) ) {
				
				this.trackStreamPlayerProgress( bundle );
				
			} else if ( action.equals( ACTION_VIEW_DJS_LANDING ) ) {
				
				this.trackViewDJsLanding();
				
			} else if ( action.equals( ACTION_VIEW_DJS_LIST ) ) {
				
				this.trackViewDJsList( bundle );
				
			} else if ( action.equals( ACTION_VIEW_DJ_DETAIL ) ) {
				
				this.trackViewDJDetail( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PROGRAMMES_LANDING ) ) {
				
				this.trackViewProgrammesLanding();
				
			} else if ( action.equals( ACTION_VIEW_PROGRAMMES_LIST ) ) {
				
				this.trackViewProgrammesList( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PROGRAMMES_LIST_VIEW ) ) {
				
				this.trackViewProgrammesListView( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PROGRAMMES_CALENDAR_VIEW ) ) {
				
				this.trackViewProgrammesCalendarView( bundle );
				
			} else if ( action.equals( ACTION_PROGRAMMES_VIEW_TYPE ) ) {
				
				this.trackViewProgrammesViewType( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PROGRAMMES_DETAILS ) ) {
				
				this.trackViewProgrammeDetail( bundle );
				
			} else if ( action.equals( ACTION_VIEW_EVENTS_LANDING ) ) {
				
				this.trackViewEventsLanding();
				
			} else if ( action.equals( ACTION_VIEW_EVENTS_LIST ) ) {
				
				this.trackViewEventsList( bundle );
				
			} else if ( action.equals( ACTION_VIEW_EVENT_DETAIL ) ) {
				
				this.trackViewEventDetails( bundle );
				
			} else if ( action.equals( ACTION_VIEW_NEWS_LANDING ) ) {
				
				this.trackViewNewsLanding();
				
			} else if ( action.equals( ACTION_VIEW_NEWS_LIST ) ) {
				
				// The action is named as a list view, but this handler reports a feed detail view
				// with the content name, id and publish date.
				this.trackViewNewsListDetails( bundle );
				
			} else if ( action.equals( ACTION_VIEW_NEWS_ITEM_DETAIL ) ) {
				
				this.trackViewNewsItemDetail( bundle );
				
			} else if ( action.equals( ACTION_EXPAND_FEED_ITEM ) ) {
				
				this.trackExpandNewsItem( bundle );
				
			} else if ( action.equals( ACTION_SELECT_FEED_ITEM ) ) {
				
				this.trackNewsItemTapped( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PHOTO_ALBUMS_LANDING ) ) {
				
				this.trackViewPhotoAlbumsLanding();
				
			} else if ( action.equals( ACTION_VIEW_PHOTO_ALBUMS_LIST ) ) {
				
				this.trackViewPhotoAlbumList( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PHOTOS_LIST ) ) {
				
				// The photos list action is reported as a photo album detail view.
				this.trackViewPhotoAlbumDetail( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PHOTO ) ) {
				
				this.trackViewPhoto( bundle );
			
			} else if ( action.equals( ACTION_VIEW_NEXT_PHOTO ) ) {
				
				this.trackNextPhotoView( bundle );
				
			} else if ( action.equals( ACTION_VIEW_PREVIOUS_PHOTO ) ) {
				
				this.trackPreviousPhotoView( bundle );
				
			} else if ( action.equals( ACTION_VIEW_INDEX_OF_PHOTO ) ) {
				
				this.trackViewPhotoOfIndex( bundle );
				
			} else if ( action.equals( ACTION_VIEW_VIDEOS_LANDING ) ) {
				
				this.trackViewVideosLanding();
				
			} else if ( action.equals( ACTION_VIEW_VIDEO_ALBUMS_LIST ) ) {
				
				this.trackViewVideoAlbums( bundle );
				
			} else if ( action.equals( ACTION_VIEW_VIDEOS_LIST ) ) {
				
				// The videos list action is reported as a video playlist detail view.
				this.trackViewVideoAlbum( bundle );
				
			} else if ( action.equals( ACTION_VIEW_VIDEO ) ) {
				
				this.trackViewVideo( bundle );
				
			} else if ( action.equals( ACTION_PLAY_VIDEO ) ) {
				
				this.trackVideoPlaybackPlay( bundle );
				
			} else if ( action.equals( ACTION_STOP_VIDEO ) ) {
				
				this.trackVideoPlaybackStop( bundle );
				
			} else if ( action.equals( ACTION_START_VIDEO ) ) {
				
				this.trackVideoPlaybackStart( bundle );
				
			} else if ( action.equals( ACTION_START_VIDEO_AT_FIXED_PERIOD ) ) {
				
				this.trackVideoAtFixedPeriod( bundle );
				
			} else if ( action.equals( ACTION_STOP_VIDEO_AT_FIXED_PERIOD ) ) {
				
				// This action carries no parameters, so the bundle is not passed on and the event
				// is tracked even without extras.
				this.stopTrackVideoAtFixedPeriod();
				
			} else if ( action.equals( ACTION_COMPLETED_VIDEO_PLAYBACK ) ) {
				
				this.trackVideoPlaybackCompleted( bundle );
				
			} else if ( action.equals( ACTION_VIEW_CONTACT_LANDING ) ) {
				
				this.trackViewContactUsLanding();
				
			} else if ( action.equals( ACTION_VIEW_LAST_10_SONGS_LANDING) ) {
				this.trackViewLast10SongsLanding();
			} else if ( action.equals( ACTION_VIEW_LAST_10_SONGS ) ) {
				this.trackViewLast10Songs( bundle );
			} else if ( action.equals( ACTION_VIEW_PODCASTS_LANDING ) ) {
				
				// The podcast actions are reported to the tracker through its playlist methods.
				this.trackViewPlaylistsLanding();
			} else if ( action.equals( ACTION_VIEW_PODCASTS_LIST ) ) {
				
				this.trackViewPlaylistsList( bundle );
			} else if ( action.equals( ACTION_VIEW_PODCAST_DETAIL ) ) {
				
				this.trackViewPlaylistsDetail( bundle );
			} else if ( action.equals( ACTION_SELECT_PODCAST_EPISODE ) ) {
				
				this.trackSelectPodcastsEpisode( bundle );
			} else if ( action.equals( ACTION_PLAY_PODCAST_EPISODE ) ) {
				
				this.trackPlayPodcastEpisode( bundle );
			} else  if ( action.equals( ACTION_STOP_PODCAST_EPISODE ) ) {
				
				this.trackStopPodcastEpisode( bundle );
			} else if ( action.equals( ACTION_START_PODCAST_EPISODE ) ) {
				
				this.trackStartPodcastEpisode( bundle );
			} else if ( action.equals( ACTION_START_PODCAST_EPISODE_AT_FIXED_PERIOD )) {
				
				this.trackPodcastEpisodeAtFixedPeriod( bundle );
			} else if ( action.equals( ACTION_PODCAST_EPISODE_PROGRESS )) {
				this.trackPodcastEpisodeProgress( bundle );
			} else if ( action.equals( ACTION_COMPLETED_PODCASTS_PLAYBACK )) {
				this.trackPodcastEpisodePlaybackCompleted( bundle );
			} else if ( action.equals( ACTION_PLAY_PODCAST )) {
				
				this.trackPodcastPlayed( bundle );
			} else if ( action.equals( ACTION_SELECT_SIDE_MENU_ITEM ) ) {
				
				this.trackSideMenuItemSelected( bundle );
			} else if ( action.equals( ACTION_VIEW_CONTACT_DETAIL ) ) {
				
				this.trackViewContactUsDetail( bundle );
			} else if ( action.equals( ACTION_OPEN_EVENT_SCREEN ) ) {
				
				this.trackEventOpenScreen();
			}  else if ( action.equals( ACTION_OPEN_FEED_SCREEN ) ) {
				
				this.trackFeedOpenScreen();
			}  else if ( action.equals( ACTION_OPEN_PHOTO_ALBUM_SCREEN ) ) {
				
				this.trackPhotoAlbumOpenScreen();
			}  else if ( action.equals( ACTION_OPEN_VIDEOS_SCREEN ) ) {
				
				this.trackVideosOpenScreen();
			}  else if ( action.equals( ACTION_OPEN_PODCASTS_SCREEN ) ) {
				
				this.trackPodcastsOpenScreen();
			}  else if ( action.equals( ACTION_OPEN_CONTACT_US_SCREEN ) ) {
				
				this.trackContactUsOpenScreen();
			} else if ( action.equals( ACTION_OPEN_PROGRAMMES_SCREEN ) ) {
				
				this.trackProgrammesOpenScreen();
			} else if ( action.equals( ACTION_OPEN_LAST10SONGS_SCREEN ) ) {
				
				this.trackLast10SongsOpenScreen();
			} else if ( action.equals( ACTION_OPEN_DJS_SCREEN ) ) {
				
				this.trackDJsOpenScreen();
			}  else if ( action.equals( ACTION_CLICK_CONTACT_US_BUTTON ) ) {
				
				this.trackClickContactUsButton( bundle );
			} else if ( action.equals( ACTION_EXPAND_MINI_PLAYER )) {
				
				this.trackMiniPlayerExpanded( bundle );
			} else if ( action.equals( ACTION_VIDEO_VIEWED_PERCENTAGE )) {
				this.trackXPercentageOfVideoPlayed( bundle );
			} else if ( action.equals( ACTION_VIEW_SET_ALARM )) {
				this.trackSetAlarmView( bundle );
			} else if ( action.equals( ACTION_VIEW_HOME_LANDING ) ) {
				
				this.trackHomeLandingView( bundle );
			} else if ( action.equals( ACTION_CLICK_PLAYER_BUTTON ) ) {
				this.trackPlayerButtonClick( bundle );
			} else if ( action.equals( ACTION_AUTO_PLAY )) {
				this.trackAutoPlay( bundle );
			} else if ( action.equals( ACTION_SPLASH_AD_CLICK )) {
				this.trackSplashAdClick();
			} else if ( action.equals( ACTION_SPLASH_AD_SKIP) )  {
				this.trackSplashAdSkip();
			} else if ( action.equals( ACTION_PLAYER_VIEW_MINIMIZE )) {
				this.trackPlayerViewMinimize( bundle );
			} else if ( action.equals( ACTION_VIEW_STREAM_PLAYER )) {
				this.tracker.trackStreamPlayerView();
			} else if ( action.equals( ACTION_PLAYER_VIEW_SUB_MENU )) {
				this.trackPlayerViewSubMenu( bundle );
			} else if ( action.equals( ACTION_PLAYER_VIEW_SUB_MENU_SELECT )) {
				this.trackPlayerViewSubMenuSelection( bundle );
			} else if ( action.equals( ACTION_DOWNLOAD_PODCAST )) {
				this.trackDownloadPodcast( bundle );
			} else if ( action.equals( ACTION_SHARE_CONTENT )) {
				this.trackShareContent( bundle );
			} else if ( action.equals( ACTION_ALARM_SET_START )) {
				this.trackAlarmSetStart();
			} else if ( action.equals( ACTION_ALARM_SET_STOP )) {
				this.trackAlarmSetStop();
			} else if ( action.equals( ACTION_SIDE_MENU_PLAYER_BUTTON )) {
				this.trackSideMenuPlayButtonClick( bundle );
			} else if ( action.equals( ACTION_TAB_CLICK )) {
				this.trackTabClick( bundle );
			} else if ( action.equals( ACTION_HOME_CONTENT_MORE_CLICK )) {
				this.trackHomeContentMoreClick( bundle );
			} else if ( action.equals( ACTION_HOME_CONTENT_CLICK )) {
				this.trackHomeContentClick( bundle );
			} else if ( action.equals( ACTION_MUSIC_PLAY )) {
				this.trackMusicPlay( bundle );
			} else if ( action.equals( ACTION_MUSIC_PLAY_PROGRESS )) {
				this.trackMusicPlayProgress( bundle );
			} else if ( action.equals( ACTION_MUSIC_STOP_PAUSE )) {
				this.trackMusicStopPause( bundle );
			} else if ( action.equals( ACTION_MUSIC_PLAYER_MENU_ITEM_CLICK )) {
				this.trackMusicPlayerMenuItemClick( bundle );
			} else if ( action.equals( ACTION_EVENT_CLICK )) {
				this.trackEventClick( bundle );
			} else if ( action.equals( ACTION_EVENT_SHARING )) {
				this.trackEventSharing( bundle );
			} else if ( action.equals( ACTION_FEED_CLICK )) {
				this.trackFeedClick( bundle );
			}  else if ( action.equals( ACTION_DJ_CLICK )) {
				this.trackDjClick( bundle );
			} else if ( action.equals( ACTION_DJ_DETAIL_SHARING )) {
				this.trackDjDetailSharing( bundle );
			} else if ( action.equals( ACTION_PROGRAMMES_MORE_CLICK )) {
				this.trackProgrammesMoreClick( bundle );
			}  else if ( action.equals( ACTION_PROGRAMME_CLICK )) {
				this.trackProgrammeClick( bundle );
			} else if ( action.equals( ACTION_PROGRAMME_SHARING )) {
				this.trackProgrammeSharing( bundle );
			} else if ( action.equals( ACTION_VIDEO_PLAYLIST_CLICK )) {
				this.trackVideoPlaylistClick( bundle );
			} else if ( action.equals( ACTION_VIDEO_PLAYLIST_ITEM_CLICK )) {
				this.trackVideoPlaylistItemClick( bundle );
			} else if ( action.equals( ACTION_SET_ALARM_START_STREAM )) {
				this.trackSetStartAlarm( bundle );
			} else if ( action.equals( ACTION_SET_ALARM_STOP_STREAM )) {
				this.trackSetStopAlarm( bundle );
			} else if ( action.equals( ACTION_STREAM_STARTED_BY_ALARM )) {
				this.trackStreamStartByAlarm();
			} else if ( action.equals( ACTION_STREAM_STOPPED_BY_ALARM )) {
				this.trackStreamStopByAlarm();
			} else if ( action.equals( ACTION_PODCAST_DOWNLOAD_COMPLETE )) {
				this.trackPodcastDownloadComplete( bundle );
			} else if ( action.equals( ACTION_VIEW_PARTNER_CONTACT_LIST )) {
				this.trackPartnerContactListView();
			} else if ( action.equals( ACTION_PARTNER_CONTACT_SELECTED )) {
				this.trackPartnerContactSelected( bundle );
			} else if ( action.equals( ACTION_PARTNER_CONTACT_BUTTON_CLICK )) {
				this.trackPartnerContactButtonClick( bundle );
			} else if ( action.equals( ACTION_PHOTO_SHARED )) {
				this.trackPhotoShared( bundle );
			}
		} catch (Exception anException) {
			/** Log error using a logger tracker */
			this.tracker.getRadioactiveLogger().logError(anException);
		}
	}
	
	/**
	 * Tracks a application launch.
	 */
	private void trackApplicationStart() {
		
		this.tracker.trackApplicationStart();
	}
	
	/**
	 * Tracks opening of the login screen.
	 */
	private void trackLoginScreenOpenScreen() {
		
		this.tracker.trackLoginScreenOpenScreen();
	}
	
	/**
	 * Tracks when the login button was clicked
	 * @param aBundle	A bundle containing information
	 * 					about the button being clicked.
	 */
	private void trackLoginScreenButtonClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// A missing button name reaches the tracker as null.
			this.tracker.trackLoginScreenButtonClick( aBundle.getString( "track.param.BUTTON_NAME" ) );
		}
	}
	
	/**
	 * Tracks when the user logged in using his facebook account.
	 */
	private void trackLoginWithFacebook() {
		
		this.tracker.trackLoginWithFacebook();
	}
	
	/**
	 * Tracks when the user stopped playback.
	 * @param aBundle	A bundle containing all the information
	 * 					about the station that was being played.
	 */
	private void trackPlaybackStop( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// Both the id and the name may reach the tracker as null if the sender omits them.
			this.tracker.trackPlaybackStop( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Tracks when the user start listening to a station.
	 * @param aBundle	A bundle containing all the information
	 * 					about the station that was being played.
	 */
	private void trackPlaybackStart( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaybackStart( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Tracks when the user plays a station.
	 * @param aBundle	A bundle containing all the information
	 * 					about the station being played.
	 */
	private void trackPlaybackPlay( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaybackPlay( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Track the opening of a screen with station to be selected.
	 */
	private void trackOpenStationsList() {
		
		this.tracker.trackStationsListView();
	}
	
	/**
	 * Tracks when a station is selected to be played.
	 * @param aBundle	A bundle containing all the information
	 * 					about the station being selected.
	 */
	private void trackSelectStation( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackStationSelected( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Tracks when the user starts listening to a station during a certain period of time.
	 * @param aBundle	A bundle containing all the information
	 * 					about the station being selected.
	 */
	private void trackStreamAtFixedPeriod( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The service client singleton is passed along with the station values so the tracker
			// can use it for its periodic tracking.
			this.tracker.trackStreamPlayerAtFixedPeriod( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) ,RadioactiveServiceClient.getInstance() );
		}
	}
	
	/**
	 * Tracks the current progress of a station being played back.
	 * @param aBundle	A bundle containing all the information
	 * 					about the station being selected as well as the
	 * 					period associated with such progress update.
	 */
	private void trackStreamPlayerProgress( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// getInt returns 0 when the count is missing or stored under another type, so a
			// missing count looks the same as a count of zero.
			this.tracker.trackStreamPlayerProgress( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ), aBundle.getInt( "track.param.TRACKING_COUNT" ) );
		}
	}
	
	/**
	 * Tracks the opening of the DJs Landing Screen.
	 */
	private void trackViewDJsLanding() {
		
		this.tracker.trackDJsLandingView();
	}
	
	/**
	 * Track the opening of the DJs List
	 * @param aBundle	Contains all the information regarding the list
	 * 					of DJs just lauched.
	 */
	private void trackViewDJsList( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackDJsView( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Track the opening of the DJ Detail Screen.
	 * @param aBundle	Contains all the information regarding the DJ
	 * 					being selected or his/her details being openned.
	 */
	private void trackViewDJDetail( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackDJsDetailView( aBundle.getString( "track.param.ID" ),
											 aBundle.getString( "track.param.NAME" ),
											 aBundle.getString( "track.param.CONTENT_NAME" ),
											 aBundle.getString( "track.param.CONTENT_ID" ),
											 aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Tracks the opening of the Programmes Landing.
	 */
	private void trackViewProgrammesLanding() {
		
		this.tracker.trackProgrammesLandingView();
	}
	
	/**
	 * Track the opening of the Programmes List
	 * @param aBundle	Contains all the information regarding the list
	 * 					of Programmes just lauched.
	 */
	private void trackViewProgrammesList( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackProgrammesView( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME") );
		}
	}
	
	/**
	 * Track the opening of the Programmes List View
	 * @param aBundle	Contains all the information regarding the view
	 * 					of Programmes just lauched.
	 */
	private void trackViewProgrammesListView( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackProgrammesListView( aBundle.getString( "track.param.VIEW_TYPE" ) );
		}
	}
	
	/**
	 * Track the opening of the Programmes Calendar View
	 * @param aBundle	Contains all the information regarding the view
	 * 					of Programmes Calendar just lauched.
	 */
	private void trackViewProgrammesCalendarView( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackProgrammesCalendarView( aBundle.getString( "track.param.VIEW_TYPE" ) );
		}
	}
	
	/**
	 * Track the event of a view type for the
	 * Programmes List View
	 * @param aBundle	Contains all the information regarding the view
	 * 					of Programmes Calendar just lauched and selected type.
	 */
	private void trackViewProgrammesViewType( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackProgrammesViewType( aBundle.getString( "track.param.ID" ),
												  aBundle.getString( "track.param.NAME" ), 
												  aBundle.getString( "track.param.VIEW_TYPE" ) );
		}
	}
	
	/**
	 * Track the opening of the Details view for a
	 * Programme List.
	 * @param aBundle	Contains all the information regarding the
	 * 					Programme just accessed.
	 */
	private void trackViewProgrammeDetail( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackProgrammesDetailView( aBundle.getString( "track.param.ID" ),
					 aBundle.getString( "track.param.NAME" ),
					 aBundle.getString( "track.param.CONTENT_NAME" ),
					 aBundle.getString( "track.param.CONTENT_ID" ) );
		}
	}
	
	/**
	 * Tracks the opening of the Events Landing.
	 */
	private void trackViewEventsLanding() {
		
		this.tracker.trackEventsLandingView();
	}
	
	/**
	 * Track the opening of the Events List
	 * @param aBundle	Contains all the information regarding the list
	 * 					of Events just lauched.
	 */
	private void trackViewEventsList( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackEventsView( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME") );
		}
	}
	
	/**
	 * Track the opening of the Details view for a
	 * Event List.
	 * @param aBundle	Contains all the information regarding the
	 * 					Event just accessed.
	 */
	private void trackViewEventDetails( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The grandparent id is passed first, followed by the event's own name, id and publish
			// date.
			this.tracker.trackEventsDetailView( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ),
					 							aBundle.getString( "track.param.CONTENT_NAME" ),
					 							aBundle.getString( "track.param.CONTENT_ID" ),
					 							aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Tracks the opening of the News Landing.
	 */
	private void trackViewNewsLanding() {
		
		this.tracker.trackFeedsLandingView();
	}
	
	/**
	 * Track the opening of the News List
	 * @param aBundle	Contains all the information regarding the list
	 * 					of News just lauched.
	 */
	private void trackViewNewsListDetails( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackFeedDetailView( aBundle.getString( "track.param.CONTENT_NAME" ),
											  aBundle.getString( "track.param.CONTENT_ID" ),
											  aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Track the opening of the details of a single news item
	 * @param aBundle	The bundle containing all the parameters of the new being
	 * 					accessed.
	 */
	private void trackViewNewsItemDetail( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackFeedItemClick( aBundle.getString( "track.param.CONTENT_PARENT_NAME" ), 
											  aBundle.getString( "track.param.CONTENT_NAME" ),
											  aBundle.getString( "track.param.CONTENT_ID" ),
											  aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Tracks when the user expands any item of a news feed.
	 * @param aBundle	The bundle contains all the needed information to
	 * 					be tracked.
	 */
	private void trackExpandNewsItem( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackFeedItemExpanded( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks when the user selects any item of a news feed.
	 * @param aBundle	The bundle contains all the needed information to
	 * 					be tracked.
	 */
	private void trackNewsItemTapped( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackFeedItemTapped( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks the opening of a specific Photo Album.
	 * @param aBundle	Contains all the information regarding the just opened album.
	 */
	private void trackViewPhotoAlbumDetail( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPhotoAlbumDetailView( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ), 
												 aBundle.getString( "track.param.CONTENT_NAME" ), 
												 aBundle.getString( "track.param.CONTENT_ID" ),
												 aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Tracks the opening of the Photogalleries Landing.
	 */
	private void trackViewPhotoAlbumsLanding() {
		
		this.tracker.trackPhotoAlbumsLandingView();
	}
	
	/**
	 * Tracks the opening of the Photogalleries List.
	 * @param aBundle	Contains all the information of the photo album
	 * 					list to be viewed.
	 */
	private void trackViewPhotoAlbumList( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPhotoAlbumView( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Tracks the view of a specific photo.
	 * @param aBundle	Contains all the information about an specific photo
	 * 					just viewed.
	 */
	private void trackViewPhoto( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPhotoView( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ), 
										  aBundle.getString( "track.param.CONTENT_PARENT_NAME" ), 
										  aBundle.getString( "track.param.CONTENT_NAME" ),
										  aBundle.getString( "track.param.CONTENT_ID" ),
										  aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Tracks when the user checks out for a new photo
	 * @param aBundle	Contains all the information about the next photo
	 * 					selected by the user.
	 */
	private void trackNextPhotoView(Bundle aBundle) {
		
		if (aBundle != null) {
			this.tracker.trackNextPhotoView(aBundle.getString("track.param.CONTENT_PARENT_NAME"),
									aBundle.getString("track.param.CONTENT_NAME"));
		}
	}
	
	/**
	 * Tracks when the user checks out for a previous photo
	 * @param aBundle	Contains all the information about the previous photo
	 * 					selected by the user.
	 */
	private void trackPreviousPhotoView(Bundle aBundle) {
		
		if (aBundle != null) {
			this.tracker.trackPreviousPhotoView(aBundle.getString("track.param.CONTENT_PARENT_NAME"),
									aBundle.getString("track.param.CONTENT_NAME"));
		}
	}
	
	
	/**
	 * Track when the user checks out for a specific photo.
	 * @param aBundle	The bundle containing all the information about
	 * 					the photo and its index.
	 */
	private void trackViewPhotoOfIndex(Bundle aBundle) {
		
		if (aBundle != null) {
			// A missing index arrives as 0, which cannot be told apart from the first photo.
			this.tracker.trackIndexOfPhotoView(aBundle.getString("track.param.CONTENT_PARENT_NAME"),
											   aBundle.getString("track.param.CONTENT_NAME"),
											   aBundle.getInt("track.param.ITEM_INDEX"));
		}
	}
	
	/**
	 * Tracks the opening of the Videos Albums Landing.
	 */
	private void trackViewVideosLanding() {
		
		this.tracker.trackVideosLandingView();
	}
	
	/**
	 * Tracks the opening of the Videos Albums List.
	 * @param aBundle	Contains all the information of the videos album
	 * 					list to be viewed.
	 */
	private void trackViewVideoAlbums( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackVideoAlbumView( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Tracks the opening of the Videos List.
	 * @param aBundle	Contains all the information of the videos
	 * 					list to be viewed.
	 */
	private void trackViewVideoAlbum( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The argument order is grandparent id, content name, content id, then publish date.
			this.tracker.trackVideoPlaylistDetailView( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ), aBundle.getString( "track.param.CONTENT_ID" ),
										  			   aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Tracks the opening of a single video player.
	 * @param aBundle	Contains all the information about an specific video
	 * 					just played back.
	 */
	private void trackViewVideo( Bundle aBundle ) {
		
		if ( aBundle != null ) {

			// A missing duration is passed as 0.
			this.tracker.trackVideoView( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ), 
										  aBundle.getString( "track.param.CONTENT_PARENT_NAME" ), 
										  aBundle.getString( "track.param.CONTENT_NAME" ),
										  aBundle.getString( "track.param.CONTENT_ID" ),
										  aBundle.getString( "track.param.PUBLISH_DATE" ),
										  aBundle.getString( "track.param.CONTENT_URL" ),
										  aBundle.getInt( "track.param.ITEM_DURATION" ) );
		}
	}
	
	/**
	 * Tracks when the video playback started
	 * @param aBundle	Contains all the information about an specific video
	 * 					just played back.
	 */
	private void trackVideoPlaybackStart( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackVideoPlaybackStart( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks when the video is played.
	 * @param aBundle	Contains all the information about an specific video
	 * 					just played back.
	 */
	private void trackVideoPlaybackPlay( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackVideoPlaybackPlay( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks when the video playback stopped
	 * @param aBundle	Contains all the information about an specific video
	 * 					just played back.
	 */
	private void trackVideoPlaybackStop( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackVideoPlaybackStop( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks when the video has been completed its playback.
	 * @param aBundle	Contains all the information about an specific video
	 * 					just played back.
	 */
	private void trackVideoPlaybackCompleted( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackVideoPlaybackComplete( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks when the video playback stats with a fixed period of time
	 * @param aBundle	Contains all the information about an specific video
	 * 					just played back.
	 */
	private void trackVideoAtFixedPeriod( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackVideoAtFixedPeriod( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * This method just stops the track trigger when
	 * a fixed period of time has elapsed. It has no
	 * parameters.
	 */
	private void stopTrackVideoAtFixedPeriod() {
		
		// Needs no extras, so it runs even when the intent has none.
		this.tracker.stopTrackVideoAtFixedPeriod();
	}
	
	/**
	 * Tracks the opening of the Contact Us screen.
	 */
	private void trackViewContactUsLanding() {
		
		this.tracker.trackContactUsLandingView();
	}
	
	/**
	 * Tracks the opening of the Last 10 Songs screen.
	 */
	private void trackViewLast10SongsLanding() {
		
		this.tracker.trackLast10SongsLandingView();
	}
	
	/**
	 * Track the opening of the Last 10 Songs
	 * @param aBundle	Contains all the information regarding the list
	 * 					of songs just lauched.
	 */
	private void trackViewLast10Songs( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackLast10SongsView( aBundle.getString( "track.param.ID" ),
											   aBundle.getString( "track.param.NAME" ) );
		}
	}

	/**
	 * Tracks the opening of the Playlists Landing.
	 */
	private void trackViewPlaylistsLanding() {
		
		this.tracker.trackPlaylistsLandingView();
	}
	
	/**
	 * Tracks the opening of the Playlists List.
	 * @param aBundle	Contains all the information of the playlists
	 * 					list to be viewed.
	 */
	private void trackViewPlaylistsList( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaylistsView( aBundle.getString( "track.param.ID" ), aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Tracks the opening of the Details view for a
	 * Playlist.
	 * @param aBundle	Contains all the information regarding the
	 * 					Playlist just accessed.
	 */
	private void trackViewPlaylistsDetail( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaylistDetailView( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ),
					 aBundle.getString( "track.param.CONTENT_NAME" ),
					 aBundle.getString( "track.param.CONTENT_ID" ),
					 aBundle.getString( "track.param.PUBLISH_DATE" ) );
		}
	}
	
	/**
	 * Tracks the uses selecting one of the podcast episodes available
	 * in the Podcast Playlist.
	 * @param aBundle	Contains all the information regarding the podcast episode
	 * 					selected by the user.
	 */
	private void trackSelectPodcastsEpisode( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaylistItemSelect(aBundle.getString("track.param.CONTENT_GRANDPARENT_ID"), 
												 aBundle.getString("track.param.CONTENT_PARENT_NAME"), 
												 aBundle.getString("track.param.CONTENT_NAME"));
		}
	}
	
	/**
	 * Tracks the access to the playback screen for a podcast episode.
	 * @param aBundle	Contains all the information regarding the podcast episode
	 * 					selected by the user.
	 */
	private void trackPlayPodcastEpisode( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaylistItemPlay( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ),
											    aBundle.getString("track.param.CONTENT_PARENT_NAME"), 
							           		    aBundle.getString("track.param.CONTENT_NAME"),
							           		    aBundle.getString("track.param.CONTENT_ID") );
		}
	}
	
	/**
	 * Tracks the stop of playback for a podcast episode.
	 * @param aBundle	Contains all the information regarding the podcast episode
	 * 					selected by the user.
	 */
	private void trackStopPodcastEpisode( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaylistItemStop( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks the start of playback for a podcast episode.
	 * @param aBundle	Contains all the information regarding the podcast episode
	 * 					selected by the user.
	 */
	private void trackStartPodcastEpisode( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlaylistItemStart( aBundle.getString( "track.param.CONTENT_GRANDPARENT_ID" ),
											     aBundle.getString("track.param.CONTENT_PARENT_NAME"), 
							           		  	 aBundle.getString("track.param.CONTENT_NAME"),
							           		  	 aBundle.getString("track.param.CONTENT_ID") );
		}
	}
	
	/**
	 * Tracks playback for a period of time for a podcast episode.
	 * @param aBundle	Contains all the information regarding the podcast episode
	 * 					selected by the user.
	 */
	private void trackPodcastEpisodeAtFixedPeriod( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// Passes the same service client singleton as the stream fixed-period tracking.
			this.tracker.trackPlaylistItemAtFixedPeriod( aBundle.getString( "track.param.CONTENT_NAME" ), RadioactiveServiceClient.getInstance() );
		}
	}
	
	private void trackPodcastEpisodeProgress( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// A missing count arrives as 0, the same as a real count of zero.
			this.tracker.trackPlaylistItemProgress( aBundle.getString( "track.param.CONTENT_NAME"), aBundle.getInt( "track.param.TRACKING_COUNT" ) );
		}
	}
	
	private void trackPodcastEpisodePlaybackCompleted( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackPlaylistItemComplete(aBundle.getString("track.param.CONTENT_NAME"));
		}
	}
	
	private void trackPodcastPlayed( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPodcastPlayed( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackSideMenuItemSelected( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackSideMenuSelectedItem( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks the opening of the details of a contact.
	 * @param aBundle	The bundle containing all the information
	 * 					about the contact.
	 */
	private void trackViewContactUsDetail( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackContactUsDetailView( aBundle.getString( "track.param.ID" ), 
												   aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	/**
	 * Tracks the opening of the Events screen
	 */
	private void trackEventOpenScreen() {
		
		this.tracker.trackEventOpenScreen();
	}
	
	/**
	 * Tracks the opening of the Feed screen
	 */
	private void trackFeedOpenScreen() {
		
		this.tracker.trackFeedOpenScreen();
	}
	
	/**
	 * Tracks the opening of the Photo Album Screen
	 */
	private void trackPhotoAlbumOpenScreen() {
		
		this.tracker.trackPhotoAlbumOpenScreen();
	}	
	
	/**
	 * Tracks the opening of the Videos Screen
	 */
	private void trackVideosOpenScreen() {
		
		this.tracker.trackVideosOpenScreen();
	}	
	
	/**
	 * Tracks the opening of the Podcasts Screen
	 */
	private void trackPodcastsOpenScreen() {
		
		this.tracker.trackPodcastsOpenScreen();
	}	
	
	private void trackContactUsOpenScreen() {
		
		this.tracker.trackContactUsOpenScreen();
	}	
	
	private void trackProgrammesOpenScreen() {
		
		this.tracker.trackProgrammesOpenScreen();
	}
	
	private void trackLast10SongsOpenScreen() {
		
		this.tracker.trackLast10SongsOpenScreen();
	}
	
	private void trackDJsOpenScreen() {
		
		this.tracker.trackDJsOpenScreen();
	}
	
	private void trackClickContactUsButton( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackContactUsButtonClick( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackMiniPlayerExpanded( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackMiniPlayerExpanded( aBundle.getString( "track.param.ID" ),
												  aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	private void trackXPercentageOfVideoPlayed( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The duration, seconds played and percentage are all read with getInt, so any of them
			// that is missing is reported as 0.
			this.tracker.trackXPercentOfVideoPlayed( aBundle.getString( "track.param.CONTENT_PARENT_NAME" ), 
						  aBundle.getString( "track.param.CONTENT_NAME" ), 
						  aBundle.getString( "track.param.CONTENT_URL" ),
						  aBundle.getString( "track.param.CONTENT_ID" ),
						  aBundle.getInt( "track.param.ITEM_DURATION" ),
						  aBundle.getString( "track.param.PUBLISH_DATE" ),
						  aBundle.getInt( "track.param.VIDEO_PLAYED_SECS" ), aBundle.getInt( "track.param.VIDEO_PLAYED_PERCENTAGE" ) );
		}
	}
	
	/**
	 * This method is public, so it can also be called directly. A direct call is not covered by
	 * the exception logging in handleIntent.
	 */
	public void trackStreamStartByAlarm() {
		this.tracker.trackStreamStartByAlarm();
	}
	
	public void trackStreamStopByAlarm() {
		this.tracker.trackStreamStopByAlarm();
	}
	
	private void trackSetStartAlarm( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The start time is read as a String and passed on without any parsing.
			this.tracker.trackSetStartAlarm( aBundle.getString( "track.param.ALARM_START_TIME" ) );
		}
	}
	
	private void trackSetStopAlarm( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			// The stop time is read as a String and passed on without any parsing.
			this.tracker.trackSetStopAlarm( aBundle.getString( "track.param.ALARM_STOP_TIME" ) );
		}
	}
	
	private void trackSetAlarmView( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackSetAlarmView( aBundle.getString( "track.param.ID" ),
											aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	private void trackHomeLandingView( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackHomeLandingView( aBundle.getString( "track.param.ID" ), 
											   aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	private void trackPlayerButtonClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlayerButtonClick( aBundle.getString( "track.param.ID" ), 
												 aBundle.getString( "track.param.NAME" ),
												 aBundle.getString( "track.param.BUTTON_NAME" ) );
		}
	}
	
	private void trackAutoPlay( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackAutoPlay( aBundle.getString( "track.param.ID" ), 
										aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	private void trackSplashAdClick() {
		
		this.tracker.trackSplashAdClick();
	}
	
	private void trackSplashAdSkip() {
		
		this.tracker.trackSplashAdSkip();
	}
	
	private void trackPlayerViewMinimize( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPlayerViewMinimize( aBundle.getString( "track.param.ID" ), 
													 aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	private void trackPlayerViewSubMenu( Bundle aBundle ) {
		
		/**
		 * Nothing to be read as is a event that has no argument: the client sends it without extras
		 */
		this.tracker.trackPlayerViewSubMenu();
	}
	
	private void trackPlayerViewSubMenuSelection( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The value is read under the same key string as the action constant, not under a
			// "track.param." key. Senders must put the selection under that key.
			this.tracker.trackPlayerViewSubMenuSelection( aBundle.getString( "track.action.PLAYER_VIEW_SUB_MENU_SELECT" ) );
		}
	}
	
	private void trackDownloadPodcast( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackDownloadPodcast( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * This method is public. A direct call is not wrapped by the try/catch in handleIntent.
	 */
	public void trackPodcastDownloadComplete( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackPodcastDownloadComplete( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackShareContent( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackShareContent( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackAlarmSetStart() {
		
		/**
		 * It is just a button click intent tracking. All the information
		 * is in the intent itself
		 */
		this.tracker.trackAlarmSetStart();
	}
	
	private void trackAlarmSetStop() {
		
		/**
		 * It is just a button click intent tracking. All the information
		 * is in the intent itself
		 */
		this.tracker.trackAlarmSetStop();
	}
	
	private void trackSideMenuPlayButtonClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			this.tracker.trackSideMenuPlayButtonClick( aBundle.getString( "track.param.ID" ), 
											  		   aBundle.getString( "track.param.NAME" ) );
		}
	}
	
	private void trackTabClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			// The value is read under its own "track.param.TAB_CLICK" key.
			this.tracker.trackTabClick( aBundle.getString( "track.param.TAB_CLICK" ) );
		}
	}
	
	private void trackHomeContentMoreClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			// The value is read under its own "track.param.HOME_CONTENT_MORE_CLICK" key.
			this.tracker.trackHomeContentMoreClick( aBundle.getString( "track.param.HOME_CONTENT_MORE_CLICK" ) );
		}
	}
	
	private void trackHomeContentClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			// The order here is parent name, id, then name, which differs from the id-then-name
			// order used by the click handlers below.
			this.tracker.trackHomeContentClick( aBundle.getString( "track.param.CONTENT_PARENT_NAME" ),aBundle.getString( "track.param.CONTENT_ID" ),
												aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	/**
	 * Tracks when user start's a song playback.
	 * @param aBundle	A bundle containing all the information
	 * 					about the song being played.
	 */
	private void trackMusicPlay( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackMusicPlay( aBundle.getString( "track.param.CONTENT_ID" ) ,
										  aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackMusicPlayProgress( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The seconds value is read with getString. If a sender stores it as an int, the
			// tracker receives null instead of the number.
			this.tracker.trackMusicPlayProgress( aBundle.getString( "track.param.MUSIC_PROGRESS_SECONDS" ),
												 aBundle.getString( "track.param.CONTENT_ID" ), 
												 aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * Tracks when the user stopped or paused song playback.
	 * @param aBundle	A bundle containing all the information
	 * 					about the song that was being played.
	 */
	private void trackMusicStopPause( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			// Same rule as for play progress: the seconds must be sent as a String extra.
			this.tracker.trackMusicStopPause( aBundle.getString( "track.param.MUSIC_PROGRESS_SECONDS" ),
											  aBundle.getString( "track.param.CONTENT_ID" ),
											  aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackMusicPlayerMenuItemClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackMusicPlayerMenuItemClick( aBundle.getString( "track.param.CONTENT_ID" ),
														aBundle.getString( "track.param.CONTENT_NAME" ),
														aBundle.getString( "track.param.BUTTON_NAME" ) );
		}
	}
	
	private void trackEventClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackEventClick( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackEventSharing( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackEventSharing( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackFeedClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackFeedClick( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackDjClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackDjClick( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackDjDetailSharing( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackDjDetailSharing( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackProgrammesMoreClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			// The value is read from "track.param.SECTION_NAME" rather than from a content key.
			this.tracker.trackProgrammesMoreClick( aBundle.getString( "track.param.SECTION_NAME" ) );
		}
	}
	
	private void trackProgrammeClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackProgrammeClick( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackProgrammeSharing( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackProgrammeSharing( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackVideoPlaylistClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			this.tracker.trackVideoPlaylistClick( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	private void trackVideoPlaylistItemClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			// The parent name comes last here, unlike trackHomeContentClick, where it comes first.
			this.tracker.trackVideoPlaylistItemClick( aBundle.getString( "track.param.CONTENT_ID" ), aBundle.getString( "track.param.CONTENT_NAME" ), aBundle.getString( "track.param.CONTENT_PARENT_NAME" ) );
		}										
	}
	
	/**
	 * This method is public. When called directly, its exceptions reach the caller instead of
	 * being logged.
	 */
	public void trackPartnerContactListView() {
		this.tracker.trackPartnerContactListView();
	}
	
	public void trackPartnerContactSelected( Bundle aBundle ) {
		
		if ( aBundle !=  null ) {
			this.tracker.trackPartnerContactDetailView( aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	public void trackPartnerContactButtonClick( Bundle aBundle ) {
		
		if ( aBundle != null ) {
			
			// The button name is passed before the content name.
			this.tracker.trackPartnerContactButtonClick( aBundle.getString( "track.param.BUTTON_NAME" ), aBundle.getString( "track.param.CONTENT_NAME" ) );
		}
	}
	
	/**
	 * This method is public. When called directly, its exceptions reach the caller instead of
	 * being logged.
	 */
	public void trackPhotoShared( Bundle aBundle ) {
		if ( aBundle != null ) {
			
			// The value is read from "track.param.PHOTO_TITLE"; no id is sent.
			this.tracker.trackPhotoShared( aBundle.getString( "track.param.PHOTO_TITLE" ) );
		}
	}
}

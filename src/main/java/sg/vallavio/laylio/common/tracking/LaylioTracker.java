/*
 * Sends app analytics events to the Facebook App Events logger by implementing the AbstractTracker
 * callbacks. Non-empty callbacks either log a bare event name or go through track, which attaches
 * one string parameter chosen from the call's arguments; the other arguments are dropped. Many
 * callbacks have empty bodies and log nothing. The logger is created once in the constructor and
 * used by all logging callbacks.
 */
package sg.vallavio.laylio.common.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import sg.vallavio.laylio.common.LaylioLogger;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.tracking.AbstractTracker;

public class LaylioTracker extends AbstractTracker {

    private static final String BREADCRUMB_EVENT_KEY = "Track";

    private final AppEventsLogger logger;

    /**
     * Lint's missing-permission check is suppressed for this constructor. Auto-logging is switched
     * on so the Facebook SDK records its automatic app events, and the APP_EVENTS logging
     * behaviour makes the SDK write its app event activity to the device log. The LaylioLogger
     * constructor is handed to AbstractTracker as a method reference.
     */
    @SuppressLint("MissingPermission")
    public LaylioTracker(Context context) {
        super(context, LaylioLogger::new);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void stopTrackVideoAtFixedPeriod() {

    }

    /**
     * Logs the event with a Bundle holding exactly one string entry, label to value. Example:
     * track("Station Selected", "Station Id", "s1") sends "Station Selected" with {"Station Id":
     * "s1"}. A null value is stored as a null string in the bundle.
     */
    private void track(String event, String label, String value) {
        Bundle params = new Bundle();
        params.putString(label, value);
        logger.logEvent(event, params);
    }

    @Override
    public void trackAlarmSetStart() {
        // Uses the same event name as trackSetStartAlarm, so the two calls cannot be told apart in
        // the logged data.
        logger.logEvent("Alarm Start ON");
    }

    @Override
    public void trackAlarmSetStop() {
        // Shares its event name with trackSetStopAlarm in the same way.
        logger.logEvent("Alarm Stop ON");
    }

    @Override
    public void trackApplicationStart() {

    }

    @Override
    public void trackContactUsButtonClick(String contactMethod) {

    }

    @Override
    public void trackContactUsDetailView(String podcastId, String podcastTitle) {
        // The podcastTitle argument is sent under the "Id" key; podcastId itself is not sent.
        track("Contact Us Detail View", "Id", podcastTitle);
    }

    @Override
    public void trackContactUsLandingView() {
        logger.logEvent("Contact Us Landing View");
    }

    @Override
    public void trackContactUsOpenScreen() {

    }

    @Override
    public void trackDJsDetailView(String station, String djId, String djName, String djImage, String djDescription) {
        // Only the DJ name is sent; station, id, image and description are dropped.
        track("DJ SELECTED", "DJ Name", djName);
    }

    @Override
    public void trackDJsLandingView() {
        logger.logEvent("DJs Landing View");
    }

    @Override
    public void trackDJsView(String tackTitle, String stationId) {
        // The title argument is ignored; only the station id is sent.
        track("DJs List View", "Station Id", stationId);
    }

    @Override
    public void trackDJsOpenScreen() {

    }

    @Override
    public void trackDjDetailSharing(String djId, String djName) {

    }

    @Override
    public void trackDownloadPodcast(String podcastTitle) {

    }

    @Override
    public void trackDjClick(String djId, String djName) {

    }

    @Override
    public void trackEventsDetailView(String podcastId, String eventTitle, String eventLogo, String eventImage) {
        // Only the event title is sent as the parameter.
        track("Event Selected", "Event Title", eventTitle);
    }

    @Override
    public void trackEventsLandingView() {
        logger.logEvent("Events Landing View");
    }

    @Override
    public void trackEventsView(String tackTitle, String id) {
        // The id is sent under "Id"; the title argument is unused.
        track("Events List View", "Id", id);
    }

    @Override
    public void trackEventOpenScreen() {

    }

    @Override
    public void trackEventSharing(String eventTitle, String eventUrl) {

    }

    @Override
    public void trackEventClick(String eventTitle, String eventUrl) {

    }

    @Override
    public void trackFeedDetailView(String categoryTitle, String podcastTitle, String podcastImage) {
        // The category title is sent, not the podcast title or image.
        track("Feeds Selected", "Category Title", categoryTitle);
    }

    @Override
    public void trackFeedItemExpanded(String podcastTitle) {
        // The expanded item's title is sent under "News Title", the same key trackFeedItemTapped
        // uses.
        track("Feed Item Expanded", "News Title", podcastTitle);
    }

    @Override
    public void trackFeedItemTapped(String feedTitle) {
        track("Feed Item Tapped", "News Title", feedTitle);
    }

    @Override
    public void trackFeedsLandingView() {
        logger.logEvent("Feeds Landing View");
    }

    @Override
    public void trackFeedOpenScreen() {

    }

    @Override
    public void trackFeedItemClick(String url, String title, String stationId, String id) {

    }

    @Override
    public void trackFeedClick(String id, String title) {

    }

    @Override
    public void trackHomeContentClick(String id, String title, String url) {

    }

    @Override
    public void trackHomeContentMoreClick(String title) {

    }

    @Override
    public void trackHomeLandingView(String title, String trackId) {

    }

    @Override
    public void trackLast10SongsView(String stationId, String trackTitle) {
        // Sends the station id; trackTitle is dropped.
        track("Last 10 Songs Details", "Station Id", stationId);
    }

    @Override
    public void trackLast10SongsLandingView() {
        logger.logEvent("Last 10 Songs Landing View");
    }

    @Override
    public void trackLast10SongsOpenScreen() {

    }

    @Override
    public void trackLoginScreenButtonClick(String loginMethod) {

    }

    @Override
    public void trackLoginScreenOpenScreen() {

    }

    @Override
    public void trackLoginWithFacebook() {
        logger.logEvent("Login With Facebook");
    }

    @Override
    public void trackMiniPlayerExpanded(String id, String title) {

    }

    @Override
    public void trackMusicPlayProgress(String id, String title, String state) {

    }

    @Override
    public void trackMusicPlayerMenuItemClick(String id, String title, String menu) {

    }

    @Override
    public void trackMusicPlay(String id, String title) {

    }

    @Override
    public void trackMusicStopPause(String id, String title, String state) {

    }

    @Override
    public void trackPartnerContactButtonClick(String trackType, String trackId) {
        // The event name itself carries the contact type. A trackType of "email" produces
        // "PartnerContact Contacted with email", so each distinct type yields a separate event
        // name, while trackId goes under "PartnerContact Name".
        track("PartnerContact Contacted with " + trackType, "PartnerContact Name", trackId);
    }

    @Override
    public void trackPartnerContactDetailView(String partnerTitle) {
        // The partner title is sent under the same "PartnerContact Name" key that the
        // contact-button event uses.
        track("PartnerContact Selected", "PartnerContact Name", partnerTitle);
    }

    @Override
    public void trackPartnerContactListView() {
        logger.logEvent("PartnerContacts List View");
    }

    @Override
    public void trackPhotoAlbumDetailView(String id, String albumTitle, String albumLogo, String albumImage) {
        // The album title goes under the key "Photo Album_Title"; id, logo and image are dropped.
        track("Photo Gallery Selected", "Photo Album_Title", albumTitle);
    }

    @Override
    public void trackPhotoAlbumView(String tackTitle, String album) {
        // The album id goes under "Id"; the title argument is unused.
        track("Photo Gallery List View", "Id", album);
    }

    @Override
    public void trackPhotoAlbumsLandingView() {
        logger.logEvent("Photo Gallery Landing View");
    }

    @Override
    public void trackPhotoAlbumOpenScreen() {

    }

    @Override
    public void trackIndexOfPhotoView(String trackType, String trackIdentifier, int viewCount) {

    }

    @Override
    public void trackNextPhotoView(String trackType, String trackIdentifier) {

    }

    @Override
    public void trackPhotoShared(String photoTitle) {
        track("Photo Shared", "Photo Title", photoTitle);
    }

    @Override
    public void trackPhotoView(String tackTitle, String source, String id, String sourceTitle, String sourceUrl) {
        // The photo id, not a title, is sent under "Photo Title". The id is also written to the
        // Android log at error level with the tag "XXX".
        track("Photo Viewed", "Photo Title", id);
        Log.e("XXX", "trackPhotoView" + id);
    }

    @Override
    public void trackPlaybackPlay(String id, String title) {

    }

    @Override
    public void trackPlaybackStart(String id, String title) {

    }

    @Override
    public void trackPlaybackStop(String id, String title) {

    }

    @Override
    public void trackPlayerButtonClick(String id, String title, String button) {

    }

    @Override
    public void trackPlayerViewMinimize(String id, String title) {

    }

    @Override
    public void trackPlayerViewSubMenu() {

    }

    @Override
    public void trackPlayerViewSubMenuSelection(String item) {

    }

    @Override
    public void trackPlaylistDetailView(String playlistId, String playlistTitle,String playlistDescription, String tracks) {
        // Logged as "Podcasts Selected", the same naming as the podcast landing and list events;
        // only the playlist title is sent.
        track("Podcasts Selected", "Playlist Title", playlistTitle);
    }

    @Override
    public void trackPlaylistItemAtFixedPeriod(String id, RadioactiveServiceClient client) {

    }

    @Override
    public void trackPlaylistItemComplete(String id) {

    }

    @Override
    public void trackPlaylistItemPlay(String id, String title, String podcastTitle, String owner) {
        // Produces the same event and key as trackPodcastPlayed, using podcastTitle; id, title and
        // owner are dropped.
        track("Podcast Played", "Podcast Title", podcastTitle);
    }

    @Override
    public void trackPlaylistItemProgress(String id, int progress) {

    }

    @Override
    public void trackPlaylistItemSelect(String id, String title, String subtitle) {

    }

    @Override
    public void trackPlaylistItemStart(String id, String title, String subtitle, String owner) {

    }

    @Override
    public void trackPlaylistItemStop(String id) {

    }

    @Override
    public void trackPlaylistsLandingView() {
        logger.logEvent("Podcasts Landing View");
    }

    @Override
    public void trackPlaylistsView(String tackTitle, String playlist) {
        // The playlist is sent under "Id"; the title is not used.
        track("Podcast List View", "Id", playlist);
    }

    @Override
    public void trackPodcastDownloadComplete(String podcastTitle) {
        track("Podcast Downloaded", "Podcast Title", podcastTitle);
    }

    @Override
    public void trackPodcastPlayed(String podcastTitle) {
        track("Podcast Played", "Podcast Title", podcastTitle);
    }

    @Override
    public void trackPodcastsOpenScreen() {

    }

    @Override
    public void trackPreviousPhotoView(String trackType, String trackIdentifier) {

    }

    @Override
    public void trackProgrammesDetailView(String stationId, String podcastId, String podcastTitle,String podcastImage) {
        // Logged as "Show Selected" with the podcast title under "Show Title"; the station and
        // podcast ids are dropped.
        track("Show Selected", "Show Title", podcastTitle);
    }

    @Override
    public void trackProgrammesLandingView() {
        // Programme screens are reported under the "Shows" name.
        logger.logEvent("Shows Landing View");
    }

    @Override
    public void trackProgrammesOpenScreen() {

    }

    @Override
    public void trackProgrammeClick(String id, String name) {

    }

    @Override
    public void trackProgrammesMoreClick(String name) {

    }

    @Override
    public void trackProgrammesCalendarView(String id) {

    }

    @Override
    public void trackProgrammesViewType(String listType, String tackTitle, String subListType) {
        // The event name comes from the caller: subListType becomes the event, tackTitle is sent
        // under "Station Id", and listType is unused. Example: ("grid", "s1", "Weekly") logs
        // "Weekly" with {"Station Id": "s1"}.
        track(subListType, "Station Id", tackTitle);
    }

    @Override
    public void trackProgrammeSharing(String id, String name) {

    }

    @Override
    public void trackProgrammesListView(String programmeId) {

    }

    @Override
    public void trackProgrammesView(String id, String listType) {

    }

    @Override
    public void trackSetAlarmView(String action, String panel) {

    }

    @Override
    public void trackSetStartAlarm(String action) {
        logger.logEvent("Alarm Start ON");
    }

    @Override
    public void trackSetStopAlarm(String action) {
        logger.logEvent("Alarm Stop ON");
    }

    @Override
    public void trackShareContent(String action) {

    }

    @Override
    public void trackSideMenuPlayButtonClick(String id, String title) {

    }

    @Override
    public void trackSideMenuSelectedItem(String item) {

    }

    @Override
    public void trackSplashAdClick() {

    }

    @Override
    public void trackSplashAdSkip() {

    }

    @Override
    public void trackStationSelected(String stationId, String stationTitle) {
        // Sends the station id; stationTitle is dropped.
        track("Station Selected", "Station Id", stationId);
    }

    @Override
    public void trackStationsListView() {

    }

    @Override
    public void trackStreamPlayerAtFixedPeriod(String stationTitle, String stationId, RadioactiveServiceClient radioactiveServiceClient) {

    }

    @Override
    public void trackStreamPlayerProgress(String id, String title, int progress) {

    }

    @Override
    public void trackStreamPlayerView() {

    }

    @Override
    public void trackStreamStartByAlarm() {
        // A bare event with no parameters, like the other alarm events.
        logger.logEvent("Alarm Started Stream");
    }

    @Override
    public void trackStreamStopByAlarm() {
        logger.logEvent("Alarm Stopped Stream");
    }

    @Override
    public void trackTabClick(String tabName) {

    }

    @Override
    public void trackVideoPlaylistDetailView(String id, String playlistTitle, String playlistDescription, String tracks) {
        // Only the playlist title is sent; id, description and tracks are dropped.
        track("Video Playlist Selected", "Playlist Title", playlistTitle);
    }

    @Override
    public void trackVideoPlaylistItemClick(String id, String playlistTitle, String videoTitle) {

    }

    @Override
    public void trackXPercentOfVideoPlayed(String id, String title, String videoUrl, String videoImage, int percent, String playlistTitle, int currentPosition, int duration) {

    }

    @Override
    public void trackAutoPlay(String playlistId, String id) {

    }

    @Override
    public void trackVideoAlbumView(String tackTitle, String album) {

    }

    @Override
    public void trackVideoAtFixedPeriod(String id) {

    }

    @Override
    public void trackVideoPlaylistClick(String id, String name) {

    }

    @Override
    public void trackVideoPlaybackComplete(String id) {

    }
    @Override
    public void trackVideoPlaybackStart(String id) {

    }

    @Override
    public void trackVideoPlaybackPlay(String id) {

    }

    @Override
    public void trackVideoPlaybackStop(String id) {

    }

    @Override
    public void trackVideoView(String tackTitle, String source, String id, String sourceTitle, String sourceId, String sourceUrl, int currentPosition) {
        // The video id, not a title, is sent under "Video Title"; the position and source
        // arguments are dropped.
        track("Video Played", "Video Title", id);
    }

    @Override
    public void trackVideosLandingView() {
        // The landing event for videos is named after playlists, and no parameters are attached.
        logger.logEvent("Video Playlists Landing View");
    }

    @Override
    public void trackVideosOpenScreen() {

    }

}

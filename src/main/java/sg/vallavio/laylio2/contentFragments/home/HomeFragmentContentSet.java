/*
 * Holds the home screen's content lists by type and hands each one back as a list of the common
 * RadioactiveContentObject type. The constructor stores the eight typed lists. Every getter calls
 * addContentToRadioactiveObjectList with a fixed key, which copies the matching list into a new
 * one.
 */
package sg.vallavio.laylio2.contentFragments.home;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.partnercontacts.PartnerContact;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.videos.VideoPlaylist;

public class HomeFragmentContentSet {

  private List<DJ> djs;
  private List<Programme> programmes;
  private List<Event> events;
  private List<PhotoAlbum> photoAlbums;
  private List<VideoPlaylist> videoPlaylists;
  private List<Playlist> playlists;
  private List<Feed> feeds;
  private List<PartnerContact> partnerContacts;


  /**
   * The lists are kept as given, not copied, so later changes made by the caller show through the
   * getters.
   */
  public HomeFragmentContentSet(List<DJ> djs, List<Programme> programmes,
      List<Event> events, List<PhotoAlbum> photoAlbums,
      List<VideoPlaylist> videoPlaylists, List<Playlist> playlists, List<Feed> feeds, List<PartnerContact> partnerContacts) {

    this.djs = djs;
    this.programmes = programmes;
    this.events = events;
    this.photoAlbums = photoAlbums;
    this.videoPlaylists = videoPlaylists;
    this.playlists = playlists;
    this.feeds = feeds;
    this.partnerContacts = partnerContacts;

  }

  /**
   * Copying into a new ArrayList lets a typed list such as List<DJ> be returned as
   * List<RadioactiveContentObject>, which Java generics do not allow by a plain cast. Each call
   * gives a fresh list, so callers can change it without touching the stored one. An unknown key
   * matches no case and yields an empty list, and a null stored list makes addAll throw a
   * NullPointerException.
   */
  private List<RadioactiveContentObject> addContentToRadioactiveObjectList(String contentType){
    List<RadioactiveContentObject> radioactiveContentObjectList = new ArrayList<>();

    switch (contentType) {
      case "djs":
        radioactiveContentObjectList.addAll(djs);
        break;
      case "programmes":
        radioactiveContentObjectList.addAll(programmes);
        break;
      case "events":
        radioactiveContentObjectList.addAll(events);
        break;
      // The key for playlists is "audioplaylists", which is the key getPlaylists passes.
      case "audioplaylists":
        radioactiveContentObjectList.addAll(playlists);
        break;
      case "videoplaylists":
        radioactiveContentObjectList.addAll(videoPlaylists);
        break;
      case "photoalbums":
        radioactiveContentObjectList.addAll(photoAlbums);
        break;
      case "feeds":
        radioactiveContentObjectList.addAll(feeds);
        break;
      case "partnercontacts":
        radioactiveContentObjectList.addAll(partnerContacts);
        break;
    }
    return radioactiveContentObjectList;
  }

  public List<RadioactiveContentObject> getDjs() {
    return addContentToRadioactiveObjectList("djs");
  }

  public List<RadioactiveContentObject> getEvents() {
    return addContentToRadioactiveObjectList("events");
  }

  public List<RadioactiveContentObject> getFeeds() {
    return addContentToRadioactiveObjectList("feeds");
  }

  public List<RadioactiveContentObject> getPartnerContacts() {
    return addContentToRadioactiveObjectList("partnercontacts");
  }

  public List<RadioactiveContentObject> getPhotoAlbums() {
    return addContentToRadioactiveObjectList("photoalbums");
  }

  public List<RadioactiveContentObject> getPlaylists() {
    return addContentToRadioactiveObjectList("audioplaylists");
  }

  public List<RadioactiveContentObject> getProgrammes() {
    return addContentToRadioactiveObjectList("programmes");
  }

  public List<RadioactiveContentObject> getVideoPlaylists() {
    return addContentToRadioactiveObjectList("videoplaylists");
  }

}

package sg.vallavio.laylio2;

/**
 * A search text with the content it matched. The content sections only declare a subject of it
 * (FeedsMultiplexerFragment, PhotoAlbumMultiplexerFragment); nothing reads it yet.
 */
public class SearchFilterWithResults<T> {
}

/*
 * The Retrofit endpoints the app calls, relative to ApiClient's base URL. List calls return JSON
 * arrays that Gson maps into the models, while the lyrics and add-to-playlist calls return raw
 * JSON objects.
 */
package tj.yahya.ovozz.services;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import tj.yahya.ovozz.models.Album;
import tj.yahya.ovozz.models.Artist;
import tj.yahya.ovozz.models.Category;
import tj.yahya.ovozz.models.Playlist;
import tj.yahya.ovozz.models.Track;

/**
 * The app's API. Every list is paged by offset and limit; a null query or id leaves its filter out.
 */
public interface ApiService {

    /**
     * Backs AlbumsFragment; the offset grows by 10 per page.
     */
    @GET("albums")
    Call<ArrayList<Album>> getAlbums(@Query("offset") int offset, @Query("limit") int limit, @Query("query") String query);

    @GET("artists")
    Call<ArrayList<Artist>> getArtists(@Query("offset") int offset, @Query("limit") int limit, @Query("query") String query);

    /**
     * The playlist dialog asks for offset 0, limit 100 and a null query.
     */
    @GET("playlists")
    Call<ArrayList<Playlist>> getPlaylists(@Query("offset") int offset, @Query("limit") int limit, @Query("query") String query);

    @GET("categories")
    Call<ArrayList<Category>> getCategories(@Query("offset") int offset, @Query("limit") int limit, @Query("query") String query);

    /** Tracks, newest first. */
    @GET("tracks")
    Call<ArrayList<Track>> getTracks(@Query("offset") int offset, @Query("limit") int limit, @Query("query") String query);

    /**
     * This is the same path as the query form above. Each non-null filter adds its own query
     * parameter, and the filters are combined in the one request.
     */
    @GET("tracks")
    Call<ArrayList<Track>> getTracks(@Query("offset") int offset, @Query("limit") int limit, @Query("category") String category,
                                     @Query("album") String album, @Query("artist") String artist, @Query("playlist") String playlist);

    /** ids is a comma-separated list. */
    @GET("tracks")
    Call<ArrayList<Track>> getTracksById(@Query("ids") String ids);

    /** Playlists whose id is greater than the given one. */
    @GET("playlists/newer")
    Call<ArrayList<Playlist>> getNewerPlaylists(@Query("id") String id);

    /** An object whose "lyrics" is the text, "" when none is known. */
    @GET
    Call<JsonObject> getLyrics(@Url String url, @Query("format") String format, @Query("artist") String artist, @Query("title") String title);

    /**
     * Both ids go as query parameters on a POST with no body.
     */
    @POST("playlists/add")
    Call<JsonObject> addToPlaylist(@Query("playlist") long playlist, @Query("track") int track);
}

/*
 * Tests the app's start. It builds HostActivity against the test API server and waits until the
 * first fragment is a home screen with all five sections filled. It then prints each section's
 * names on one line, checks that the ad area holds the placeholder banner, and draws the window
 * into target/home.png. NATIVE graphics mode makes Robolectric render real pixels, so the saved
 * image shows the screen as laid out.
 */
package fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Function;

import tj.yahya.ovozz.AppTest;
import tj.yahya.ovozz.R;
import tj.yahya.ovozz.fragments.host.HostActivity;
import tj.yahya.ovozz.models.Album;
import tj.yahya.ovozz.models.Artist;
import tj.yahya.ovozz.models.Category;
import tj.yahya.ovozz.models.Playlist;
import tj.yahya.ovozz.models.Track;

/**
 * The start: HostActivity against the stand-in server shows the home screen. Run alone (README) it
 * prints what the home screen shows and saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsHomeScreen() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The fragment is taken as the first one the manager holds, not looked up by container id
        // as HostTest does.
        HomeFragment home = (HomeFragment) host.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> home.categories.size() == 4 && home.albums.size() == 10 && home.artists.size() == 10
                && home.playlists.size() == 10 && home.tracks.size() == 10);
        print("Albums", home.albums, Album::getTitle);
        print("Artists", home.artists, Artist::getName);
        print("Playlists", home.playlists, Playlist::getTitle);
        print("New releases", home.tracks, Track::getTitle);
        print("Categories", home.categories, Category::getTitle);
        LinearLayout ad = host.findViewById(R.id.adView);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

        View screen = host.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static <T> void print(String section, List<T> items, Function<T, String> name) {
        StringBuilder names = new StringBuilder(section + ":");
        for (T item : items) {
            // Each name follows " | ", as in "Albums: | A | B"; an empty section prints only its
            // heading.
            names.append(" | ").append(name.apply(item));
        }
        System.out.println(names);
    }
}

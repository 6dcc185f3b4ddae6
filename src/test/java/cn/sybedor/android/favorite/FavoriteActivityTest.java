package cn.sybedor.android.favorite;

import static cn.sybedor.android.filebrowser.activity.Browse.follow;
import static cn.sybedor.android.filebrowser.activity.Browse.menu;
import static cn.sybedor.android.filebrowser.activity.Browse.privateSpace;
import static cn.sybedor.android.filebrowser.activity.Browse.signIn;
import static cn.sybedor.android.filebrowser.activity.Browse.waitForName;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sybedor.android.HostApp;
import cn.sybedor.android.filebrowser.activity.Browse;
import cn.sybedor.android.filebrowser.activity.FileBrowserActivity;
import cn.sybedor.android.gallery.DescendantNotifyingResolver;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.e.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Favourites: set from the browser's row menu and listed by FavoriteActivity, also offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = DescendantNotifyingResolver.class)
public class FavoriteActivityTest {

    @Rule
    public final ExternalResource server = Browse.server();

    @Test
    public void aFavouriteIsListedOfflineUntilCancelled() throws Exception {
        HomeActivity home = signIn();
        FileBrowserActivity browser = privateSpace(home);
        waitForName(browser, "photo.png", true);
        menu(browser, "photo.png", R.string.favorite);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        home.findViewById(R.id.favorite_layout).performClick();
        FavoriteActivity favorites = follow(home, FavoriteActivity.class);
        waitForName(favorites, "photo.png", true);
        shadowOf(network).setActiveNetworkInfo(online);
        menu(favorites, "photo.png", R.string.cancel_favorite);
        waitForName(favorites, "photo.png", false);
    }
}

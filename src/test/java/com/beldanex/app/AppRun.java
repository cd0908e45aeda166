package com.beldanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.SiteServer;

/** Runs the app under Robolectric against the stand-in site, as a phone would: from Splash on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    static final Path SITE = Paths.get("stubs/site");
    static SiteServer site;

    @Before
    public void startSite() throws Exception {
        if (site == null) {
            site = SiteServer.startAsProxy(SITE);
        }
    }

    /** Idles the main looper, where onPostExecute and the handlers run, until done (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Splash startSplash() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** The intent of the screen that the activity started last, which the phone would open. */
    static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static PreHome startPreHome() throws InterruptedException {
        return followToPreHome(startSplash());
    }

    /** PreHome, once its category index ("All", Dogs, Cats) is in. */
    static PreHome followToPreHome(Splash splash) throws InterruptedException {
        PreHome preHome = Robolectric.buildActivity(PreHome.class, next(splash, PreHome.class)).setup().get();
        waitFor(() -> PreHome.onlyCatNames.size() == 3);
        return preHome;
    }

    /** Home, once its list is loaded and shows its rows. */
    static Home openHome(Intent intent) throws InterruptedException {
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        waitFor(() -> home.findViewById(R.id.loadingPanel).getVisibility() == View.GONE && list(home).getChildCount() > 0);
        return home;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** Opens the category dialog from the toolbar's menu item and chooses the row titled category. */
    static void chooseCategory(AppCompatActivity activity, String category) {
        openCategories(activity);
        tapCategory(categoryList(activity), category);
    }

    @SuppressWarnings("unchecked")
    static void tapCategory(ListView catList, String category) {
        tapRow(catList, ((ArrayAdapter<String>) catList.getAdapter()).getPosition(category));
    }

    static void openCategories(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.dogs, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The list of the category dialog that the activity shows. */
    static ListView categoryList(AppCompatActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Constants.COUNT);
        return dialog.getDialog().findViewById(R.id.catList);
    }

    /** The row that the list's adapter makes for position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }
}

package com.beldanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.SiteServer;

public class PreHomeTest extends AppRun {

    @Test
    public void splashDownloadsTheHomeImagesKeepsOneTheSiteLacksAsNullAndOpensPreHome() throws Exception {
        // Copies the site's 2016/03 uploads without footer.jpg, so one image Splash fetches is
        // missing.
        Path lacking = Files.createTempDirectory("site");
        Path images = Files.createDirectories(lacking.resolve("uploads/2016/03"));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(SITE.resolve("uploads/2016/03"))) {
            for (Path file : files) {
                if (!file.endsWith("footer.jpg")) {
                    Files.copy(file, images.resolve(file.getFileName()));
                }
            }
        }
        // startAsProxy repoints the JVM's proxy at this copy, so the app's HTTP calls go here
        // instead of to the shared site.
        SiteServer lackingSite = SiteServer.startAsProxy(lacking);
        try {
            Splash splash = startSplash();
            assertNotNull(((ImageView) splash.findViewById(R.id.launcherIcon)).getDrawable());
            next(splash, PreHome.class);
            // All ten keys stay in the map though one download failed: the failed one is kept with
            // a null value, not dropped.
            assertEquals(10, Splash.bitmapHashMap.size());
            assertNull(Splash.bitmapHashMap.get("catSeeingFishPreHome"));
            // Every other key of urlHashMap has a bitmap, so only the missing file failed.
            for (String key : Splash.urlHashMap.keySet()) {
                if (!key.equals("catSeeingFishPreHome")) {
                    assertNotNull(key, Splash.bitmapHashMap.get(key));
                }
            }
        } finally {
            lackingSite.stop();
            // Without this, later tests in the same JVM would reach the stopped server.
            site.useAsProxy();
        }
    }

    @Test
    public void preHomeShowsTitleImagesAndCategoryIndex() throws Exception {
        PreHome preHome = startPreHome();
        Toolbar toolbar = preHome.findViewById(R.id.toolbar);
        assertEquals(preHome.getString(R.string.full_name), toolbar.getTitle());
        ImageView logo = preHome.findViewById(R.id.logoPreHome);
        // The logo shows the bitmap Splash stored under logoPreHome.
        assertEquals(Splash.bitmapHashMap.get("logoPreHome"), ((BitmapDrawable) logo.getDrawable()).getBitmap());
        ImageView footer = preHome.findViewById(R.id.catSeeingFishPreHome);
        assertNotNull(((BitmapDrawable) footer.getDrawable()).getBitmap());
        // All comes first, ahead of the site's categories in the order the posts first name them.
        assertEquals(Arrays.asList("All", "Dogs", "Cats"), PreHome.onlyCatNames);
    }

    @Test
    public void productsButtonOpensHomeWithEveryProduct() throws Exception {
        PreHome preHome = startPreHome();
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the button by its label text, then clicks it as a user would.
        preHome.getWindow().getDecorView().findViewsWithText(buttons, preHome.getString(R.string.products),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // The sample site has three products, and the products button shows every one.
        assertEquals(3, list(openHome(next(preHome, Home.class))).getCount());
    }

    @Test
    public void categoryMenuTitlesTheItemAndOpensHomeForThatCategory() throws Exception {
        PreHome preHome = startPreHome();
        // Choosing Cats retitles the menu item and starts Home with Cats as the "from" extra.
        chooseCategory(preHome, "Cats");
        Toolbar toolbar = preHome.findViewById(R.id.toolbar);
        assertEquals("Cats", toolbar.getMenu().findItem(R.id.dogs).getTitle().toString());
        Intent intent = next(preHome, Home.class);
        assertEquals("Cats", intent.getStringExtra("from"));
        // Cats matches two of the three products.
        assertEquals(2, list(openHome(intent)).getCount());
    }

    @Test
    public void categoryDialogOpenedWhileANewerIndexLoadsKeepsWorking() throws Exception {
        PreHome first = startPreHome();
        Path dogsOnly = Files.createTempDirectory("site");
        // The second site has a single post, in Dogs, so its index gives PreHome two names, All
        // and Dogs, instead of three.
        Files.write(dogsOnly.resolve("posts.json"), "[{\"id\": 101, \"categories\": [{\"id\": 3, \"title\": \"Dogs\"}]}]".getBytes());
        SiteServer dogsOnlySite = SiteServer.startAsProxy(dogsOnly);
        try {
            ArrayList<Runnable> background = new ArrayList<>();
            // Collects AsyncTask background work in a list instead of running it, so the dialog
            // can be opened before the newer index arrives.
            ShadowPausedAsyncTask.overrideExecutor(background::add);
            PreHome preHome = Robolectric.buildActivity(PreHome.class, new Intent(first, PreHome.class)).setup().get();
            openCategories(preHome);
            // Runs the first queued task to its end on a plain thread; waitFor then lets its
            // onPostExecute run on the main looper.
            Thread getPosts = new Thread(background.get(0));
            getPosts.start();
            getPosts.join();
            waitFor(() -> PreHome.onlyCatNames.size() == 2);
            // The user taps the Dogs row of the open dialog
            ListView catList = categoryList(preHome);
            // Row 1 is Dogs in the old index and in the new one.
            View dogs = catList.getChildAt(1);
            // Aims at the row's centre in the list's coordinates: half its width, and its top plus
            // half its height.
            float x = dogs.getWidth() / 2f, y = dogs.getTop() + dogs.getHeight() / 2f;
            // A down and an up touch, with event times 0 and 100 ms, go through the list's own
            // touch handling instead of performItemClick.
            catList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            catList.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
            // ListView posts the click on touch up, so the looper must run before the Home intent
            // exists.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("Dogs", next(preHome, Home.class).getStringExtra("from"));
        } finally {
            dogsOnlySite.stop();
            site.useAsProxy();
        }
    }

    @Test
    public void categoryChosenInTheDialogRestoredAfterARotationTitlesTheNewMenuAndOpensHome() throws Exception {
        // Keeps the controller so the activity can be recreated as on a rotation.
        ActivityController<PreHome> controller = Robolectric.buildActivity(PreHome.class, next(startSplash(), PreHome.class)).setup();
        waitFor(() -> PreHome.onlyCatNames.size() == 3);
        openCategories(controller.get());
        // recreate rebuilds PreHome from saved state; the dialog comes back, and onlyCatNames,
        // being static, stays filled.
        PreHome preHome = controller.recreate().get();
        tapCategory(categoryList(preHome), "Cats");
        // The tap dismissed the restored dialog, so no fragment is left under the COUNT tag.
        assertNull(preHome.getSupportFragmentManager().findFragmentByTag(Constants.COUNT));
        Toolbar toolbar = preHome.findViewById(R.id.toolbar);
        // The title must land on the recreated activity's menu, not the destroyed one's.
        assertEquals("Cats", toolbar.getMenu().findItem(R.id.dogs).getTitle().toString());
        assertEquals("Cats", next(preHome, Home.class).getStringExtra("from"));
    }
}

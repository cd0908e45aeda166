package com.beldanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import stub.SiteServer;

public class PreHomeTest extends AppRun {

    @Test
    public void splashDownloadsTheHomeImagesKeepsOneTheSiteLacksAsNullAndOpensPreHome() throws Exception {
        Path lacking = Files.createTempDirectory("site");
        Path images = Files.createDirectories(lacking.resolve("uploads/2016/03"));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(SITE.resolve("uploads/2016/03"))) {
            for (Path file : files) {
                if (!file.endsWith("footer.jpg")) {
                    Files.copy(file, images.resolve(file.getFileName()));
                }
            }
        }
        SiteServer lackingSite = SiteServer.startAsProxy(lacking);
        try {
            Splash splash = startSplash();
            assertNotNull(((ImageView) splash.findViewById(R.id.launcherIcon)).getDrawable());
            next(splash, PreHome.class);
            assertEquals(10, Splash.bitmapHashMap.size());
            assertNull(Splash.bitmapHashMap.get("catSeeingFishPreHome"));
            for (String key : Splash.urlHashMap.keySet()) {
                if (!key.equals("catSeeingFishPreHome")) {
                    assertNotNull(key, Splash.bitmapHashMap.get(key));
                }
            }
        } finally {
            lackingSite.stop();
            site.useAsProxy();
        }
    }

    @Test
    public void preHomeShowsTitleImagesAndCategoryIndex() throws Exception {
        PreHome preHome = startPreHome();
        Toolbar toolbar = preHome.findViewById(R.id.toolbar);
        assertEquals(preHome.getString(R.string.full_name), toolbar.getTitle());
        ImageView logo = preHome.findViewById(R.id.logoPreHome);
        assertEquals(Splash.bitmapHashMap.get("logoPreHome"), ((BitmapDrawable) logo.getDrawable()).getBitmap());
        ImageView footer = preHome.findViewById(R.id.catSeeingFishPreHome);
        assertNotNull(((BitmapDrawable) footer.getDrawable()).getBitmap());
        assertEquals(Arrays.asList("All", "Dogs", "Cats"), PreHome.onlyCatNames);
    }

    @Test
    public void productsButtonOpensHomeWithEveryProduct() throws Exception {
        PreHome preHome = startPreHome();
        ArrayList<View> buttons = new ArrayList<>();
        preHome.getWindow().getDecorView().findViewsWithText(buttons, preHome.getString(R.string.products),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals(3, list(openHome(next(preHome, Home.class))).getCount());
    }

    @Test
    public void categoryMenuTitlesTheItemAndOpensHomeForThatCategory() throws Exception {
        PreHome preHome = startPreHome();
        chooseCategory(preHome, "Cats");
        Toolbar toolbar = preHome.findViewById(R.id.toolbar);
        assertEquals("Cats", toolbar.getMenu().findItem(R.id.dogs).getTitle().toString());
        Intent intent = next(preHome, Home.class);
        assertEquals("Cats", intent.getStringExtra("from"));
        assertEquals(2, list(openHome(intent)).getCount());
    }
}

/*
 * Checks the product list screen: which products it shows for the category passed in the "from"
 * extra, how its toolbar category menu refilters it, and what a row tap hands to Detail. Each test
 * starts from Splash, so the category index and home images load as they would on a phone.
 */
package com.beldanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppRun {

    /**
     * Reads a row's TextView by id, trimmed so surrounding whitespace in the shown text does not
     * break the comparisons.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void listShowsTheChosenCategorysProductsOnceOnEveryVisit() throws Exception {
        PreHome preHome = startPreHome();
        preHome.onClickProductsButton(null);
        ListView all = list(openHome(next(preHome, Home.class)));
        assertEquals(3, all.getCount());
        // Row 2 is the third product; its categories column joins Dogs and Cats with a comma.
        View row = row(all, 2);
        assertEquals("Skin Oil", text(row, R.id.headerItem));
        assertEquals("Omega oil for a shiny coat.", text(row, R.id.descItem));
        assertEquals("Dogs, Cats", text(row, R.id.itemCats));
        // Product images arrive after the rows, so the first row's picture needs its own wait
        // beyond openHome.
        waitFor(() -> ((ImageView) all.getChildAt(0).findViewById(R.id.imageItem)).getDrawable() != null);

        // Chooses again from PreHome, not Home, so the second visit must bring a fresh, filtered
        // list rather than the earlier three rows.
        chooseCategory(preHome, "Dogs");
        ListView dogs = list(openHome(next(preHome, Home.class)));
        assertEquals(2, dogs.getCount());
        assertEquals("Joint Care Chews", text(row(dogs, 0), R.id.headerItem));
        assertEquals("Skin Oil", text(row(dogs, 1), R.id.headerItem));
    }

    @Test
    public void categoryMenuRefiltersTheListAndToastsTheCount() throws Exception {
        Home home = openHome(new Intent(startPreHome(), Home.class));
        // The toast must carry the chosen category's product count, two for Cats.
        chooseCategory(home, "Cats");
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The menu item with id dogs takes the chosen category's name as its title.
        assertEquals("Cats", toolbar.getMenu().findItem(R.id.dogs).getTitle().toString());
        assertEquals("2", ShadowToast.getTextOfLatestToast());
        ListView list = list(home);
        assertEquals(2, list.getCount());
        assertEquals("Calm Drops", text(row(list, 0), R.id.headerItem));
    }

    @Test
    public void rowTapInAFilteredListOpensThatProductsDetail() throws Exception {
        // Sets the same "from" extra that PreHome's category menu passes (see PreHomeTest), so the
        // Dogs list opens directly.
        Intent dogs = new Intent(startPreHome(), Home.class).putExtra("from", "Dogs");
        Home home = openHome(dogs);
        // Row 1 of the Dogs list is Skin Oil, id 103; the extras must name that product, not
        // whatever sits at row 1 of the full list.
        tapRow(list(home), 1);
        Bundle detail = next(home, Detail.class).getExtras();
        assertNotNull(detail);
        assertEquals(103, detail.getInt("id"));
        assertEquals("http://vetshop.example/app/wp-content/uploads/2016/04/skin-oil.jpg", detail.getString("image"));
        // The description goes over as the site's raw HTML text.
        assertEquals("<p>Skin Oil feeds the coat of dogs and cats. One pump on the food.</p>",
                detail.getString("description"));
    }
}

/*
 * Checks the product detail screen that a tap in Home opens: its description, image and leaflet
 * list, and that a leaflet tap hands the leaflet's URL to a browser view intent. openDetail walks
 * from Splash through PreHome and Home, then builds Detail from the intent Home started, so each
 * test begins at the app's launch.
 */
package com.beldanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailTest extends AppRun {

    /** Detail as a tap on row (of every product) in Home opens it, once its leaflets are in. */
    static Detail openDetail(int row) throws InterruptedException {
        Home home = openHome(new Intent(startPreHome(), Home.class));
        tapRow(list(home), row);
        Detail detail = Robolectric.buildActivity(Detail.class, next(home, Detail.class)).setup().get();
        ListView pdfList = detail.findViewById(R.id.pdfList);
        // Waits for both the leaflet adapter and the image. openDetail(1) below relies on the
        // adapter being set even for a product with no leaflets, or this wait would time out.
        waitFor(() -> pdfList.getAdapter() != null && ((ImageView) detail.findViewById(R.id.imageDetail)).getDrawable() != null);
        return detail;
    }

    @Test
    public void detailShowsDescriptionImageAndLeafletsOrHidesAnEmptyList() throws Exception {
        Detail detail = openDetail(0);
        assertEquals("Joint Care Chews support the joints of older dogs. One chew a day with food.",
                ((TextView) detail.findViewById(R.id.descDetail)).getText().toString().trim());
        ListView pdfList = detail.findViewById(R.id.pdfList);
        assertEquals(View.VISIBLE, pdfList.getVisibility());
        assertEquals(2, pdfList.getCount());
        assertEquals("Product leaflet", pdfList.getAdapter().getItem(0));
        assertEquals("Dosage chart", pdfList.getAdapter().getItem(1));
        // A positive height means the list was sized to its rows, since WRAP_CONTENT and
        // MATCH_PARENT are negative constants.
        assertTrue(pdfList.getLayoutParams().height > 0);

        // Row 1 of the list is a product without leaflets, so its list is hidden rather than shown
        // empty.
        assertEquals(View.GONE, openDetail(1).findViewById(R.id.pdfList).getVisibility());
    }

    @Test
    public void leafletTapOpensItsUrlInTheBrowser() throws Exception {
        Detail detail = openDetail(0);
        ListView pdfList = detail.findViewById(R.id.pdfList);
        // Taps the second leaflet, Dosage chart, whose URL the browser intent must carry.
        pdfList.performItemClick(pdfList.getChildAt(1), 1, 1);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://vetshop.example/app/wp-content/uploads/leaflets/joint-care-dosage.pdf",
                browser.getDataString());
    }
}

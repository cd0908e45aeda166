/*
 * Checks that ServerCall turns failures into its error JSON (a non-200 status, a refused
 * connection, no active network) and that Home, with no network, shows an error toast and keeps
 * its loading panel visible.
 */
package com.beldanex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServerCallTest extends AppRun {

    @Test
    public void httpErrorStatusOrNoAnswerComesBackAsErrorJson() throws Exception {
        ServerCall serverCall = new ServerCall(RuntimeEnvironment.getApplication());
        // No sample post has id 999, so the site answers with a non-200 status.
        serverCall.setUrl(Constants.PREFIX_POST_ID_DATA + "999");
        // ServerCall never reads its params, so null does no harm.
        JSONObject answer = new JSONObject(serverCall.call(null));
        assertEquals(Constants.ERROR, answer.getString(Constants.STATUS));
        assertEquals(Constants.HTTP_STATUS_ERROR, answer.getString(Constants.ERROR));

        int closedPort;
        // Binds a free port and closes it at once, leaving a port where most likely nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // With the proxy there the connect throws an IOException, which call reports as
        // NO_INTERNET_CONNECTION.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            assertEquals(Constants.NO_INTERNET_CONNECTION, new JSONObject(serverCall.call(null)).getString(Constants.ERROR));
        } finally {
            // Points the proxy back at the shared site for the later tests.
            site.useAsProxy();
        }
    }

    @Test
    public void noConnectionComesBackAsErrorJsonThatHomeReports() throws Exception {
        PreHome preHome = startPreHome();
        // With no active network, call returns its error before opening any connection.
        shadowOf((ConnectivityManager) preHome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServerCall serverCall = new ServerCall(preHome);
        serverCall.setUrl(Constants.GET_ALL_POST_IDS);
        assertEquals(Constants.NO_INTERNET_CONNECTION, new JSONObject(serverCall.call(null)).getString(Constants.ERROR));

        Home home = Robolectric.buildActivity(Home.class, new Intent(preHome, Home.class)).setup().get();
        // Home's load meets the same missing network; the toast must read error and the loading
        // panel must stay visible.
        waitFor(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.loadingPanel).getVisibility());
    }
}

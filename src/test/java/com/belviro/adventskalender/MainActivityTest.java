/*
 * Drives MainActivity under Robolectric against the app's shared preferences, checking the card
 * grid, the menu actions, the coin balance and the rules for opening a door. Each test seeds its
 * state first: opened doors and coins go into the preferences, and today's date goes into the file
 * named by FAKETIME_TIMESTAMP_FILE. Only then does start() build the activity and drain the main
 * looper. tap() clicks a card found by its title and drains the looper again, so dialogs, toasts
 * and preference writes can be asserted straight after. The door 24 tests send HTTP through a
 * local server and read the posted request back from a queue.
 */
package com.belviro.adventskalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uses the same file name and mode the app reads, so whatever is committed here is what
     * MainActivity sees on start.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication()
            .getSharedPreferences("AdventskalenderPref", Context.MODE_PRIVATE);

    // MainActivity reads today from java.util.Calendar: libfaketime (pom.xml) reads this file
    private static void today(String date) throws IOException {
        try (FileWriter out = new FileWriter(System.getenv("FAKETIME_TIMESTAMP_FILE"))) {
            // The leading @ with a fixed 10:00 time gives an absolute timestamp; a test may call
            // this after start(), since only the last date written before a tap is asserted on.
            out.write("@" + date + " 10:00:00\n");
        }
    }

    private void opened(int from, int to) {
        // Both bounds are inclusive, e.g. opened(1, 2) writes KEY_TAG1 and KEY_TAG2; commit()
        // stores each value synchronously, before the activity reads them.
        for (int door = from; door <= to; door++) {
            pref.edit().putBoolean("KEY_TAG" + door, true).commit();
        }
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs whatever was posted to the main looper during startup, so the grid's children exist
        // before card() looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView card(MainActivity activity, int door) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Only laid-out children are searched, so these tests need all 24 cards on screen at once;
        // a miss throws with the door number instead of returning null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.item_txt_title);
            if (title.getText().toString().equals(String.valueOf(door))) {
                return title;
            }
        }
        throw new AssertionError("no card " + door);
    }

    private static void tap(MainActivity activity, int door) {
        ((View) card(activity, door).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheCardsInTheirOrderAndOpenedDoorsInRed() {
        opened(5, 5);
        MainActivity activity = start();

        assertTrue(activity.getSupportActionBar().isShowing());
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill; four items
        // are expected, matching the four ids the other tests click.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.recycler_view)).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals("Verdiene M\u00fcnzen", menu.findItem(R.id.menu_item_getCoins).getTitle().toString());
        assertEquals(4, menu.size());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.append(((TextView) grid.getChildAt(i).findViewById(R.id.item_txt_title)).getText()).append(' ');
        }
        // Cards follow a fixed shuffled order, not 1 to 24: counting from 0, position 3 holds door
        // 4, which is why binding position 3 below yields the title 4.
        assertEquals("16 2 12 4 23 14 7 18 21 1 11 3 13 6 19 10 17 8 15 20 9 22 5 24 ", titles.toString());
        assertEquals(Color.RED, card(activity, 5).getCurrentTextColor());
        assertFalse(card(activity, 4).getCurrentTextColor() == Color.RED);

        // a holder that showed opened door 5, reused on scrolling for door 4 at position 3
        RecyclerView.ViewHolder holder = grid.getChildViewHolder((View) card(activity, 5).getParent().getParent());
        // Binding an unopened door into a holder that last showed a red card checks that the
        // colour is reset rather than kept.
        grid.getAdapter().onBindViewHolder(holder, 3);
        TextView reused = holder.itemView.findViewById(R.id.item_txt_title);
        assertEquals("4", reused.getText().toString());
        assertFalse(reused.getCurrentTextColor() == Color.RED);
    }

    @Test
    public void startWithoutNetworkToastsAndFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi and no mobile network info, the activity's connectivity check finds no
        // network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        // Only create() is run, because the toast and the finish already happen while the activity
        // is being created.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals("Bitte zuerst Internet einschalten!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity activity = start();
        // Robolectric records the intent passed to startActivity instead of launching it, so
        // getNextStartedActivity returns the share intent.
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id="));
    }

    @Test
    public void helpAndCoinsShowTheirDialogs() {
        // The balance is seeded so that the coins dialog message can be matched exactly.
        pref.edit().putInt("Coins", 30).commit();
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals("Hilfe!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(activity).clickMenuItem(R.id.coins);
        AlertDialog coins = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deine M\u00fcnzen", shadowOf(coins).getTitle());
        assertEquals("Du hast gerade 30 M\u00fcnzen", shadowOf(coins).getMessage());
    }

    @Test
    public void earningCoinsAddsTheRewardAndOpensNoDoor() {
        MainActivity activity = start();
        // The rewarded ad's show() reports a reward of 10 synchronously, so the balance is 10
        // right after the click; the missing dialog and KEY_TAG1 show that earning coins opens no
        // door.
        shadowOf(activity).clickMenuItem(R.id.menu_item_getCoins);

        assertEquals(10, pref.getInt("Coins", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(pref.contains("KEY_TAG1"));
    }

    @Test
    public void doorOnItsDayOpensAfterTheAdAndShowsItsPartnerLink() throws IOException {
        today("2026-12-03");
        // With doors 1 and 2 opened, door 3 is due on its own day.
        opened(1, 2);
        MainActivity activity = start();
        tap(activity, 3);

        // Opening a door also runs the rewarded ad, so the 10 coins come from its reward; the card
        // then turns red.
        assertEquals(10, pref.getInt("Coins", 0));
        assertEquals(Color.RED, card(activity, 3).getCurrentTextColor());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Amazon", shadowOf(dialog).getTitle());
        WebView web = (WebView) shadowOf(dialog).getView();
        ShadowWebView shadowWeb = shadowOf(web);
        // The door's page opens in a WebView inside the dialog, and the page name ends in the door
        // number.
        assertEquals("http://shop.example/Amazon/amazon3.html", shadowWeb.getLastLoadedUrl());

        // Returning true means the dialog's client handles the link itself, and the last loaded
        // url shows it loads the link in the same WebView.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/offer"));
        assertEquals("http://shop.example/offer", shadowWeb.getLastLoadedUrl());

        // The negative button closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void doorWithEarlierDoorsForgottenNamesThem() throws IOException {
        today("2026-12-10");
        opened(2, 2);
        MainActivity activity = start();
        // Door 4 is due, but doors 1 and 3 were never opened: the toast names them in order and
        // KEY_TAG4 is not written.
        tap(activity, 4);

        assertEquals("Du hast die T\u00fcrchen 1, 3  davor vergessen!", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.contains("KEY_TAG4"));
    }

    @Test
    public void doorBeforeItsDayOrOutsideDecemberStaysShut() throws IOException {
        opened(1, 1);
        MainActivity activity = start();

        today("2026-12-01");
        // Door 2 on day 1 is before its day.
        tap(activity, 2);
        assertEquals("Es ist noch nicht so weit!", ShadowToast.getTextOfLatestToast());

        today("2026-11-30");
        // On day 30 of November, door 1's number is not ahead of the day, so it stays shut only
        // because the month is not December.
        tap(activity, 1);
        assertEquals("Es ist noch nicht so weit!", ShadowToast.getTextOfLatestToast());
        // A shut door never reaches the ad, so no dialog appears and no coins are added.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, pref.getInt("Coins", 0));
    }

    private AlertDialog doorTwentyFour() throws IOException {
        // With doors 1 to 23 opened and 230 coins, tapping door 24 on its day adds the ad's 10, so
        // the dialog shows 240.
        today("2026-12-24");
        opened(1, 23);
        pref.edit().putInt("Coins", 230).commit();
        tap(start(), 24);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("E-Mail", shadowOf(dialog).getTitle());
        assertEquals("Deine M\u00fcnzen: 240", shadowOf(dialog).getMessage());
        return dialog;
    }

    private static BlockingQueue<String> shop() throws IOException {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port; the queue's capacity of 4 is more than the one
        // request each test expects.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Each request is recorded as its URI, a space and its body.
                bodies.add(exchange.getRequestURI() + " " + new String(in.readAllBytes(), "UTF-8"));
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Java's HTTP code follows these properties, so requests for http urls go to this server
        // as a proxy; a proxy request carries the absolute url, which is why the recorded URI is
        // the full shop address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return bodies;
    }

    @Test
    public void doorTwentyFourPostsTheEmailAndCoins() throws Exception {
        BlockingQueue<String> bodies = shop();
        AlertDialog dialog = doorTwentyFour();

        ((EditText) shadowOf(dialog).getView()).setText("anna@example.org");
        // The positive button posts the address together with the coin count.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The post may complete after the click returns, so poll waits up to 20 seconds; form
        // encoding turns the @ into %40 in the body.
        assertEquals("http://shop.example/Adventskalender.php email=anna%40example.org&coins=240",
                bodies.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void doorTwentyFourCancelPostsNothing() throws Exception {
        BlockingQueue<String> bodies = shop();
        AlertDialog dialog = doorTwentyFour();

        // Cancelling closes the dialog, and a one-second poll that returns null shows nothing was
        // posted in that time.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(bodies.poll(1, TimeUnit.SECONDS));
    }
}

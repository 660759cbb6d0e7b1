/*
 * Runs a 24-door advent calendar grid in which each door is opened by watching a rewarded video
 * ad. A door click passes SessionManager.isValid, which requires all earlier doors to be viewed,
 * and then a December date check. setViewAd stores the zero-based door index and an ad is loaded.
 * onRewardedVideoAdLoaded shows the ad. onRewarded marks the door as viewed, adds the reward as
 * coins and rebuilds the grid. onRewardedVideoAdClosed then opens a partner page, or for the last
 * door an email form that posts the address and coin total. sessionManager.tmpNumber carries the
 * chosen door across these asynchronous callbacks, and -1 marks a coin-only ad.
 */
package com.belviro.adventskalender;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private SimpleGridCardsAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so the adapter reads whatever setAdapter
     * puts here.
     */
    private ArrayList<AbstractModel> modelList = new ArrayList<>();
    private RecyclerView recyclerView;

    private FirebaseAnalytics mFirebaseAnalytics;

    SessionManager sessionManager;

    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Indexed by zero-based door number, matching sessionManager.tmpNumber, so entry i belongs to
     * door i + 1.
     */
    private ArrayList<String> partnerLinks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_grid_cards);

        // The ads SDK is initialised before the rewarded video instance is requested on the next
        // lines.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The activity receives all ad callbacks, which drive the unlock and reward flow.
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        findViews();

        setAdapter();

        // A single SessionManager holds tmpNumber between a click and the ad callbacks, so it has
        // to be this instance that is used throughout.
        sessionManager = new SessionManager(getApplicationContext());

        // add links...
        partnerLinks.add("http://shop.example/Amazon/amazon1.html");
        partnerLinks.add("http://shop.example/Amazon/amazon2.html");
        partnerLinks.add("http://shop.example/Amazon/amazon3.html");
        partnerLinks.add("http://shop.example/Amazon/amazon4.html");
        partnerLinks.add("http://shop.example/Amazon/amazon5.html");
        partnerLinks.add("http://shop.example/Amazon/amazon6.html");
        partnerLinks.add("http://shop.example/Amazon/amazon7.html");
        partnerLinks.add("http://shop.example/Amazon/amazon8.html");
        partnerLinks.add("http://shop.example/Amazon/amazon9.html");
        partnerLinks.add("http://shop.example/Amazon/amazon10.html");
        partnerLinks.add("http://shop.example/Amazon/amazon11.html");
        partnerLinks.add("http://shop.example/Amazon/amazon12.html");
        partnerLinks.add("http://shop.example/Amazon/amazon13.html");
        partnerLinks.add("http://shop.example/Amazon/amazon14.html");
        partnerLinks.add("http://shop.example/Amazon/amazon15.html");
        partnerLinks.add("http://shop.example/Amazon/amazon16.html");
        partnerLinks.add("http://shop.example/Amazon/amazon17.html");
        partnerLinks.add("http://shop.example/Amazon/amazon18.html");
        partnerLinks.add("http://shop.example/Amazon/amazon19.html");
        partnerLinks.add("http://shop.example/Amazon/amazon20.html");
        partnerLinks.add("http://shop.example/Amazon/amazon21.html");
        partnerLinks.add("http://shop.example/Amazon/amazon22.html");
        partnerLinks.add("http://shop.example/Amazon/amazon23.html");
        partnerLinks.add("http://shop.example/Amazon/amazon24.html");
        // This check runs after the views are built. Without a Wi-Fi or mobile connection the user
        // sees a toast, and finish closes the activity once onCreate returns.
        if (!HttpPostRequest.isNetworkConnected(this)) {
            Toast.makeText(MainActivity.this, "Bitte zuerst Internet einschalten!", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    private void findViews() {
        // Fixed size tells RecyclerView that changes to the items do not resize the list itself.
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.test.adventskalender");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            case R.id.menu_item_getCoins:
                // Sentinel -1: setViewed then adds the reward coins without marking a door, and
                // onRewardedVideoAdClosed shows no dialog.
                sessionManager.tmpNumber = -1;
                loadRewardedVideoAd();
                return true;
            case R.id.help:
                showHelp();
                return true;
            case R.id.coins:
                showDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the Material alert theme on API 21 and above and the default dialog theme below that.
     * The empty button listener relies on the dialog dismissing itself when the button is clicked.
     */
    private void showHelp() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Hilfe!")
                .setMessage("Wie funktioniert der Kalender?" +
                        "\n\nDieser Adventskalender ist wie ein ganz normaler Adventskalender. Sie k\u00f6nnen jeden Tag ein weiteres" +
                        " T\u00fcrchen \u00f6ffnen. Hinter jedem Tag finden Sie coole Angebote von Amazon und hinter dem" +
                        " 24. T\u00fcrchen k\u00f6nnen Sie mit etwas Gl\u00fcck der oder die gl\u00fcckliche Gewinnerin eines 50 \u20ac" +
                        " Amazon Gutscheines werden. Mit jeder M\u00fcnze steigert sich auch die Gewinnchance des" +
                        " Amazon Gutscheines! Mit jedem T\u00fcrchen bekommen Sie 10 M\u00fcnzen. Zus\u00e4tzlich besteht die" +
                        " M\u00f6glichkeit mit dem Button \"Verdiene M\u00fcnzen\" M\u00fcnzen zu verdienen!" +
                        "\n\nWir w\u00fcnschen euch viel Spa\u00df und viel Gl\u00fcck! :)")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Reads the coin total at the moment the dialog opens; it is not refreshed while the dialog is
     * shown.
     */
    public void showDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Deine M\u00fcnzen")
                .setMessage("Du hast gerade " + sessionManager.getCoins() + " M\u00fcnzen")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Rebuilds the list and creates a new adapter on every call, so calling it again after a
     * reward re-binds all cards and recolours opened doors. Grid position is not the day number:
     * titles are the day numbers as strings, and both the click handler and the adapter parse them
     * as integers.
     */
    private void setAdapter() {
        modelList.clear();

        modelList.add(new AbstractModel("16"));
        modelList.add(new AbstractModel("2"));
        modelList.add(new AbstractModel("12"));
        modelList.add(new AbstractModel("4"));
        modelList.add(new AbstractModel("23"));
        modelList.add(new AbstractModel("14"));
        modelList.add(new AbstractModel("7"));
        modelList.add(new AbstractModel("18"));
        modelList.add(new AbstractModel("21"));
        modelList.add(new AbstractModel("1"));
        modelList.add(new AbstractModel("11"));
        modelList.add(new AbstractModel("3"));
        modelList.add(new AbstractModel("13"));
        modelList.add(new AbstractModel("6"));
        modelList.add(new AbstractModel("19"));
        modelList.add(new AbstractModel("10"));
        modelList.add(new AbstractModel("17"));
        modelList.add(new AbstractModel("8"));
        modelList.add(new AbstractModel("15"));
        modelList.add(new AbstractModel("20"));
        modelList.add(new AbstractModel("9"));
        modelList.add(new AbstractModel("22"));
        modelList.add(new AbstractModel("5"));
        modelList.add(new AbstractModel("24"));

        // A new adapter is created each time, so the click listener below is attached again to
        // every new adapter.
        mAdapter = new SimpleGridCardsAdapter(this, modelList);

        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new SimpleGridCardsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, AbstractModel model) {
                // only show dialog when you can view your card...
                String err = sessionManager.isValid(Integer.parseInt(model.getTitle()));
                if (err.isEmpty()) {// true --> alle davor schon angeschaut
                    Calendar calendar = Calendar.getInstance();
                    int today = calendar.get(Calendar.DATE);
                    // Doors open only in December and only up to today's day of the month. On 10
                    // December door 10 opens but door 12 shows "not yet"; in any other month no
                    // door opens.
                    if (Integer.parseInt(model.getTitle()) <= today && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                        // Stores the zero-based index, so door 12 becomes 11. That index is used
                        // for the preference key and for partnerLinks.
                        sessionManager.setViewAd(Integer.parseInt(model.getTitle()) - 1);
                        // Loading is asynchronous; the ad is shown later from
                        // onRewardedVideoAdLoaded.
                        loadRewardedVideoAd();
                    } else {
                        Toast.makeText(MainActivity.this, "Es ist noch nicht so weit!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Du hast die T\u00fcrchen " + err + "  davor vergessen!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The reward amount becomes coins. When tmpNumber is not -1, the selected door is also
        // saved as viewed.
        sessionManager.setViewed(reward.getAmount());
        // Re-binding creates fresh SessionManager reads in the adapter, so the newly opened door
        // turns red.
        setAdapter(); // update adapter -> update card
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Skips all dialogs after a coin-only ad. tmpNumber is not reset here, so it keeps the
        // last door until a new click or the coin menu changes it.
        if (sessionManager.tmpNumber != -1) {
            // Index 23 is door 24. Instead of a partner page, this door shows the coin total and a
            // text field for an email address.
            if (sessionManager.tmpNumber == 23) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("E-Mail");
                builder.setMessage("Deine M\u00fcnzen: " + sessionManager.getCoins());

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = input.getText().toString();
                        // The address and the current coin total are posted only when a connection
                        // exists; otherwise the input is dropped without any message.
                        if (HttpPostRequest.isNetworkConnected(getApplicationContext())) {
                            // A new task is created on each click, because an AsyncTask instance
                            // can be executed only once.
                            HttpPostRequest http = new HttpPostRequest();
                            http.setKeyAndPara("email", email);
                            http.setKeyAndPara("coins", String.valueOf(sessionManager.getCoins()));
                            http.execute("http://shop.example/Adventskalender.php");
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Amazon");

                WebView wv = new WebView(this);
                // Opens the partner page for the selected door; for indexes 0 to 22 this is link
                // tmpNumber + 1.
                wv.loadUrl(partnerLinks.get(sessionManager.tmpNumber));
                // Loading the URL in the same view and returning true keeps link navigation inside
                // the dialog's WebView instead of passing it to another app.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);

                        return true;
                    }
                });

                builder.setView(wv);
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Both the door path and the coin path end here, so each ad is shown as soon as it
        // finishes loading.
        if (mRewardedVideoAd.isLoaded())
            mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume() {
        // Lifecycle events are forwarded to the rewarded ad instance; onDestroy releases it before
        // the activity is destroyed.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

}

/*
 * Opens the help as a settings screen would and checks the home's suggested articles, the article
 * reader with its links and rating, and the way from an unhelpful article to the ASK tab. Unlike
 * the subclasses of HelpApiTest, one HelpApi server serves the whole class, started in
 * @BeforeClass and stopped in @AfterClass, and no component reset runs between tests. openHelp
 * identifies the owner, then builds BeaconActivity from the intent that BeaconActivity.open
 * started. await and row repeat the base class's polling and forced layout; openArticle uses both
 * and calls onPageFinished itself to end the page load.
 */
package com.melvinia.beacon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.BeaconDatastore;
import com.melvinia.beacon.BeaconInitProvider;

import beacon.koin.KoinInjector;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HelpApi;

/** Help as Settings → troubleshooting opens it, against the help API stand-in at its default address. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Static, because one server instance outlives every test in the class.
     */
    private static HelpApi api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new HelpApi(8093);
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    private BeaconActivity openHelp() {
        Robolectric.setupContentProvider(BeaconInitProvider.class, "io.belvetia.beacon-init");
        new Beacon.Builder().withBeaconId("belvetia-beacon").build();
        Beacon.identify("owner@example.com");
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        BeaconActivity.open(settings);
        // Returns at once, with nothing loaded yet; callers wait for the rows.
        return Robolectric.buildActivity(BeaconActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round so
        // posted callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // An exact 1080 by 1920 layout binds the visible rows, which findViewByPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Opens a suggested article and lets its page finish loading, as the web view would. */
    private static WebView openArticle(BeaconActivity help, int position) throws InterruptedException {
        RecyclerView articles = help.findViewById(R.id.homeArticles);
        // The home holds five rows, so clicks wait for the list to fill.
        await(() -> articles.getAdapter().getItemCount() == 5);
        row(articles, position).findViewById(R.id.articleContainer).performClick();
        RecyclerView stack = help.findViewById(R.id.articleStack);
        await(() -> stack.getVisibility() == View.VISIBLE && row(stack, 0) != null
                && ((TextView) row(stack, 0).findViewById(R.id.articleTitle)).getText().length() > 0);
        WebView page = row(stack, 0).findViewById(R.id.articleWebView);
        // Calling onPageFinished lets the help hide its loading view and show the rating.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        return page;
    }

    /**
     * Builds a request like a tapped link: main frame, GET, made by a gesture, not a redirect,
     * with no headers.
     */
    private static WebResourceRequest click(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void helpShowsTheSuggestedArticlesAndWhatTheConfigLetsUsAsk() throws Exception {
        BeaconActivity help = openHelp();
        RecyclerView articles = help.findViewById(R.id.homeArticles);
        await(() -> articles.getAdapter().getItemCount() == 5);

        assertEquals("My door won't close", ((TextView) row(articles, 0).findViewById(R.id.articleTitle)).getText().toString());
        // The fourth row carries a link icon.
        assertEquals(View.VISIBLE, row(articles, 3).findViewById(R.id.articleLinkIcon).getVisibility());
        // The last row is the "can't find an answer" button, not an article.
        row(articles, 4).findViewById(R.id.cantFindAnswerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tab 1 is the ASK tab, whose message and chat entries the config enables.
        assertEquals(1, ((TabLayout) help.findViewById(R.id.homeTabs)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, help.findViewById(R.id.homeAsk).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.askMessage).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.askChat).getVisibility());
    }

    @Test
    public void anArticleReadsWithItsRelatedArticlesAndLinksLeaveInACustomTab() throws Exception {
        BeaconActivity help = openHelp();
        WebView page = openArticle(help, 0);
        RecyclerView stack = help.findViewById(R.id.articleStack);
        // The article page fills the stack's full width.
        assertEquals(stack.getWidth(), row(stack, 0).getWidth());

        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("hs_beacon_article.css") && html.contains("Related articles") && html.contains("Wi-Fi tips"));
        // Four parents up is the article row that holds the loading view, which the finished page
        // hides.
        assertEquals(View.GONE, ((View) page.getParent().getParent().getParent().getParent()).findViewById(R.id.articleLoadingView).getVisibility());

        // A link elsewhere stays out of the help (the custom tab starts from the component's own context).
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, click("https://www.example.com/manual")));
        shadowOf(Looper.getMainLooper()).idle();
        // The outside link adds no article to the stack.
        assertEquals(1, stack.getAdapter().getItemCount());

        // A link to a help-site article opens in the stack instead; the new article sits at
        // position 0.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, click("https://help.belvetia.example/article/wifi-tips"));
        await(() -> stack.getAdapter().getItemCount() == 2
                && "Wi-Fi tips".contentEquals(((TextView) row(stack, 0).findViewById(R.id.articleTitle)).getText()));
    }

    @Test
    public void aRatingIsSentAndShowsOnReturnAndGetInTouchAfterANoOpensTheAskTab() throws Exception {
        BeaconActivity help = openHelp();
        // Feedback is keyed as the install id, a slash, and the article slug.
        String installId = KoinInjector.get(BeaconDatastore.class, null, null).getInstallId();
        RecyclerView stack = help.findViewById(R.id.articleStack);
        openArticle(help, 0);
        View rating = row(stack, 0).findViewById(R.id.ratingView);
        assertEquals(View.VISIBLE, rating.getVisibility());
        // The rating sits under the article, and the close button covers none of it.
        assertTrue(rating.getTop() >= row(stack, 0).findViewById(R.id.articleContainer).getBottom());
        Rect close = new Rect();
        Rect no = new Rect();
        // Global rectangles place both views on screen, so the check holds across their different
        // parents.
        row(stack, 0).findViewById(R.id.articleClose).getGlobalVisibleRect(close);
        rating.findViewById(R.id.ratingNo).getGlobalVisibleRect(no);
        assertFalse(Rect.intersects(close, no));

        rating.findViewById(R.id.ratingYes).performClick();
        await(() -> Boolean.TRUE.equals(api.locked(() -> api.feedback.get(installId + "/door-wont-close"))));
        // Once a rating is sent, the rating row shows its answered state.
        assertEquals(View.VISIBLE, rating.findViewById(R.id.ratingAnswered).getVisibility());

        row(stack, 0).findViewById(R.id.articleClose).performClick();
        await(() -> stack.getVisibility() == View.GONE);
        Thread.sleep(1100); // a row takes one click a second
        openArticle(help, 0);
        // An article already rated hides its rating when it is opened again.
        assertEquals(View.GONE, row(stack, 0).findViewById(R.id.ratingView).getVisibility());

        // An article that did not help offers to get in touch, which opens what the home's "Get in touch" opens.
        row(stack, 0).findViewById(R.id.articleClose).performClick();
        await(() -> stack.getVisibility() == View.GONE);
        openArticle(help, 2);
        // Answering no shows the "Get in touch" link in the rating row.
        row(stack, 0).findViewById(R.id.ratingNo).performClick();
        TextView getInTouch = row(stack, 0).findViewById(R.id.ratingTalkToUs);
        assertEquals("Get in touch", getInTouch.getText().toString());
        getInTouch.performClick();
        await(() -> stack.getVisibility() == View.GONE && help.findViewById(R.id.homeAsk).getVisibility() == View.VISIBLE);
        // The link lands on tab 1, the same ASK tab the home's button opens.
        assertEquals(1, ((TabLayout) help.findViewById(R.id.homeTabs)).getSelectedTabPosition());
    }
}

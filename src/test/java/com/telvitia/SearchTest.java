/*
 * Tests the search screen, which MainActivity_ starts for a result from its search menu item.
 * Robolectric only records that start, so each test builds SearchActivity_ itself from the
 * recorded intent and hands its result back through receiveResult on the main activity. setUp
 * waits for more than 20 shirts, so rows from the second page are kept before any search runs.
 */
package com.telvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.telvitia.activity.MainActivity_;
import com.telvitia.activity.ProductDetailActivity_;
import com.telvitia.activity.SearchActivity_;
import com.telvitia.payporte.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        Host.store();
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Products seen in a list are kept on the phone, where typing searches.
        main.startListFragment("Shirts", 70);
        Host.await("the shirts", () -> Host.productList(main) != null && Host.productList(main).getView() != null
                && ((AbsListView) Host.productList(main).getView().findViewById(R.id.product_list_grid_view)).getCount() > 20);
    }

    /**
     * Clicks the search item, takes the intent the main activity started for a result and checks
     * that it targets SearchActivity_; the caller needs the intent to build the activity and to
     * return its result.
     */
    private ShadowActivity.IntentForResult openSearch() {
        shadowOf(main).clickMenuItem(R.id.action_search);
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity_.class.getName(), search.intent.getComponent().getClassName());
        return search;
    }

    @Test
    public void typingListsMatchesAndSubmittingOpensTheKeywordsList() {
        ShadowActivity.IntentForResult request = openSearch();
        SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class, request.intent).setup().get();
        // No speech recogniser is registered in this test, so the mic stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.mic_button).getVisibility());
        ListView results = (ListView) search.findViewById(R.id.search_list_view);
        ((SearchView) search.findViewById(R.id.search_field)).setQuery("sky blue", false);
        Host.await("the matches", () -> results.getAdapter().getCount() == 3);
        // Rows are sorted first because only the set of matches is checked, not their order.
        assertEquals(Arrays.asList("Linen Shirt - Sky Blue", "Oxford Shirt - Sky Blue", "Poplin Shirt - Sky Blue"),
                sorted(Host.rows(results, results.getAdapter())));

        // Tapping a match finishes the search with a result intent holding the product id, and the
        // main activity starts the detail screen with that same id under its own extra.
        Host.tapRow(results, 0);
        assertTrue(search.isFinishing());
        Intent chosen = shadowOf(search).getResultIntent();
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), chosen);
        Intent detail = Host.startedActivity();
        assertEquals(ProductDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(chosen.getIntExtra("com.telvitia.payporte.ACTION_OPEN_PRODUCTID", -1),
                detail.getIntExtra("com.telvitia.payporte.EXTRA_PRODUCT_ID", 0));

        request = openSearch();
        search = Robolectric.buildActivity(SearchActivity_.class, request.intent).setup().get();
        ((SearchView) search.findViewById(R.id.search_field)).setQuery("navy blue", true);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        AbsListView list = (AbsListView) Host.productList(main).getView().findViewById(R.id.product_list_grid_view);
        Host.await("the keyword's products", () -> list.getAdapter().getCount() == 5);
        assertEquals("navy blue", ((Toolbar) Host.productList(main).getView().findViewById(R.id.product_list_tool_bar)).getTitle().toString());
    }

    @Test
    public void aSearchIntentsQueryIsShownAndSearched() {
        // An ACTION_SEARCH intent carrying SearchManager.QUERY fills the field and searches
        // without any typing.
        SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sky blue")).setup().get();
        assertEquals("sky blue", ((SearchView) search.findViewById(R.id.search_field)).getQuery().toString());
        ListView results = (ListView) search.findViewById(R.id.search_list_view);
        Host.await("the matches", () -> results.getAdapter().getCount() == 3);
    }

    @Test
    public void theMicSearchesByVoiceOnlyWithARecogniser() {
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.example.speech";
        recogniser.activityInfo.name = "com.example.speech.Recogniser";
        // Registering a resolver for the speech intent makes the package manager report a
        // recogniser, which is what shows the mic.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class, openSearch().intent).setup().get();
        View mic = search.findViewById(R.id.mic_button);
        assertEquals(View.VISIBLE, mic.getVisibility());

        mic.performClick();
        Intent listen = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // Two recognised phrases come back; the first, sneakers, becomes the keyword and the
        // search finishes.
        shadowOf(search).receiveResult(listen, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("sneakers", "speakers"))));
        assertTrue(search.isFinishing());
        assertEquals("sneakers", shadowOf(search).getResultIntent().getStringExtra("keyword"));
    }

    private static List<String> sorted(List<String> rows) {
        // Sorting a copy leaves the caller's list unchanged, and sort(null) uses the strings'
        // natural order.
        List<String> sorted = new ArrayList<>(rows);
        sorted.sort(null);
        return sorted;
    }
}

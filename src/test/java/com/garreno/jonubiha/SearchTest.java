/*
 * Robolectric tests for the search screen, which is reached by clicking the main screen's search
 * button and building Search from the intent that click started. Typing into the input is expected
 * to send a search after a pause and to fill search.pitems, which the tests poll through
 * Host.until. The blank-input case checks ApiStub's recorded queries for any search request.
 */
package com.garreno.jonubiha;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apistub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    Search search;
    EditText inp;

    @Before
    public void setUp() throws Exception {
        Host.start();
        MainActivity main = (MainActivity) Host.launch();
        main.findViewById(R.id.search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        search = Robolectric.buildActivity(Search.class, next).setup().get();
        inp = search.findViewById(R.id.inp);
    }

    /** Types the text and waits until its search has been answered and nothing more comes. */
    void type(String text, String artist) throws Exception {
        inp.setText(text);
        // Waiting on the first item's artist, not just on a non-empty list, keeps the answer to an
        // earlier key from ending the wait.
        Host.until(() -> !search.pitems.isEmpty() && search.pitems.get(0).artist.equals(artist));
        quiet();
    }

    /** Runs the main looper for half a second, so that any further page asked for comes in. */
    static void quiet() throws Exception {
        long end = System.currentTimeMillis() + 500;
        Host.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void pauseListsMatchesNewKeyReplacesThemAndScrollAddsPages() throws Exception {
        type("ابی", "ابی");
        assertEquals(2, search.pitems.size());
        type("goo", "Googoosh");
        assertEquals(2, search.pitems.size());
        assertEquals("Googoosh", search.pitems.get(1).artist);
        RecyclerView items = search.findViewById(R.id.items);
        assertEquals(2, items.getChildCount());

        // Shrinking the list to 100 px is what lets the 300 px scrollBy below move it to its end,
        // which is expected to bring in a fourth item.
        items.getLayoutParams().height = 100;
        items.requestLayout();
        inp.setText("o");
        Host.until(() -> search.pitems.size() == 3);
        quiet();
        assertEquals(3, search.pitems.size());
        items.scrollBy(0, 300);
        Host.until(() -> search.pitems.size() == 4);
    }

    @Test
    public void blankInputSendsNothing() throws Exception {
        inp.setText("   ");
        // Two seconds of clock let any delayed work run. The sleep and the second idle then give a
        // request started from it time to reach ApiStub before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(ApiStub.queries.stream().anyMatch(q -> q.startsWith("task=search")));
    }
}

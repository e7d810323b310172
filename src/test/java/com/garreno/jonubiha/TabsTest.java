/*
 * Robolectric tests for the main screen's tab fragments, each found by class through Host.tab
 * after launching. The music, video and album index tabs are checked for three posts, two specials
 * and their slides, with the slider hidden when there are none. Scrolling a tab's NestedScrollView
 * to the bottom has to load further pages until one comes back empty, which the tests check
 * through ApiStub's recorded queries. The tops tab is itself a RecyclerView and has to fetch its
 * second page when scrolled.
 */
package com.garreno.jonubiha;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apistub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = (MainActivity) Host.launch();
    }

    View tab(Class<? extends Fragment> type) {
        return Host.tab(main, type);
    }

    static RecyclerView list(View tab, int id) {
        return tab.findViewById(id);
    }

    static int rows(View tab, int id) {
        // Counts adapter items rather than laid-out children, so rows outside the visible area are
        // counted too.
        return list(tab, id).getAdapter().getItemCount();
    }

    static String artist(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.artist)).getText().toString();
    }

    static void scrollToBottom(View tab) {
        NestedScrollView sv = tab.findViewById(R.id.nscroll);
        // Going to the top first makes the jump to the bottom a change of position every time,
        // even when the view was already at the bottom.
        sv.scrollTo(0, 0);
        // The bottom offset is the content height minus the viewport height.
        sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight());
    }

    /** Lets an answer on its way come back and be handled. */
    static void settle() throws InterruptedException {
        // The sleep lets a request on its background thread finish, and the idle then runs what it
        // posted to the main looper.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    /** Checks an index tab: its posts, specials and slides as the stand-in's data gives them. */
    void assertIndex(View tab, String firstArtist, int slides) throws Exception {
        // Waits for three adapter rows and for at least one laid-out child, because the artist
        // check reads child 0.
        Host.until(() -> rows(tab, R.id.items) == 3 && list(tab, R.id.items).getChildCount() > 0);
        assertEquals(firstArtist, artist(list(tab, R.id.items), 0));
        assertEquals(2, rows(tab, R.id.sp_items));
        ViewPager slider = tab.findViewById(R.id.slider);
        // A slides count of 0 means the slider has to be GONE, as the album tab expects.
        if (slides == 0)
            assertEquals(View.GONE, slider.getVisibility());
        else
            assertEquals(slides, slider.getAdapter().getCount());
    }

    @Test
    public void musicTabShowsIndexBehindLoader() throws Exception {
        assertIndex(tab(Musics.class), "ابی", 2);
        assertTrue(ApiStub.queries.contains("task=index&type=music"));
        // A Loader was shown for the request, and no dialog is still showing once the index has
        // loaded.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Loader));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void videoTabShowsVideoIndex() throws Exception {
        assertIndex(tab(Videos.class), "سیاوش", 1);
    }

    @Test
    public void albumTabShowsAlbumIndexAndHidesEmptySlider() throws Exception {
        assertIndex(tab(Albums.class), "ابی", 0);
        assertEquals("آلبوم خورشید", ((TextView) list(tab(Albums.class), R.id.items).getChildAt(0).findViewById(R.id.song)).getText().toString());
    }

    @Test
    public void scrollingToBottomAppendsPagesUntilAnEmptyOne() throws Exception {
        String[] types = {"music", "video", "album"};
        Class<?>[] tabs = {Musics.class, Videos.class, Albums.class};
        for (int i = 0; i < 3; i++) {
            View tab = tab(tabs[i].asSubclass(Fragment.class));
            Host.until(() -> rows(tab, R.id.items) == 3);
            scrollToBottom(tab);
            // The first scroll to the bottom brings one more post, for four rows. The second asks
            // for page 3, which is expected to come back empty, so a later scroll must not ask for
            // page 4 and the rows stay at four.
            Host.until(() -> rows(tab, R.id.items) == 4);
            String page3 = "task=load_more&type=" + types[i] + "&page=3";
            scrollToBottom(tab);
            Host.until(() -> ApiStub.queries.contains(page3));
            settle();
            scrollToBottom(tab);
            settle();
            assertFalse(ApiStub.queries.contains(page3.replace("page=3", "page=4")));
            assertEquals(4, rows(tab, R.id.items));
        }
    }

    @Test
    public void topsTabListsMostViewedPageByPage() throws Exception {
        View tab = tab(Tops.class);
        RecyclerView items = (RecyclerView) tab;
        Host.until(() -> items.getChildCount() >= 3);
        assertEquals("ابی", artist(items, 0));
        assertEquals("سیاوش", artist(items, 1));
        // A 50 px scroll is expected to ask for page 2 and grow the list to six or more items.
        items.scrollBy(0, 50);
        Host.until(() -> ApiStub.queries.contains("task=get_tops&page=2") && items.getAdapter().getItemCount() >= 6);
    }
}

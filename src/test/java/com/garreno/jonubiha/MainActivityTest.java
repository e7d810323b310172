/*
 * Robolectric test that launching the app from its launch intent builds a TabLayout with four tabs
 * whose titles match the expected ones in order. It also checks that the screen opens on the last
 * tab, index 3, both as the ViewPager's current item and as the selected tab.
 */
package com.garreno.jonubiha;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Host.start runs before each launch so that the tabs' server requests reach ApiStub.
        Host.start();
    }

    @Test
    public void launchOpensFourTabsOnMusic() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"برترین ها", "البوم", "ویدئو", "آهنگ"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++)
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getTabAt(3).isSelected());
    }
}

/*
 * Hosts a four-page ViewPager tied to a TabLayout, applies the light typeface to every tab label,
 * opens on the last page and sends the search button to the Search screen. Pages are built by
 * TabAdapter, whose positions 0 to 3 map to Tops, Albums, Videos and Musics, with titles in the
 * same order.
 */
package com.garreno.jonubiha;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.ronash.pushe.Pushe;

public class MainActivity extends AppCompatActivity {

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Pushe.initialize(this, false);

        pager = findViewById(R.id.pager);
        pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // A limit of 4 is above the three other pages, so all four page fragments stay alive while
        // swiping.
        pager.setOffscreenPageLimit(4);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);

        Typeface sans_l = Fonts.Iransans_light(this);

        // The font walk runs after setupWithViewPager, which creates one tab view per page; the
        // TabLayout's first child is the strip holding those tab views, and each tab's TextView
        // children take the font.
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        int tabCount = tabStrip.getChildCount();

        for (int i = 0; i < tabCount; i++)
        {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            int childCount = tabView.getChildCount();

            for (int j = 0; j < childCount; j++)
            {
                View child = tabView.getChildAt(j);
                if (child instanceof TextView)
                    ((TextView) child).setTypeface(sans_l);
            }
        }

        // Position 3 is the Musics page, so the app opens on it.
        pager.setCurrentItem(3);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), Search.class));
            }
        });

    }

    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Any position other than 1, 2 or 3, including 0, falls through to Tops.
            if (position == 3)
                return new Musics();
            else if (position == 1)
                return new Albums();
            else if (position == 2)
                return new Videos();
            else
                return new Tops();
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 1)
                return "البوم";
            else if (position == 2)
                return "ویدئو";
            else if (position == 3)
                return "آهنگ";
            else
                return "برترین ها";
        }
    }

}

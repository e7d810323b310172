/*
 * Shows the music home page: one index request fills a horizontal list of special posts, a
 * vertical post list and an image slider, and scrolling to the bottom pulls further pages of
 * posts. The Specials and Posts lists are shared with their adapters, so responses only append to
 * them and then notify. The loader flag gates paging: 0 allows a request, 1 means one is in flight
 * or the server returned an empty page, and page counts the pages asked for so far.
 */
package com.garreno.jonubiha;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Musics extends Fragment {

    List<Post> Specials = new ArrayList<>();
    List<Post> Posts = new ArrayList<>();
    ViewPager slider;
    View[] slides;
    SP_Adapter sp_adapter;
    ItemAdapter itemAdapter;
    Result loadmore;

    /**
     * page starts at 1 for the index content, so the first scroll to the bottom requests page 2.
     */
    int loader = 0, page = 1;

    public Musics() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.musics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Typeface iransans_light = Fonts.Iransans_light(getActivity());

        slider = getView().findViewById(R.id.slider);

        new Connector().Start(getActivity(), "task=index&type=music", new Result() {
            @Override
            void run(String res) {
                try {

                    // The response must hold the arrays specials, posts and slider; a missing one
                    // throws, and the steps after it, including the notify calls, are skipped.
                    JSONObject jObj = new JSONObject(res);
                    JSONArray jSpecials = jObj.getJSONArray("specials");
                    for (int i = 0; i < jSpecials.length(); i++) {
                        Specials.add(new Post(jSpecials.getJSONObject(i)));
                    }

                    JSONArray jPosts = jObj.getJSONArray("posts");
                    for (int i = 0; i < jPosts.length(); i++) {
                        Posts.add(new Post(jPosts.getJSONObject(i)));
                    }


                    JSONArray jSlider = jObj.getJSONArray("slider");
                    // Each slider entry is turned into a view and the array is set on the pager
                    // through a Slider; with no entries the pager is hidden instead.
                    if (jSlider.length() > 0) {

                        slides = new View[jSlider.length()];
                        for (int i = 0; i < jSlider.length(); i++) {
                            slides[i] = new Slider_View(getActivity(), jSlider.getJSONObject(i)).get_view();
                        }

                        Slider sl = new Slider(slides);
                        slider.setAdapter(sl);

                    } else
                        slider.setVisibility(View.GONE);


                    sp_adapter.notifyDataSetChanged();
                    itemAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);

        sp_adapter = new SP_Adapter(getActivity(), Specials);
        RecyclerView sp_items = getView().findViewById(R.id.sp_items);
        sp_items.setAdapter(sp_adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        sp_items.setLayoutManager(llm);

        itemAdapter = new ItemAdapter(getActivity(), Posts);
        RecyclerView items = getView().findViewById(R.id.items);
        // Nested scrolling is off so this list scrolls with the outer NestedScrollView, whose
        // listener below drives paging.
        items.setNestedScrollingEnabled(false);
        items.setAdapter(itemAdapter);
        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity());
        llm2.setOrientation(LinearLayoutManager.VERTICAL);
        items.setLayoutManager(llm2);

        TextView sp_fa = getView().findViewById(R.id.sp_fa);
        sp_fa.setTypeface(iransans_light);
        
        loadmore = new Result() {
            @Override
            void run(String res) {
                // Clearing the flag first reopens paging; it stays cleared if parsing throws, and
                // is set back to 1 only when the page came back empty.
                loader = 0;
                try {
                    JSONArray j = new JSONArray(res);

                    for (int i = 0; i < j.length(); i++) {
                        Posts.add(new Post(j.getJSONObject(i)));
                    }
                    itemAdapter.notifyDataSetChanged();

                    // an empty page means there is nothing more to load
                    if (j.length() == 0)
                        loader = 1;

                } catch (Exception e) {

                }
            }
        };

        NestedScrollView sv = getView().findViewById(R.id.nscroll);
        sv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals content height minus viewport height;
                // with content 3000 and viewport 1000 that is scrollY 2000.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (loader == 0) {
                        // Setting the flag before the request keeps repeated scroll events at the
                        // bottom from sending more requests until loadmore clears it.
                        page++;
                        loader = 1;
                        new Connector().Start(v.getContext(), "task=load_more&type=music&page=" + page, loadmore);
                    }
                }
            }
        });
    }
}

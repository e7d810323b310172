/*
 * Shows one tab of posts of the type held in type. An index request fills a slider, a horizontal
 * list of specials and a vertical list of posts. Scrolling to the bottom then asks for further
 * pages. Both result callbacks write into the shared Specials and Posts lists and then call
 * notifyDataSetChanged on the adapters, so those adapters must be assigned before a result
 * arrives. The loader flag and page counter decide when a further page may be requested and which
 * one.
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

public class Videos extends Fragment {
    /**
     * Filled by the index callback and passed to the horizontal specials adapter.
     */
    List<Post> Specials = new ArrayList<>();
    /**
     * Filled first by the index callback, then extended by each loaded page; passed to the
     * vertical item adapter.
     */
    List<Post> Posts = new ArrayList<>();
    ViewPager slider;
    View[] slides;
    SP_Adapter sp_adapter;
    ItemAdapter itemAdapter;
    /**
     * 0 means a new page may be requested; 1 means a request is pending or an empty page has ended
     * the list.
     */
    int loader = 0;
    Result loadmore;
    /**
     * Number of the last page asked for; the index load counts as page 1, so the first bottom
     * scroll requests page 2.
     */
    int page = 1;
    /** The post type this tab lists; Albums sets "album". */
    String type = "video";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.musics, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Typeface iransans_light = Fonts.Iransans_light(getActivity());
        slider = getView().findViewById(R.id.slider);
        // The callback calls notifyDataSetChanged on sp_adapter and itemAdapter, which are only
        // assigned below; a result arriving before then would throw, and the catch would print it.
        new Connector().Start(getActivity(), "task=index&type=" + type, new Result() {
            @Override
            void run(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray specials = object.getJSONArray("specials");
                    for (int i = 0; i < specials.length(); i++) {
                        Specials.add(new Post(specials.getJSONObject(i)));
                    }
                    JSONArray posts = object.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        Posts.add(new Post(posts.getJSONObject(i)));
                    }
                    JSONArray sliders = object.getJSONArray("slider");
                    // An empty slider array hides the pager instead of giving it an adapter with
                    // no pages.
                    if (sliders.length() > 0) {
                        slides = new View[sliders.length()];
                        for (int i = 0; i < sliders.length(); i++) {
                            slides[i] = new Slider_View(getActivity(), sliders.getJSONObject(i)).get_view();
                        }
                        slider.setAdapter(new Slider(slides));
                    } else {
                        slider.setVisibility(View.GONE);
                    }
                    sp_adapter.notifyDataSetChanged();
                    itemAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sp_adapter = new SP_Adapter(getActivity(), Specials);
        RecyclerView sp_items = getView().findViewById(R.id.sp_items);
        sp_items.setAdapter(sp_adapter);
        sp_items.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        itemAdapter = new ItemAdapter(getActivity(), Posts);
        RecyclerView items = getView().findViewById(R.id.items);
        items.setAdapter(itemAdapter);
        items.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        ((TextView) getView().findViewById(R.id.sp_fa)).setTypeface(iransans_light);

        // Kept in a field so every scroll-triggered request reuses the same callback.
        loadmore = new Result() {
            @Override
            void run(String result) {
                // Clearing the flag lets the next scroll to the bottom request another page, or the
                // same one again when this one fails to parse.
                loader = 0;

                try {
                    JSONArray posts = new JSONArray(result);
                    for (int i = 0; i < posts.length(); i++) {
                        Posts.add(new Post(posts.getJSONObject(i)));
                    }
                    itemAdapter.notifyDataSetChanged();

                    // An empty page means there is nothing more to load
                    if (posts.length() == 0) {
                        loader = 1;
                    }
                } catch (Exception ignore) {
                    // Undoes the increment made before the request, so a failed page is asked for
                    // again; e.g. page goes 2→1, loader is 0, and the next bottom scroll requests
                    // page 2 again.
                    page--;
                }
            }
        };
        NestedScrollView nestedScrollview = getView().findViewById(R.id.nscroll);
        nestedScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Bottom is reached when scrollY equals the content height minus the viewport
                // height, e.g. 3000 − 1200 = 1800; only exact equality triggers a load.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (loader == 0) {
                        page++;
                        // Set before the request starts, so scroll events arriving while it is
                        // pending do not send the same page twice.
                        loader = 1;
                        new Connector().Start(v.getContext(), "task=load_more&type=" + type + "&page=" + page, loadmore);
                    }
                }
            }
        });
    }
}

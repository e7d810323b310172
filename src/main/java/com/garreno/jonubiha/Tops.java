/*
 * Fragment that lists top posts with endless scrolling. It requests page 1 as soon as the view
 * exists. The shared Result appends each page's parsed Posts, and the loader gate lets the scroll
 * listener ask for one page at a time. An empty page stops further loading.
 */
package com.garreno.jonubiha;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tops extends Fragment {
    LinearLayoutManager manager;
    List<Post> pitems = new ArrayList<>();
    ItemAdapter adapter;
    /**
     * The gate starts closed, so scrolling cannot request a page before the first response
     * arrives.
     */
    int loader = 0,page = 1;
    Result res;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tops, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);


        RecyclerView items = getView().findViewById(R.id.items);
        adapter = new ItemAdapter(getActivity(), pitems);
        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        items.setAdapter(adapter);
        items.setLayoutManager(manager);


        // Also answers the page 1 request sent below, so the first response is what opens the
        // gate.
        res = new Result() {
            @Override
            void run(String response) {
                // The gate opens before parsing, so after a response that fails to parse the next
                // scroll asks for that page again.
                loader = 1;
                try {
                    JSONArray list = new JSONArray(response);
                    for (int i = 0 ; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        pitems.add(new Post(item));
                    }
                    // For example, page 4 returning [] closes the gate for good, and page stays at
                    // 4.
                    adapter.notifyDataSetChanged();
                    // an empty page means there is nothing more to load
                    if (list.length() == 0)
                        loader = 0;
                }catch (Exception e){
                    page--;
                }
            }
        };
        Connector con = new Connector();
        con.Start(getContext(),"task=get_tops&page=1",res);

        items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int last_pos = manager.findLastVisibleItemPosition();
                int real_pos = pitems.size() - 1;
                // Only when the last row is visible and the gate is open.
                if (last_pos == real_pos && loader == 1) {
                    loader = 0;
                    // Pre-incremented, so the first scroll request after page 1 asks for page=2.
                    page++;
                    Connector con = new Connector();
                    con.Start(getActivity(), "task=get_tops&page=" + page, res);
                }
            }
        });


    }
}

/*
 * Searches as the user types and lists the results with endless scrolling. Each non-blank edit
 * Base64-encodes the text into key and restarts a one-second timer. When the timer finishes, the
 * list is cleared and page 1 is requested through Connector. The shared Result appends each parsed
 * Post to pitems and refreshes the adapter. Scrolling to the last row requests the next page for
 * the same key. The page counter and the loader gate are shared by the timer, the scroll listener
 * and the response handler.
 */
package com.garreno.jonubiha;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends AppCompatActivity {
    /**
     * Backing list of the adapter: it is cleared when a new search starts and grows with every
     * page that parses.
     */
    List<Post> pitems = new ArrayList<>();
    LinearLayoutManager manager;
    ItemAdapter adapter;
    CountDownTimer timer;
    EditText inp;
    Result res;
    /**
     * Number of the most recently requested page. It goes up before each scroll request and back
     * down when that page fails to parse.
     */
    int page = 1;
    /**
     * Request gate: 1 lets the scroll listener send a request, and 0 means a request is pending.
     */
    int loader = 1;
    /**
     * Base64 of the full field text; trim is used only for the emptiness check, so surrounding
     * spaces are still encoded.
     */
    String key = "";

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.search);
        inp = findViewById(R.id.inp);
        inp.setTypeface(Fonts.Iransans_light(this));

        // Shared by the first-page and scroll requests; each response is appended to pitems, which
        // a new key's first page clears.
        res = new Result() {
            @Override
            void run(String response) {
                try {
                    JSONArray list = new JSONArray(response);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        pitems.add(new Post(item));
                    }
                    adapter.notifyDataSetChanged();
                }catch (Exception e){ page--; }
                // Reopens the gate even when parsing fails, so a bad response does not block later
                // scroll loads, which ask for the failed page again.
                loader = 1;
            }
        };

        RecyclerView items = findViewById(R.id.items);
        adapter = new ItemAdapter(this, pitems);
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        items.setAdapter(adapter);
        items.setLayoutManager(manager);

        items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 loaded items, real_pos is 19, and a request fires once
                // findLastVisibleItemPosition reports 19.
                int last_pos = manager.findLastVisibleItemPosition();
                int real_pos = pitems.size() - 1;
                // A new page is requested only when the last row is visible and no request is in
                // flight.
                if (last_pos == real_pos && loader == 1) {
                    loader = 0;
                    // Incremented before the request, so after page 1 the URL carries page=2.
                    page++;
                    Connector con = new Connector();
                    con.Start(Search.this, "task=search&key=" + key + "&page=" + page, res);
                }
            }
        });

        inp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text changes nothing: the old results, the key and any
                // pending timer all stay as they are.
                if (!inp.getText().toString().trim().isEmpty()) {
                    // NO_WRAP keeps line breaks out of the encoded key, which is placed straight
                    // into the query string.
                    key = Base64.encodeToString(inp.getText().toString().getBytes(), Base64.NO_WRAP);
                    // restart the delay so the search only runs after typing pauses
                    if (timer != null) timer.cancel();
                    // Interval equals duration, so onTick does no useful work and onFinish is the
                    // one-second delay.
                    timer = new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long l) {}

                        @Override
                        public void onFinish() {
                            // Closing the gate here keeps scrolling from requesting page 2 while
                            // page 1 is still loading; the clear and notify remove the previous
                            // key's rows first.
                            page = 1;
                            loader = 0;
                            pitems.clear();
                            adapter.notifyDataSetChanged();
                            Connector con = new Connector();
                            con.Start(Search.this, "task=search&key=" + key + "&page=1", res);
                        }
                    }.start();
                }
            }
        });
    }

}

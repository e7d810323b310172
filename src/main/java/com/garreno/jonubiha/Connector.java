package com.garreno.jonubiha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Sends a query string such as "task=index&type=music" to the server address (the string
 * resource "server") off the main thread, and hands the answer's body to the Result on the main
 * thread. A failed request hands nothing on.
 */
public class Connector {

    public void Start(Context c, String query, Result result) {
        Start(c, query, result, false);
    }

    /**
     * With loading true a Loader covers the screen until the answer, or the failure, comes back.
     */
    public void Start(Context c, String query, final Result result, boolean loading) {
        // The query is appended as given, so callers must encode their values themselves.
        final String url = c.getString(R.string.server) + "?" + query;
        final Loader loader = loading ? new Loader(c) : null;
        if (loader != null)
            loader.show();
        // Both the loader and the result are touched only on the main thread, through this
        // handler.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String body = null;
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; )
                        out.write(buf, 0, n);
                    // A body that isn't UTF-8 is decoded wrongly here without any error.
                    body = out.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String response = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loader is dismissed on failure too, so it never stays up.
                        if (loader != null)
                            loader.dismiss();
                        // The result may be null when only the request matters.
                        if (response != null && result != null)
                            result.run(response);
                    }
                });
            }
        }.start();
    }
}

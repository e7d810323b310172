package com.garreno.jonubiha;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apistub.ApiStub;

/**
 * The host's part, for the start and the tests: the API stand-in at the server setting's port,
 * the manifest's content providers created as Android does at app start, the launch intent, and
 * waiting on the main looper.
 */
public class Host {

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stub listens on the server resource's port, so Connector's URLs reach it.
        ApiStub.start(Uri.parse(app.getString(R.string.server)).getPort());
        // Queries are cleared so that each test sees only its own requests.
        ApiStub.queries.clear();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Providers are set up before any activity exists, as at app start.
        for (ProviderInfo p : providers)
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
    }

    /** Starts the activity that the package's launch intent names. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the class as a string, so it is loaded by name.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /** The view of the activity's tab fragment of exactly that class. */
    public static View tab(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getClass() == type)
                return f.getView();
        throw new AssertionError(type + " not created");
    }

    /**
     * Runs the main looper, with the clock moving on in small steps so that delayed work (such as
     * Picasso's batched deliveries) runs, until the condition holds, for ten seconds at most.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The limit is on the wall clock, because the looper clock moves only when it is idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The looper clock moves on so delayed work runs. The real sleep gives request threads
            // time to post back.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}

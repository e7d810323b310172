/*
 * Robolectric test that a request made with loading true, for a task the server fails on, shows a
 * Loader straight away, then dismisses it on the main thread and never calls the Result.
 */
package com.garreno.jonubiha;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    @Test
    public void failedRequestTakesTheLoaderDownAndHandsNothingOn() throws Exception {
        Host.start();
        Activity activity = Robolectric.buildActivity(Search.class).setup().get();
        List<String> answers = new ArrayList<>();
        new Connector().Start(activity, "task=no_such_task", new Result() {
            @Override
            void run(String res) {
                answers.add(res);
            }
        }, true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof Loader && ShadowDialog.getLatestDialog().isShowing());
        // Dismissal of the loader is the point at which Connector's posted callback has run, so
        // only after it can the empty answer list prove that nothing was handed on.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answers.isEmpty());
    }
}

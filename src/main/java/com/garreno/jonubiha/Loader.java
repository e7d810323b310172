/*
 * Builds a dialog the user cannot cancel, with a translucent backdrop, no title bar and a
 * full-screen window showing the loader layout.
 */
package com.garreno.jonubiha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

public class Loader extends Dialog {

    public Loader(@NonNull Context context) {
        super(context);

        this.setCancelable(false);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.MATCH_PARENT;
        // The title feature has to be requested before setContentView, which is why this call
        // precedes setting the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.loader);
        this.getWindow().setAttributes(lp);
    }
}

/*
 * Untitled, cancelable dialog with a web button and an epaper button. setButtonListeners stores
 * the two click listeners, and onCreate attaches them when the dialog is first shown, so the
 * listeners must be set before show().
 */
package com.galdaria.telgunewnewspaper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

class SiteDialog extends Dialog {

    private View.OnClickListener webListener;
    private View.OnClickListener epaperListener;


    SiteDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        setCancelable(true);

        Button webButton = findViewById(R.id.btn_web);
        Button epaperButton = findViewById(R.id.btn_epaper);
        // The fields are read only here, so setButtonListeners calls made after creation do not
        // reach the buttons.
        webButton.setOnClickListener(webListener);
        epaperButton.setOnClickListener(epaperListener);
    }

    void setButtonListeners(View.OnClickListener webListener, View.OnClickListener epaperListener) {
        this.webListener = webListener;
        this.epaperListener = epaperListener;
    }
}

/*
 * Shows a dialog styled by Theme_CustomProgressDialog with the custom_progress_dialog layout; the
 * progress bar is looked up and made clickable only after setContentView has put that layout in
 * place.
 */
package info.band.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

class CustomProgressDialog extends Dialog {

    CustomProgressDialog(Context context){
        super(context, R.style.Theme_CustomProgressDialog);
        setContentView(R.layout.custom_progress_dialog);
        ProgressBar progressBar = findViewById(R.id.progress);
        progressBar.setClickable(true);
    }

}

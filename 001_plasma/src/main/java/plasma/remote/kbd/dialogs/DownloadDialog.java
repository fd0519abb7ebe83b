/*
 * Lets the user start or stop the download service and set its port, while showing the service
 * link. onPrepareDialog closes the dialog with an error alert when no link is available.
 * Cancelling the dialog, by any path, stops the service. The enabled state of the link view serves
 * as the running flag, and the start button toggles it.
 */
package plasma.remote.kbd.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import plasma.remote.R;
import plasma.remote.kbd.Config;
import plasma.remote.kbd.DownloadService;

/**
 * Download start/stop/port dialog
 */
public class DownloadDialog extends Dialogs {
    private TextView tv;

    public DownloadDialog(Context context) {
        super(context);
    }


    @Override
    public void onPrepareDialog() {
        // A null link means there is nothing to show. The dialog cancels itself, which also stops
        // the service through the cancel listener, and an alert takes its place.
        String link = DownloadService.getLink();
        if (link == null) {
            cancel();
            AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
            ab.setMessage(R.string.generic_error);
            ab.setNeutralButton(R.string.network_failure, null);
            ab.create().show();
        } else {
            tv.setText(DownloadService.getLink());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.menu_download_title);
        setContentView(R.layout.download_dialog);

        // Runs for every cancel, including the one in onPrepareDialog, so closing the dialog
        // always ends the service.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadService.stop();
            }
        });

        tv = ((TextView) findViewById(R.id.linkToServer));
        final Button btnStart = (Button) findViewById(R.id.download_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled link view means the service is stopped. The click then starts the
                // service, enables the view and relabels the button to stop. Otherwise it reverses
                // all three.
                if (!tv.isEnabled()) {
                    btnStart.setText(R.string.menu_download_stop);
                    tv.setEnabled(true);
                    DownloadService.start(getContext(), null);
                } else {
                    btnStart.setText(R.string.menu_download_start);
                    tv.setEnabled(false);
                    DownloadService.stop();
                }
            }
        });


        final EditText port = (EditText) findViewById(R.id.download_port_edit);
        // Prefills the field with the port currently stored in Config.
        port.setText(Integer.toString(Config.DOWNLOAD_PORT));
        port.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("TEST", "action [" + actionId + "]");
                // Text that is not a number becomes -1, which fails the range test and restores
                // the field.
                int p;
                try {
                    p = Integer.parseInt(port.getText().toString());
                } catch (NumberFormatException e) {
                    p = -1; //not a number: falls back to the current port below
                }
                // Only 1025 to 65535 is accepted. For example, 8080 is stored in Config and the
                // link text is rebuilt from it. 80, 70000 or non-numeric text puts the stored port
                // back into the field.
                if (p > 1024 && p < 65536) {
                    Config.DOWNLOAD_PORT = p;
                    tv.setText(DownloadService.getLink());
                } else {
                    port.setText(Integer.toString(Config.DOWNLOAD_PORT));
                }
                // Returning true marks the editor action as handled.
                return true;
            }
        });
    }
}

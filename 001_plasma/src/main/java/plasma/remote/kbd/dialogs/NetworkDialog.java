/*
 * Edits the host and port the client connects to, stored in Config. Auto-resolve searches for a
 * server on the entered port and fills in the address it finds. Apply pings the entered host and
 * port. On success it saves them and closes; on failure it asks whether to save them anyway. Both
 * buttons run the network call on a new thread and post the result back through the host
 * activity's runOnUiThread. onPrepareDialog closes the dialog with an error alert when the
 * download service has no link.
 */
package plasma.remote.kbd.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.InetAddress;

import plasma.remote.R;
import plasma.remote.kbd.Client;
import plasma.remote.kbd.Config;
import plasma.remote.kbd.DownloadService;

/**
 * Network host/port dialog
 */
public class NetworkDialog extends Dialogs {

    public NetworkDialog(Context context) {
        super(context);
    }

    @Override
    public void onPrepareDialog() {
        // Uses the same null-link test as DownloadDialog, so this dialog closes at once while
        // getLink returns null.
        if (DownloadService.getLink() == null) {
            cancel();
            AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
            ab.setMessage(R.string.generic_error);
            ab.setNeutralButton(R.string.network_failure, null);
            ab.create().show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.menu_network_title);
        setContentView(R.layout.network_menu);

        final EditText host = (EditText) findViewById(R.id.network_menu_address_edit);
        // A null or empty stored host leaves the field as the layout defines it.
        if (null != Config.NET_HOST && !Config.NET_HOST.isEmpty()) {
            host.setText(Config.NET_HOST);
        }
        final EditText port = (EditText) findViewById(R.id.network_menu_port_edit);
        // The port field is always prefilled with the stored port.
        port.setText(Integer.toString(Config.NET_PORT));


        Button autoResolveBtn = (Button) findViewById(R.id.network_menu_autoresolve);
        autoResolveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Client.findAddress runs off the UI thread, and each click starts a thread of its
                // own.
                Thread thr = new Thread(new Runnable() {
                    public void run() {

                        // The port is read inside the thread. Text that is not a number ends the
                        // search silently, with no alert.
                        final int portValue;
                        try {
                            portValue = Integer.parseInt(port.getText().toString());
                        } catch (NumberFormatException e) {
                            // no number in the port field: nothing to search on
                            return;
                        }
                        final InetAddress ia = Client.findAddress(portValue);
                        Runnable action;

                        // A null address means nothing was found, and an alert says so. Otherwise
                        // only the host field is updated, and the port stays as typed.
                        if (ia == null) {
                            action = new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                                    ab.setMessage(R.string.menu_network_auto_nothing);
                                    ab.setNeutralButton(R.string.generic_ok, null);
                                    ab.create().show();
                                }
                            };
                        } else {
                            action = new Runnable() {
                                @Override
                                public void run() {
                                    host.setText(ia.getHostAddress());
                                }
                            };
                        }
                        // Views and alerts are touched only inside the posted action, on the
                        // activity's UI thread.
                        activityCallback.getContext().runOnUiThread(action);
                    }
                });
                thr.start();

            }
        });
        Button applyBtn = (Button) findViewById(R.id.network_menu_apply);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        // Both values are captured as finals, so the posted actions save exactly
                        // the host and port that were pinged, even if the fields change in the
                        // meantime.
                        final String hostValue = host.getText().toString();
                        final int portValue;
                        try {
                            // As with auto-resolve, a non-numeric port stops here without any
                            // message.
                            portValue = Integer.parseInt(port.getText().toString());
                        } catch (NumberFormatException e) {
                            // no number in the port field: nothing to apply
                            return;
                        }
                        Runnable action;
                        // A successful ping saves host and port and closes the dialog. A failed
                        // one offers a choice between saving anyway and going back.
                        if (Client.pingServer(hostValue, portValue)) {
                            action = new Runnable() {
                                @Override
                                public void run() {
                                    Config.NET_HOST = hostValue;
                                    Config.NET_PORT = portValue;
                                    cancel();
                                }
                            };
                        } else {
                            action = new Runnable() {
                                @Override
                                public void run() {
                                    //todo extract
                                    AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                                    ab.setMessage(R.string.menu_network_error_message);
                                    ab.setNegativeButton(R.string.menu_network_error_ignore,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The ignore choice saves the unverified values,
                                                    // closes the alert and then closes this dialog.
                                                    Config.NET_HOST = hostValue;
                                                    Config.NET_PORT = portValue;
                                                    dialog.cancel();
                                                    cancel();
                                                }
                                            });
                                    // The cancel choice only closes the alert, so the fields stay
                                    // open for another try.
                                    ab.setPositiveButton(R.string.menu_network_error_cancel, null);
                                    ab.create().show();
                                }
                            };
                        }
                        activityCallback.getContext().runOnUiThread(action);
                    }
                });
                thread.start();
            }
        });
    }
}

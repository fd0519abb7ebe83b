/*
 * Writes the server zip archive bundled in the app's assets into a directory the user picks, with
 * the public Downloads folder as the default. The save button is enabled, and the warning hidden,
 * only while the path field names an existing, writable directory. This is checked when the dialog
 * is prepared and on every key event in the field. Saving reports success or failure in an alert
 * and closes the dialog only on success.
 */
package plasma.remote.kbd.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import plasma.remote.R;

public class SaveSdDialog extends Dialogs {
    private EditText pathField;
    private Button saveBtn;
    private View canNotWriteWarn;


    public SaveSdDialog(Context context) {
        super(context);
    }

    @Override
    public void onPrepareDialog() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // When the Downloads folder does not exist, its parent directory is offered instead.
        // checkControls then decides whether that directory is usable.
        if (!file.exists()) {
            file = file.getParentFile();
        }
        pathField.setText(file.getAbsolutePath());
        checkControls();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.saveagent_dialog);
        setTitle(R.string.main_save_title);

        saveBtn = ((Button) findViewById(R.id.saveBtn));
        canNotWriteWarn = findViewById(R.id.pathNotOk);
        pathField = ((EditText) findViewById(R.id.savePath));

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The path is checked again when the button is clicked, not taken from the earlier
                // key check.
                String s = getValidPath();
                if (s != null) {
                    OutputStream output = null;
                    InputStream input = null;
                    try {
                        input = getContext().getAssets().open("server/remote-kbd-server.zip");
                        // The buffer is sized from available() and filled by a single read, then
                        // written out whole.
                        byte[] data = new byte[input.available()];
                        input.read(data);
                        // The file name is fixed, so saving twice to the same directory overwrites
                        // the earlier copy.
                        output = new FileOutputStream(s + "/remote-kbd-server.zip");
                        output.write(data);

                        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                        ab.setMessage(R.string.main_save_okmsg);
                        ab.setNeutralButton(R.string.generic_ok, null);
                        ab.create().show();
                        // The dialog closes only after a successful write. The success alert is a
                        // separate dialog and stays on screen.
                        cancel();
                    } catch (Exception e) {
                        Log.e("SaveSdDialog", "save error", e);
                        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                        ab.setMessage(R.string.main_save_error);
                        ab.setNeutralButton(R.string.generic_error, null);
                        ab.create().show();
                    } finally {
                        // Both streams are closed whether or not the copy worked, and errors while
                        // closing are swallowed.
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException ignore) {
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                }
            }
        });
        pathField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                checkControls();
                // Returning false leaves the key unconsumed, so the field still handles it
                // normally.
                return false;
            }
        });
    }

    /**
     * Keeps the save button and the warning in step with getValidPath. Exactly one of the two is
     * active at any time.
     */
    private void checkControls() {
        if (getValidPath() != null) {
            saveBtn.setEnabled(true);
            canNotWriteWarn.setVisibility(View.GONE);
        } else {
            saveBtn.setEnabled(false);
            canNotWriteWarn.setVisibility(View.VISIBLE);
        }
    }

    private String getValidPath() {
        String res = pathField.getText().toString();
        File f = new File(res);
        // Returns the absolute path only for an existing, writable directory. A plain file, or a
        // missing or non-writable directory, gives null.
        if (f.exists() && f.canWrite() && f.isDirectory()) {
            return f.getAbsolutePath();
        }
        return null;
    }
}

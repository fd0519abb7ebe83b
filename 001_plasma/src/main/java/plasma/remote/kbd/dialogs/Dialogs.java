/*
 * Base class for the app's dialogs. It holds one id constant per dialog kind and a factory that
 * builds the matching subclass for an id, then gives it the host callback. Subclasses call
 * activityCallback from their handlers and refresh their views in onPrepareDialog.
 */
package plasma.remote.kbd.dialogs;

import android.app.Dialog;
import android.content.Context;

public abstract class Dialogs extends Dialog {
    protected ActivityCallback activityCallback;

    public static final int DIALOG_SETTINGS = 2561;
    public static final int DIALOG_NETWORK = 2562;
    public static final int DIALOG_DOWNLOAD = 2563;
    public static final int DIALOG_DONATE = 2564;
    public static final int DIALOG_HELP = 2565;
    public static final int DIALOG_SAVETOSD = 2566;

    public abstract void onPrepareDialog();

    /**
     * attention: real instantiation via this method only!
     */

    public static Dialog createDialog(int id, ActivityCallback callback) {

        // Each id matches at most one branch. An unknown id leaves dlg null, and null is returned,
        // so the caller must check the result.
        Dialogs dlg = null;
        if (DIALOG_SETTINGS == id) {
            dlg = new SettingsDialog(callback.getContext());
        }
        if (DIALOG_NETWORK == id) {
            dlg = new NetworkDialog(callback.getContext());
        }
        if (DIALOG_DOWNLOAD == id) {
            dlg = new DownloadDialog(callback.getContext());
        }
        if (DIALOG_HELP == id) {
            dlg = new HelpDialog(callback.getContext());
        }
        if (DIALOG_DONATE == id) {
            dlg = new DonateDialog(callback.getContext());
        }
        if (DIALOG_SAVETOSD == id) {
            dlg = new SaveSdDialog(callback.getContext());
        }
        // The callback is set only after construction, so it is still null inside the subclass
        // constructors. The shown subclasses first use it from onCreate onward.
        if(null != dlg) {
            dlg.activityCallback = callback;
        }
        return dlg;
    }

    public Dialogs(Context context) {
        super(context);
    }
}

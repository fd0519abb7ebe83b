/*
 * Declares what the dialogs need from their host activity: reload flags, donation and billing
 * hooks, showing dialogs, delayed posting to the UI, opening mail, and the activity itself as
 * context.
 */
package plasma.remote.kbd.dialogs;

import android.app.Activity;

import plasma.remote.kbd.DonateItem;

/**
 * cross-class interface (and thus files)
 */
public interface ActivityCallback {
    void setNeedToReloadMouse(boolean needed);
    void setNeedToReloadKbd(boolean needed);

    void proceedWithDonation(DonateItem item);
    void createDonateItemsList();
    void showDialog(int id);
    void postOnUiDelayed(Runnable r, long delay);
    void init();
    Activity getContext();
    void initBilling(DonateItem.ItemListener listener);
    void openMail(String mailto, String subject, boolean force);
}

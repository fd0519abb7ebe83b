/*
 * Shows a dropdown of donation options that a billing search fills through the host callback, then
 * hands the chosen item to the host. onCreate starts billing with a listener that collects found
 * items into a list. When the search stops, the listener copies those items into the spinner
 * adapter on the UI thread. onPrepareDialog either shows a no-service message or starts a polling
 * loop. That loop asks the host to build the item list every two seconds while the dialog is
 * showing and the list is empty. retryCount sets both the loop limit and which set of views
 * refreshControls shows.
 */
package plasma.remote.kbd.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plasma.remote.R;
import plasma.remote.kbd.DonateItem;

/**
 * Donation dropdown dialog
 */
public class DonateDialog extends Dialogs {
    /**
     * Filled by the billing listener. refreshControls decides by whether this list is empty, not
     * by what the adapter holds.
     */
    private List<DonateItem> items;
    private ArrayAdapter<DonateItem> adapter;
    private Spinner spinner;
    private Button okBtn;
    private Button cancelBtn;
    private TextView detailsText;
    private TextView errTextNoData;
    private TextView errTextNoService;
    private ProgressBar inProgress;

    private boolean errorInInit;
    /**
     * Polling rounds run from 0 up to 3, and at 3 or more an empty list shows the no-data text.
     * onStartSearch sets this to 100, so a running search ends polling.
     */
    private int retryCount;


    public DonateDialog(Context context) {
        super(context);
    }


    private void refreshControls() {
        // With an empty list and fewer than three retries, the progress bar shows as still
        // waiting. From three retries on, the no-data text shows. A non-empty list selects the
        // first entry and shows its price.
        if (items.isEmpty()) {
            if (retryCount < 3) {
                okBtn.setEnabled(false);
                errTextNoData.setVisibility(View.GONE);
                errTextNoService.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
                inProgress.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.GONE);
                okBtn.setEnabled(false);
                errTextNoData.setVisibility(View.VISIBLE); //retry was some times: show text "sorry nothing found"
                errTextNoService.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
                inProgress.setVisibility(View.GONE);
            }
        } else {
            // Selecting index 0 makes getSelectedItem below return the first entry for the price
            // text.
            spinner.setSelection(0);
            okBtn.setEnabled(true);
            spinner.setVisibility(View.VISIBLE);
            detailsText.setVisibility(View.VISIBLE);
            errTextNoService.setVisibility(View.GONE);
            errTextNoData.setVisibility(View.GONE);
            inProgress.setVisibility(View.GONE);
            detailsText.setText(getContext().getString(R.string.donate_details) +                   //TODO reusable text elements
                    " " + ((DonateItem) spinner.getSelectedItem()).price);
        }
    }


    //retry a number of times to load the donation items
    private void retry() {
        // Each round refreshes the views and asks the host to build the donation list. It then
        // schedules a check two seconds later.
        refreshControls();
        activityCallback.createDonateItemsList();
        activityCallback.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starting from 0, retry runs four times, at counts 0, 1, 2 and 3, about two
                    // seconds apart. The fourth refresh sees 3 and shows the no-data text, and the
                    // check after it ends the loop. Hiding the dialog or finding an item also ends
                    // it.
                    if (isShowing() && items.isEmpty()) {
                        if (retryCount < 3) {
                            retryCount++;
                            retry();
                        }
                    }
                }
            }, 2000);
    }


    @Override
    public void onPrepareDialog() {

        // errorInInit comes from onServiceFound. When the service was reported unavailable, no
        // polling starts and only the no-service text shows.
        if (errorInInit) {
            spinner.setVisibility(View.GONE);
            okBtn.setEnabled(false);
            detailsText.setVisibility(View.GONE);
            inProgress.setVisibility(View.GONE);
            //show error "no service"
            errTextNoService.setVisibility(View.VISIBLE);
            errTextNoData.setVisibility(View.GONE);
        } else {
            // Reset so that each showing gets a fresh set of three retries.
            retryCount = 0;
            retry();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.donate_options);
        setTitle(R.string.main_help_donate);

        // Created before initBilling below, so the listener callbacks always find a list to write
        // to.
        items = new ArrayList<DonateItem>();

        detailsText = ((TextView) findViewById(R.id.donate_details));
        errTextNoData = ((TextView) findViewById(R.id.donate_err_nodata));
        errTextNoService = ((TextView) findViewById(R.id.donate_err_noservice));
        inProgress = ((ProgressBar) findViewById(R.id.donate_wait));
        spinner = ((Spinner) findViewById(R.id.mi_donate_list));
        adapter = new ArrayAdapter<DonateItem>(getContext(),
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                detailsText.setText(getContext().getString(R.string.donate_details) +
                        " " + ((DonateItem) spinner.getSelectedItem()).price);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        okBtn = (Button) findViewById(R.id.dialogOkBtn);
        cancelBtn = ((Button) findViewById(R.id.dialogCancelBtn));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the spinner's selected item is passed on.
                // refreshControls enables OK only when items exist.
                cancel();
                activityCallback.proceedWithDonation((DonateItem) spinner.getSelectedItem());
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // The listener methods write to items, retryCount and errorInInit. Only onStopSearch posts
        // to the UI thread, and it is the step that moves items into the adapter.
        activityCallback.initBilling(new DonateItem.ItemListener() { //callback for donate stuff

            @Override
            public void onStopSearch() {
                //post to the UI thread to add the found items
                activityCallback.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Copies every collected item into the adapter, then refreshes. The
                        // spinner and price show if items were found, otherwise the waiting or
                        // no-data view.
                        for (DonateItem donateItem : items) {
                            adapter.add(donateItem);
                        }
                        refreshControls();
                    }
                }, 0);
            }

            @Override
            public void onStartSearch() {
                // Clearing here means a new search replaces the found items rather than adding to
                // them.
                items.clear();
                retryCount = 100; //disable auto retrying
            }

            @Override
            public void onItemFound(DonateItem item) {
                items.add(item);
            }

            @Override
            public void onServiceFound(boolean okay) {
                errorInInit = !okay;
            }
        });
    }
}

/*
 * Shows a bundled HTML page in a full-screen web view, with a loading indicator and close and
 * donate buttons. onPrepareDialog reloads the page on each showing. The web view client hides the
 * indicator once a page finishes and hands mailto links to the host's mail opener. On a load error
 * it reloads the start page after a short delay. Cancelling stops loading and swaps in placeholder
 * text.
 */
package plasma.remote.kbd.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import plasma.remote.R;

/**
 * Help dialog with little inner browser (with internal html page)
 */
public class HelpDialog extends Dialogs {
    private WebView help;
    private View loading;
    private Button donateBtn;


    public HelpDialog(Context context) {
        super(context);
    }

    @Override
    public void onPrepareDialog() {
        String initUrl = "file:///android_res/raw/about.html";
        // The cache is cleared so the page loads fresh. The indicator stays visible until
        // onPageFinished hides it.
        help.clearCache(true);
        help.loadUrl(initUrl);
        help.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.help_dialog);
        setTitle(R.string.main_help_title);

        // Makes the window fill the screen in both directions. The current attributes are copied
        // first so the other window settings stay as they were.
        Window window = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        help = (WebView) findViewById(R.id.helpWebView);
        loading = findViewById(R.id.helpLoading);
        Button cancelBtn = ((Button) findViewById(R.id.dialogCancelBtn));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Stops any load and replaces the content, so no page stays loaded or loading
                // after the dialog closes.
                help.stopLoading();
                help.loadData("...", "text/plain", "UTF-8");
            }
        });

        donateBtn = (Button) findViewById(R.id.donateBtn);
        donateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes help before asking the host to show the donate dialog.
                cancel();
                activityCallback.showDialog(DIALOG_DONATE);
            }
        });

        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A mailto link is stopped instead of loaded. The text after the prefix is
                // trimmed, so "mailto: x " becomes "x", and passed to openMail with a fixed
                // subject.
                if (url.startsWith("mailto:")) {
                    help.stopLoading();
                    String mail = url.replaceFirst("mailto:", "");
                    mail = mail.trim();
                    activityCallback.openMail(mail, "RemoteKeyboard", false);
                }
            }

            // Hides the indicator once any page finishes loading.
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }

            // After a load error, onPrepareDialog runs again after 100 ms. It reloads the start
            // page and shows the indicator again, so a page that keeps failing keeps being
            // retried.
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                help.stopLoading();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPrepareDialog();
                    }
                }, 100);
            }
        };

        help.setWebViewClient(wvc);
        help.setWebChromeClient(new WebChromeClient());
    }
}

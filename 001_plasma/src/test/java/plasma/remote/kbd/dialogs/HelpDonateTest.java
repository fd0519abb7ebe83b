package plasma.remote.kbd.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plasma.remote.R;
import plasma.remote.kbd.RunningApp;

public class HelpDonateTest extends RunningApp {

	private WebView help() {
		return (WebView) fromSettings(R.id.settings_menu_help).findViewById(R.id.helpWebView);
	}

	/** Help's Donate button: help closes and the donate dialog opens. */
	private Dialog donate() {
		Dialog help = fromSettings(R.id.settings_menu_help);
		help.findViewById(R.id.donateBtn).performClick();
		idle();
		assertFalse(help.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void helpLoadsAboutAndSendsMailtoLinksToTheMailApp() throws Exception {
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		WebView page = help();
		assertEquals("file:///android_res/raw/about.html", shadowOf(page).getLastLoadedUrl());
		String about = new Scanner(ctx.getResources().openRawResource(R.raw.about), "UTF-8").useDelimiter("\\A").next();
		Matcher mailto = Pattern.compile("href=\"(mailto:([^\"]+))\"").matcher(about);
		assertTrue(mailto.find());

		shadowOf(page).getWebViewClient().onPageStarted(page, mailto.group(1), null);
		later(200);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {mailto.group(2)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("RemoteKeyboard", send.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(page).getWebViewClient().onPageStarted(page, mailto.group(1), null);
		later(200);
		assertEquals(ctx.getString(R.string.error_open_mail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void donateWithNoBillingServiceEndsOnNoData() throws Exception {
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		Dialog donate = donate();
		assertEquals(View.VISIBLE, donate.findViewById(R.id.donate_wait).getVisibility());
		later(4 * 2000);
		assertEquals(View.GONE, donate.findViewById(R.id.donate_wait).getVisibility());
		assertEquals(View.VISIBLE, donate.findViewById(R.id.donate_err_nodata).getVisibility());
		assertFalse(donate.findViewById(R.id.dialogOkBtn).isEnabled());
	}

	/** A billing service as a test binds it: two items; buying and consuming are noted. */
	static class Billing extends IInAppBillingService.Stub {
		volatile String bought, consumed;

		@Override
		public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
			ArrayList<String> details = new ArrayList<String>();
			details.add("{\"productId\":\"donate_001\",\"price\":\"$0.99\",\"title\":\"Coffee\"}");
			details.add("{\"productId\":\"donate_005\",\"price\":\"$4.99\",\"title\":\"Lunch\"}");
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
			bought = sku;
			Bundle b = new Bundle();
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
					PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public int consumePurchase(int api, String pkg, String token) {
			consumed = token;
			return 0;
		}
	}

	@Test
	public void donateListsTheServicesItemsBuysAndConsumes() throws Exception {
		final Billing billing = new Billing();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), billing);
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		final Dialog donate = donate();
		final Spinner items = (Spinner) donate.findViewById(R.id.mi_donate_list);
		// the service binds after the first request, so the second asks it; no third while it answers
		later(2000);
		await(() -> items.getVisibility() == View.VISIBLE);
		assertEquals(2, items.getCount());
		assertEquals("Coffee", items.getSelectedItem().toString());
		assertTrue(((TextView) donate.findViewById(R.id.donate_details)).getText().toString().endsWith("$0.99"));

		donate.findViewById(R.id.dialogOkBtn).performClick();
		final ShadowActivity shadow = shadowOf(activity);
		await(() -> shadow.getLastIntentSenderRequest() != null);
		assertEquals("donate_001", billing.bought);
		assertEquals(22001, shadow.getLastIntentSenderRequest().requestCode);

		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "")
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"developerPayload\"}");
		shadow.callOnActivityResult(22001, Activity.RESULT_OK, result);
		await(() -> billing.consumed != null);
		assertEquals("token-1", billing.consumed);
		await(() -> ctx.getString(R.string.donate_thanks).equals(ShadowToast.getTextOfLatestToast()));
	}
}

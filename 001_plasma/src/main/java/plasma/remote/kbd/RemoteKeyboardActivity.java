/*
 * Runs the remote-keyboard screen: a MainView shows a keyboard and a mouse, a network Client sends
 * to the configured host and port, and donations go through the platform's in-app billing service.
 * Each onResume reloads Config, then either shows a warning that leads to the settings dialog or
 * calls init, which restarts the client and rebuilds the keyboard and mouse only when their reload
 * flags are set. Dialogs are built by Dialogs.createDialog with an ActivityCallback that reaches
 * the activity's private methods and flags. onPause stops the client and saves Config, and
 * onDestroy closes the devices and unbinds billing. Listing, buying and consuming donations run on
 * worker threads and do nothing until the billing connection has set gpService.
 */
package plasma.remote.kbd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

import plasma.remote.R;
import plasma.remote.kbd.dialogs.ActivityCallback;
import plasma.remote.kbd.dialogs.Dialogs;
import plasma.remote.keyboard.Keyboard;
import plasma.remote.keyboard.KeyboardFactory;
import plasma.remote.mouse.Mouse;
import plasma.remote.mouse.MouseFactory;

public class RemoteKeyboardActivity extends Activity {

	/**
	 * Null until onCreate runs; postOnUiDelayed checks it for that reason.
	 */
	private MainView mv = null;
	
	/**
	 * Both start true in onCreate so the first init builds the keyboard and mouse; dialogs can set
	 * them through the callback to force a rebuild, and init clears each one after rebuilding.
	 */
	boolean needToReloadKbd, needToReloadMouse;
	/**
	 * Set when the billing connection comes up and cleared when it drops; every billing method
	 * skips its work while it is null.
	 */
	private IInAppBillingService gpService;
	private DonateItem.ItemListener donateListener;
	private ActivityCallback activityCallback;
	/**
	 * Blocks a second mail request while one is pending: openMail sets it after scheduling, and
	 * the scheduled runnable clears it when it finishes.
	 */
	private boolean emailRequestSubmitted;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		mv = new MainView(this);
		setContentView(mv);
		needToReloadKbd = true;
		needToReloadMouse = true;
		
		// Handed to Dialogs.createDialog so the dialogs can reach the activity's private methods
		// and the reload flags.
		activityCallback = new ActivityCallback() {
			@Override
			public void showDialog(int id) {
				RemoteKeyboardActivity.this.showDialog(id);
			}
			
			@Override
			public void setNeedToReloadMouse(boolean need) {
				needToReloadMouse = need;
			}
			
			@Override
			public void setNeedToReloadKbd(boolean need) {
				needToReloadKbd = need;
			}
			
			@Override
			public void init() {
				RemoteKeyboardActivity.this.init();
			}
			
			@Override
			public Activity getContext() {
				return RemoteKeyboardActivity.this;
			}
			
			@Override
			public void createDonateItemsList() {
				RemoteKeyboardActivity.this.createDonateItemsList();
			}
			
			@Override
			public void initBilling(DonateItem.ItemListener donateListener) {
				RemoteKeyboardActivity.this.initBilling(donateListener);
			}
			
			@Override
			public void proceedWithDonation(DonateItem item) {
				RemoteKeyboardActivity.this.proceedWithDonation(item);
			}
			
			@Override
			public void postOnUiDelayed(Runnable runnable, long delay) {
				// Before the view exists the runnable runs at once on the UI thread, and the delay
				// is ignored.
				if (mv != null) {						
					mv.postDelayed(runnable, delay);
				} else {
					runOnUiThread(runnable);
				}
			}
			
			@Override
			public void openMail(String email, String subject, boolean force) {
				RemoteKeyboardActivity.this.openMail(email, subject, force);
			}
		};
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so the values onPause saved are the ones checked here.
		Config.load(this);
		if (!Config.isConfigValid) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(R.string.cfg_warning);
			// Not cancelable, so the user must press OK, which opens settings; init is not run in
			// this branch, though the settings dialog can call it through activityCallback.init().
			ab.setCancelable(false);
			ab.setNeutralButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// configuration editor dialog
					RemoteKeyboardActivity.this.showDialog(Dialogs.DIALOG_SETTINGS);
					
				}
			});
			ab.create().show();
		} else {
			init();
		}
		if (Config.isNewVersion) {
			// The flag is cleared before the dialog is shown, so the help dialog appears once per
			// new version rather than on every resume.
			Config.isNewVersion = false;
			// "what's new" dialog
			showDialog(Dialogs.DIALOG_HELP);
		}
	}
	
	private void init() {
		// Host and port are copied before the restart so that the new connection uses the current
		// settings.
		Client.SERVER_PORT = Config.NET_PORT;
		Client.SERVER_HOST = Config.NET_HOST;				
		Client.restart();
		
		// The old keyboard is closed before it is replaced; when the flag is false, the existing
		// keyboard is kept across resumes.
		if (needToReloadKbd) {
			Keyboard k = mv.getKbd();
			if (k != null) {
				k.close();
			}
			k = KeyboardFactory.getKeyboard(this, Config.KBD_ASSET);
			k.init(this);
			mv.setKbd(k);
			needToReloadKbd = false;
		}
		if (needToReloadMouse) {
			Mouse m = mv.getMouse();
			if (m != null) {
				m.close();
			}
			m = MouseFactory.getMouse(this, Config.MOUSE_ASSET);
			m.init(this);
			mv.setMouse(m);
			needToReloadMouse = false;
		}
		// Width is 0 before the first layout, so positioning is skipped until the view has a size.
		if (mv.getWidth() != 0) {
			mv.positionElements();
		}
		mv.invalidate();				
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Opens settings on release of the Menu key; the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// configuration editor dialog
			showDialog(Dialogs.DIALOG_SETTINGS);
		}			
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The client is stopped while paused; init restarts it on the next resume when the config
		// is valid.
		Client.stop();
		Config.save(this);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Keyboard kbd = mv.getKbd();
		if (kbd != null) {
			kbd.close();
		}
		Mouse mouse = mv.getMouse();
		if (mouse != null) {
			mouse.close();
		}
		closeBilling();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses dialog objects, so this lets a Dialogs instance refresh its contents
		// each time it is shown.
		if (dialog instanceof Dialogs) {
			((Dialogs)dialog).onPrepareDialog();
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return Dialogs.createDialog(id, activityCallback);
	}
	
	private ServiceConnection billingConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("Donate", "Service disconnected");
			gpService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("Donate", "Service connected");
			gpService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	/**
	 * Queries a fixed list of product ids on a worker thread, because getSkuDetails is a blocking
	 * remote call. A RESPONSE_CODE of 0 leads to onStartSearch, then one onItemFound per returned
	 * JSON entry, then onStopSearch, all on that worker thread. Any exception is logged, and
	 * onStopSearch is then not sent. When gpService is null, nothing runs and the listener gets no
	 * callback.
	 */
	private void createDonateItemsList() {
		if (gpService != null) {

			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					Log.d("Donate", "Load list of donate options");
					ArrayList<String> idList = new ArrayList<String>();
					idList.add("donate_001");
					idList.add("donate_002");
					idList.add("donate_003");
					idList.add("donate_005");
					idList.add("donate_010");
					idList.add("donate_025");
					idList.add("donate_050");
					Bundle queryList = new Bundle();
					queryList.putStringArrayList("ITEM_ID_LIST", idList);
					
					Log.d("Donate", "request result for id list [" + idList + "]");
					
					try {
						String packName = getPackageName();					
						Bundle details = gpService.getSkuDetails(3, packName, "inapp", queryList);
						int code = details.getInt("RESPONSE_CODE");
						Log.d("Donate", "request result for package [" + packName + "] " + code);
						if (code == 0) {
							donateListener.onStartSearch();
							ArrayList<String> responseList = details.getStringArrayList("DETAILS_LIST");
							for (String response: responseList) {
								Log.d("Donate", "product: " + response);
								JSONObject object = new JSONObject(response);
								String id = object.getString("productId");
								String price = object.getString("price");
								String title = object.getString("title");
								donateListener.onItemFound(new DonateItem(id, title, price));
							}
							donateListener.onStopSearch();
						}					
					} catch (Exception e) {						
						Log.e("Donate", "unable to get products", e);
					}
					
				}
			});
			t.start();
		}
	}
	
	/**
	 * force clears the guard first. For example, two calls without force less than 200 ms apart:
	 * the first schedules the send intent and sets the flag, and the second finds the flag set and
	 * schedules nothing. If no activity can take the intent, the error dialog is shown instead,
	 * and the flag is cleared in either case.
	 */
	private void openMail(final String mail, final String subject, final boolean force) {
		if (force) {
			emailRequestSubmitted = false;
		}
		if (!emailRequestSubmitted) {
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					try {
						Intent i = new Intent(Intent.ACTION_SEND);										
						i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
						i.putExtra(Intent.EXTRA_SUBJECT, subject);
						startActivity(i);
					} catch (Throwable e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(RemoteKeyboardActivity.this);
						builder.setMessage(R.string.error_open_mail);
						builder.setTitle(R.string.generic_error);
						builder.setPositiveButton(R.string.generic_ok, null);
						builder.create().show();
					} finally {
						emailRequestSubmitted = false;
					}
				}
			}, 200);
		}
		emailRequestSubmitted = true;
	}
	
	/**
	 * Binds to the billing service by explicit package and reports only whether the bind started;
	 * gpService arrives later through billingConn, so a list request made before that does
	 * nothing.
	 */
	private void initBilling(DonateItem.ItemListener donateListener) {
		this.donateListener = donateListener;
        boolean result = bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billingConn, BIND_AUTO_CREATE);
        Log.d("Donate", "billing APIs found [" + result + "]");
        donateListener.onServiceFound(result);
	}
	
	/**
	 * Asks the billing service for a buy intent on a worker thread and, when the code read is 0,
	 * launches the purchase flow with request code 22001, the same code onActivityResult matches.
	 */
	private void proceedWithDonation(final DonateItem item) {
		if (gpService != null) {
			Thread t = new Thread(new Runnable() {					
				@Override
				public void run() {
					Log.d("Donate", "about to request billing [" + item + "]");
					try {
						Bundle buyIntent = gpService.getBuyIntent(3, getPackageName(), item.id, "inapp", "developerPayload");
						int code = buyIntent.getInt("BILLING_RESPONSE_RESULT_OK");
						Log.d("Donate", "code [" + code + "]");
						if (code == 0) {
							PendingIntent pendingIntent = (PendingIntent)buyIntent.getParcelable("BUY_INTENT");
							startIntentSenderForResult(pendingIntent.getIntentSender(), 22001, new Intent(), 0, 0, 0);
						}
					} catch (Exception e) {
						Log.e("Donate", "unable to donate", e);
					}
				}
			});
			t.start();
		}
	}
	
	/**
	 * Handles the purchase result only while billing is bound. For request 22001 with RESULT_OK,
	 * it shows the thanks toast on the UI thread and then consumes the purchase by its token,
	 * which lets the same donation item be bought again. Consume errors are only logged.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (gpService != null) {

			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.d("Donate", "requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
					if (requestCode == 22001) {
						final int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
						String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
						String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
						Log.d("Donate", "buy responseCode [" + responseCode + "]");						
						if (resultCode == RESULT_OK) {
							runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									Toast toast = Toast.makeText(RemoteKeyboardActivity.this, R.string.donate_thanks, Toast.LENGTH_SHORT);
									toast.show();									
								}
							});
							try {
								JSONObject jo = new JSONObject(purchaseData);
								String orderId = jo.getString("orderId");
								String purchaseToken = jo.getString("purchaseToken");
								String developerPayload = jo.getString("developerPayload");
								Log.d("Donate", "about to consume purchase");
								int response = gpService.consumePurchase(3, getPackageName(), purchaseToken);
								Log.d("Donate", "consume response code " + response);					
							} catch (Exception e) {						
								Log.e("Donate", "unable to donate", e);
							}
						}
					}
				}
			});
			t.start();
		}
	}
	
	private void closeBilling() {
		Log.d("Donate", "On destroy");
        // Unbinds only when a connection was set up; if the service never connected, no unbind is
        // made.
        if (gpService != null) {
        	Log.d("Donate", "Unbind service");
            unbindService(billingConn);
        }
	}
}

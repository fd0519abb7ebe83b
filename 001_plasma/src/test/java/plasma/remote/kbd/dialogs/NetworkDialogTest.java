package plasma.remote.kbd.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.remote.R;
import plasma.remote.kbd.Config;
import plasma.remote.kbd.RunningApp;

public class NetworkDialogTest extends RunningApp {

	private void apply(Dialog network, int port) {
		((EditText) network.findViewById(R.id.network_menu_port_edit)).setText(Integer.toString(port));
		network.findViewById(R.id.network_menu_apply).performClick();
	}

	@Test
	public void applyKeepsAnAnsweringServerAndOffersIgnoreOtherwise() throws Exception {
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		final Dialog network = fromSettings(R.id.settings_menu_network);
		assertEquals("127.0.0.1", ((EditText) network.findViewById(R.id.network_menu_address_edit)).getText().toString());
		assertEquals("" + pc.getLocalPort(), ((EditText) network.findViewById(R.id.network_menu_port_edit)).getText().toString());

		try (final DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					DatagramPacket ping = new DatagramPacket(new byte[1], 1);
					server.receive(ping);
					if (ping.getData()[0] == 5) {
						server.send(new DatagramPacket(new byte[] {6}, 1, ping.getSocketAddress()));
					}
				} catch (Exception e) {
				}
			}).start();
			apply(network, server.getLocalPort());
			await(() -> !network.isShowing());
			assertEquals(server.getLocalPort(), Config.NET_PORT);

			fromSettings(R.id.settings_menu_network);
			apply(network, silent.getLocalPort());
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(ctx.getString(R.string.menu_network_error_message), shadowOf(alert).getMessage());
			assertEquals(server.getLocalPort(), Config.NET_PORT);
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals(silent.getLocalPort(), Config.NET_PORT);
			assertEquals("127.0.0.1", Config.NET_HOST);
			assertEquals(false, network.isShowing() || alert.isShowing());
		}
	}

	@Test
	public void aPortThatIsNoPortStopsNothing() throws Exception {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			startWith("us_layout_compact", "0pad_2btn_scroll", true);
			Dialog settings = settings();
			Dialog network = fromSettings(R.id.settings_menu_network);
			((EditText) network.findViewById(R.id.network_menu_port_edit)).setText("");
			network.findViewById(R.id.network_menu_autoresolve).performClick();
			network.findViewById(R.id.network_menu_apply).performClick();
			Thread.sleep(300);
			idle();
			assertTrue(network.isShowing());
			assertEquals(pc.getLocalPort(), Config.NET_PORT);

			apply(network, 70000);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			settings.cancel();
			idle();
			Thread.sleep(300);
			assertEquals(70000, Config.NET_PORT);
			assertEquals(0, crashes.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(android);
		}
	}
}

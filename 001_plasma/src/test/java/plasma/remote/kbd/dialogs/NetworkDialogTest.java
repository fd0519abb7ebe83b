package plasma.remote.kbd.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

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
}

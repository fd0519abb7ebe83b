package plasma.remote.kbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as Android runs it, with a UDP socket on 127.0.0.1 standing where the PC server is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	protected final Context ctx = RuntimeEnvironment.getApplication();
	protected DatagramSocket pc;
	protected ActivityController<RemoteKeyboardActivity> app;
	protected RemoteKeyboardActivity activity;
	protected MainView view;
	private final ArrayDeque<byte[]> received = new ArrayDeque<byte[]>();

	/** Settings saved as the app saves them, with the PC at the test's socket; then the start. */
	protected void startWith(String kbd, String mouse, boolean scale) throws IOException {
		pc = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Config.load(ctx);
		Config.NET_HOST = "127.0.0.1";
		Config.NET_PORT = pc.getLocalPort();
		Config.KBD_ASSET = "keyboards/" + kbd + ".xml";
		Config.MOUSE_ASSET = "mice/" + mouse + ".xml";
		Config.KBD_SCALE = scale;
		Config.save(ctx);
		start();
	}

	protected void start() {
		app = Robolectric.buildActivity(RemoteKeyboardActivity.class).setup();
		activity = app.get();
		view = (MainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected void stop() throws InterruptedException {
		app.pause().stop().destroy();
		app = null;
		// the sender's thread ends within its 10 ms loop
		Thread.sleep(100);
	}

	@After
	public void end() throws Exception {
		if (app != null) {
			stop();
		}
		Client.stop();
		if (pc != null) {
			pc.close();
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper run until done holds, five seconds at most. */
	protected void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("in time", done.getAsBoolean());
	}

	/** The settings dialog, as the Menu key opens it. */
	protected Dialog settings() {
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog that a tap on one of the settings dialog's buttons opens. */
	protected Dialog fromSettings(int button) {
		settings().findViewById(button).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** A private field of the app's object, as the app laid it out. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	protected void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A drag from (x, y) by (dx, dy), in the given number of moves, held down at its end. */
	protected void drag(float x, float y, float dx, float dy, int moves) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= moves; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves);
		}
	}

	/** The next 5-byte record that reached the PC, waiting at most timeout ms; null if none. */
	protected byte[] record(int timeout) throws IOException {
		if (received.isEmpty()) {
			byte[] buf = new byte[200];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			pc.setSoTimeout(timeout);
			try {
				pc.receive(p);
			} catch (SocketTimeoutException e) {
				return null;
			}
			for (int i = 0; i < p.getLength(); i += 5) {
				received.add(Arrays.copyOfRange(buf, i, i + 5));
			}
		}
		return received.poll();
	}

	protected byte[] record() throws IOException {
		byte[] r = record(2000);
		if (r == null) {
			throw new AssertionError("no record reached the PC");
		}
		return r;
	}

	/** Checks the next record: its action byte and its 32-bit little-endian code. */
	protected void expect(int action, int code) throws IOException {
		byte[] r = record();
		assertEquals("action", action, r[0]);
		assertEquals("code", code, (r[1] & 0xff) | (r[2] & 0xff) << 8 | (r[3] & 0xff) << 16 | (r[4] & 0xff) << 24);
	}

	/** The 16-bit little-endian value at offset 1 (dx, scroll dy) or 3 (dy) of a record. */
	protected static short value(byte[] r, int offset) {
		return (short) ((r[offset] & 0xff) | (r[offset + 1] & 0xff) << 8);
	}
}

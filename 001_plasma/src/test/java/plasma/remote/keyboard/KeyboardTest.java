package plasma.remote.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import plasma.remote.R;
import plasma.remote.kbd.Config;
import plasma.remote.kbd.Event;
import plasma.remote.kbd.RunningApp;
import plasma.remote.kbd.dialogs.SettingsDialog;
import plasma.remote.mouse.JoystickMouse;

public class KeyboardTest extends RunningApp {

	private static Key key(Key[] keys, int code) {
		for (Key k : keys) {
			if (k.code == code) {
				return k;
			}
		}
		throw new AssertionError("no key " + code);
	}

	/** Taps the key where the keyboard shows it: its region, scaled, from the given corner. */
	private void press(Keyboard kbd, Key k, float left, float top) {
		tap(left + k.region.centerX() * kbd.scale, top + k.region.centerY() * kbd.scale);
	}

	private void expectKey(int code) throws Exception {
		expect(Event.KEY_DOWN, code);
		expect(Event.KEY_UP, code);
	}

	@Test
	public void typingOnTheCompactKeyboardAndItsPanels() throws Exception {
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		CompactLayoutKeyboard kbd = (CompactLayoutKeyboard) view.getKbd();
		float top = view.getHeight() - kbd.getHeight();
		press(kbd, key(kbd.keys, 81), 0, top);
		expectKey(81);

		String[] buttons = {"btnFn", "btnSys", "btnNum"};
		String[] shown = {"visibleFn", "visibleSys", "visibleNum"};
		String[] panels = {"funcRect", "sysRect", "numRect"};
		Key[][] keys = {kbd.func_keys, kbd.sys_keys, kbd.num_keys};
		int[] codes = {116, 155, 103};
		for (int i = 0; i < 3; i++) {
			RectF button = field(kbd, buttons[i]);
			// the open panel's button, then where the two hidden ones sit
			for (int j = 0; j < 3; j++) {
				RectF b = field(kbd, buttons[(i + j) % 3]);
				tap(b.centerX(), b.centerY());
			}
			for (int j = 0; j < 3; j++) {
				assertEquals(buttons[i] + " shows " + shown[j], i == j, (Boolean) field(kbd, shown[j]));
			}
			RectF panel = field(kbd, panels[i]);
			press(kbd, key(keys[i], codes[i]), panel.left, panel.top);
			expectKey(codes[i]);
			tap(button.centerX(), button.centerY());
			assertEquals(buttons[i] + " closes", false, (Boolean) field(kbd, shown[i]));
		}
	}

	@Test
	public void theFullKeyboardScrollsToKeysOffScreen() throws Exception {
		startWith("us_layout", "0pad_2btn_scroll", false);
		SimpleLayoutKeyboard kbd = (SimpleLayoutKeyboard) view.getKbd();
		int w = view.getWidth(), h = view.getHeight();
		float top = h - kbd.getHeight();
		press(kbd, key(kbd.keys, 81), 0, top);
		expectKey(81);

		Key right = key(kbd.keys, 39);
		assertTrue("off screen", right.region.left > w);
		drag(w - 20, h - 20, -w, 0, 10);
		touch(android.view.MotionEvent.ACTION_UP, 0, h - 20);
		assertTrue("scrolled into view", kbd.x + right.region.right < w);
		press(kbd, right, kbd.x, top);
		expectKey(39);
	}

	@Test
	public void everyKeyboardAssetLoads() {
		for (String asset : KeyboardFactory.getResourceToAssetsMap(ctx).values()) {
			LayoutKeyboard kbd = (LayoutKeyboard) KeyboardFactory.getKeyboard(ctx, asset);
			assertTrue(asset, kbd.keys.length > 40);
			if (kbd instanceof CompactLayoutKeyboard) {
				CompactLayoutKeyboard c = (CompactLayoutKeyboard) kbd;
				assertTrue(asset, c.func_keys.length >= 12 && c.sys_keys.length == 9 && c.num_keys.length >= 17);
			}
		}
		Label q = key(((LayoutKeyboard) KeyboardFactory.getKeyboard(ctx, "keyboards/ru_layout.xml")).keys, 81).labels[0];
		assertEquals("Й", ((TextLabel) q).text);
	}

	@Test
	public void settingsApplyAndPersist() throws Exception {
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		Dialog settings = settings();
		assertTrue(settings instanceof SettingsDialog);
		select((Spinner) settings.findViewById(R.id.settings_menu_keyboard), R.string.kbd_us_layout);
		select((Spinner) settings.findViewById(R.id.settings_menu_mouse), R.string.mouse_joystick);
		((CheckBox) settings.findViewById(R.id.settings_menu_keyboard_scale)).performClick();
		((SeekBar) settings.findViewById(R.id.settings_menu_mouse_sens)).setProgress(250);
		idle();
		settings.cancel();
		idle();
		assertTrue(view.getKbd() instanceof SimpleLayoutKeyboard);
		assertTrue(view.getMouse() instanceof JoystickMouse);

		stop();
		start();
		assertNull("config valid: no warning", ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(view.getKbd() instanceof SimpleLayoutKeyboard);
		assertTrue(view.getMouse() instanceof JoystickMouse);
		assertEquals(false, Config.KBD_SCALE);
		assertEquals(2.5f, Config.MOUSE_SENS, 0);

		tap(view.getWidth() - 4, 4);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != settings && again instanceof SettingsDialog && again.isShowing());
	}

	private void select(Spinner spinner, int name) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(ctx.getString(name))) {
				spinner.setSelection(i);
			}
		}
	}
}

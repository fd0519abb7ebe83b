package plasma.remote.kbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import plasma.remote.R;
import plasma.remote.kbd.dialogs.HelpDialog;
import plasma.remote.kbd.dialogs.SettingsDialog;

public class FirstStartTest extends RunningApp {

	@Test
	public void freshInstallWarnsAndOpensSettingsAndHelp() {
		start();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.cfg_warning), shadowOf(warning).getMessage());
		boolean help = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			help |= d instanceof HelpDialog && d.isShowing();
		}
		assertTrue("help shown for a new version", help);

		warning.onBackPressed();
		idle();
		assertTrue("Back leaves the warning showing", warning.isShowing());
		warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings instanceof SettingsDialog && settings.isShowing());
		assertItems((Spinner) settings.findViewById(R.id.settings_menu_keyboard), R.string.kbd_ru_layout,
				R.string.kbd_ru_layout_compact, R.string.kbd_us_layout, R.string.kbd_us_layout_compact);
		assertItems((Spinner) settings.findViewById(R.id.settings_menu_mouse), R.string.mouse_0pad_2btn_scroll,
				R.string.mouse_2btn_scroll, R.string.mouse_joystick);
	}

	private void assertItems(Spinner spinner, int... names) {
		assertEquals(names.length, spinner.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(ctx.getString(names[i]), spinner.getItemAtPosition(i).toString());
		}
	}
}

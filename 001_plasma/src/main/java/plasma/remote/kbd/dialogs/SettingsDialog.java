/*
 * Builds the settings dialog and wires each control either to the static fields of Config or to
 * activityCallback, the host callback inherited from Dialogs. The keyboard and mouse choices come
 * from each factory's resource-to-asset map, and each choice is shown by its localized name.
 * Picking one stores its asset in Config and tells the host to reload that device. The scale
 * checkbox and the sensitivity bar write Config as soon as they change. Cancelling calls the
 * host's init, and the other buttons only ask the host to open further dialogs by id.
 */
package plasma.remote.kbd.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.Map;

import plasma.remote.R;
import plasma.remote.kbd.Config;
import plasma.remote.keyboard.KeyboardFactory;
import plasma.remote.mouse.MouseFactory;

public class SettingsDialog extends Dialogs {

	public SettingsDialog(Context context) {
		super(context);
	}

	@Override
	public void onPrepareDialog() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_settings_title);
		setContentView(R.layout.settings_menu);
		// Cancelling hands control back through init, and any settings already written to Config
		// stay as they are.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activityCallback.init();
			}
		});
		final Button downloadBtn = (Button) findViewById(R.id.settings_download);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityCallback.showDialog(DIALOG_DOWNLOAD);
			}
		});
		final Button networkBtn = (Button) findViewById(R.id.settings_menu_network);
		networkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityCallback.showDialog(DIALOG_NETWORK);
			}
		});

		// Each map entry pairs a string resource id, used as the display name, with an asset name.
		// The array keeps the map's iteration order. chooseIdx ends at the position of the entry
		// whose asset equals Config.KBD_ASSET, or at 0 when no entry matches.
		Map<Integer, String> kbdMap = KeyboardFactory.getResourceToAssetsMap(getContext());
		final SpinnerItem[] kbds = new SpinnerItem[kbdMap.size()];
		int kbdIdx = 0, chooseIdx = 0;
		for (Map.Entry<Integer, String> e : kbdMap.entrySet()) {
			kbds[kbdIdx] = new SpinnerItem(e.getValue(), getContext().getString(e.getKey()));
			if (e.getValue().equals(Config.KBD_ASSET)) {
				chooseIdx = kbdIdx;
			}
			kbdIdx++;
		}
		final Spinner keyboardSpinner = (Spinner) findViewById(R.id.settings_menu_keyboard);
		final ArrayAdapter<SpinnerItem> keyboardAdapter = new ArrayAdapter<SpinnerItem>(getContext(),
				android.R.layout.simple_spinner_item, kbds);
		keyboardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		keyboardSpinner.setAdapter(keyboardAdapter);
		// The listener is attached before setSelection, so the selection made below can also run
		// it. It then rewrites KBD_ASSET with the same value and sets the reload flag.
		keyboardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// pos indexes kbds directly because the adapter was built from that same array.
				Config.KBD_ASSET = kbds[pos].asset;
				Log.i("ACTIVITY", "keyboard [" + Config.KBD_ASSET + "]");
				activityCallback.setNeedToReloadKbd(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		keyboardSpinner.setSelection(chooseIdx);

		Map<Integer, String> mouseMap = MouseFactory.getResourceToAssetsMap(getContext());
		final SpinnerItem[] mice = new SpinnerItem[mouseMap.size()];
		int mouseIdx = 0;
		// chooseIdx is reused from the keyboard pass, so it must be reset here. Otherwise a
		// missing mouse match would inherit the keyboard's index.
		chooseIdx = 0;
		for (Map.Entry<Integer, String> e : mouseMap.entrySet()) {
			mice[mouseIdx] = new SpinnerItem(e.getValue(), getContext().getString(e.getKey()));
			if (e.getValue().equals(Config.MOUSE_ASSET)) {
				chooseIdx = mouseIdx;
			}
			mouseIdx++;
		}
		final Spinner mouseSpinner = (Spinner) findViewById(R.id.settings_menu_mouse);
		ArrayAdapter<SpinnerItem> mouseAdapter = new ArrayAdapter<SpinnerItem>(getContext(),
				android.R.layout.simple_spinner_item, mice);
		mouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mouseSpinner.setAdapter(mouseAdapter);
		mouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Config.MOUSE_ASSET = mice[pos].asset;
				Log.i("ACTIVITY", "mouse [" + Config.MOUSE_ASSET + "]");
				activityCallback.setNeedToReloadMouse(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		mouseSpinner.setSelection(chooseIdx);

		final CheckBox cb = (CheckBox) findViewById(R.id.settings_menu_keyboard_scale);
		cb.setChecked(Config.KBD_SCALE);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Config.KBD_SCALE = isChecked;
			}
		});

		// The bar counts hundredths of sensitivity from 0 to 1000, which is 0.00 to 10.00. A
		// MOUSE_SENS of 1.5 shows as progress 150. The listener is set after setProgress, so the
		// initial value is not written back.
		final SeekBar sb = (SeekBar) findViewById(R.id.settings_menu_mouse_sens);
		sb.setMax(1000);
		sb.setProgress(Math.round(Config.MOUSE_SENS * 100));
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every step, including each step while dragging, is stored at once, so progress
				// 150 writes 1.5f.
				Config.MOUSE_SENS = progress / 100f;
			}
		});

		// This button writes nothing itself; it only asks the host to show the DIALOG_SAVETOSD
		// dialog.
		final Button saveBtn = (Button) findViewById(R.id.settings_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityCallback.showDialog(DIALOG_SAVETOSD);
			}
		});

		final Button helpBtn = (Button) findViewById(R.id.settings_menu_help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityCallback.showDialog(DIALOG_HELP);
			}
		});
	}

}

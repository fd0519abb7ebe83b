package plasma.remote.kbd;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: Robolectric, as the host, creates, starts, resumes and shows the launcher
 * activity, then what the screen shows goes to target/screens: the activity alone, and the
 * activity under each dialog it opened. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		RemoteKeyboardActivity activity = Robolectric.buildActivity(RemoteKeyboardActivity.class).setup().get();
		File dir = new File("target/screens");
		dir.mkdirs();
		View screen = activity.getWindow().getDecorView();
		save(draw(screen, null), new File(dir, "0-main.png"));
		int i = 1;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				save(draw(screen, d.getWindow().getDecorView()), new File(dir, i++ + "-" + d.getClass().getSimpleName() + ".png"));
			}
		}
	}

	private static Bitmap draw(View screen, View dialog) {
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		screen.draw(c);
		if (dialog != null) {
			c.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(c);
		}
		return b;
	}

	private static void save(Bitmap b, File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + f.getAbsolutePath());
	}
}

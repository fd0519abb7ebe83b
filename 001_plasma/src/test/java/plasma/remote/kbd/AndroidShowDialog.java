package plasma.remote.kbd;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host setting: Robolectric's showDialog prepares a new dialog before its onCreate and never again.
 * This runs Android's own showDialog instead (create once, prepare on every show, then show).
 */
@Implements(Activity.class)
public class AndroidShowDialog extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return Shadow.directlyOn(activity, Activity.class, "showDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
	}
}

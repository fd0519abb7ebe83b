/*
 * Tracks the touch points of the current screen gesture in one shared instance and turns them into
 * touched, moved and untouched events for up to ten registered areas. changeState is fed each
 * MotionEvent: it records the positions of the pointers still down, then, for each listener, takes
 * the first pointer inside its area and compares it with that listener's last stored point. lx and
 * ly hold that last point per slot, with -1 meaning not touched. Exceptions from listeners are
 * swallowed, and the circle and rectangle adapters supply only hit tests with empty callbacks.
 */
package plasma.remote.kbd;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Arrays;

public class TouchScreenState {

	public static TouchScreenState instance = new TouchScreenState();
	
	private static final int MAX_POINTERS = 10;
	private static final int MAX_LISTENERS = 10;
	
	/**
	 * Moves shorter than this, in MotionEvent coordinates, do not fire moveInArea.
	 */
	private static final float MOVE_PRECISION = 0.1f;
	
	/**
	 * px of -1 marks a slot with no pointer; only px is tested, so py values from earlier events
	 * are ignored.
	 */
	private float[] px = new float[MAX_POINTERS];
	private float[] py = new float[MAX_POINTERS];
	private AreaTouchStateListener[] listeners = new AreaTouchStateListener[MAX_LISTENERS];
	private float[] lx = new float[MAX_LISTENERS];
	private float[] ly = new float[MAX_LISTENERS];
	private int listenersCount;
	
	private TouchScreenState() {}
	
	/**
	 * Fills the first free slot and returns false once all ten are taken; adding the same listener
	 * twice uses two slots.
	 */
	public boolean addAreaTouchStateListener(AreaTouchStateListener lis) {
		
		boolean result = false;		
		
		if (listenersCount < MAX_LISTENERS) {	
			for (int i = 0; i < MAX_LISTENERS; i++) {
				if (listeners[i] == null) {
					listeners[i] = lis; lx[i] = -1; ly[i] = -1; result = true; listenersCount++;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Clears only the first slot holding lis and resets its last point.
	 */
	public boolean removeAreaTouchStateListener(AreaTouchStateListener lis) {
		
		boolean result = false;		
		
		if (listenersCount > 0) {
			for (int i = 0; i < MAX_LISTENERS; i++) {
				if (listeners[i] == lis) {
					listeners[i] = null;
					lx[i] = -1; ly[i] = -1;
					listenersCount--;
					break;
				}
			}
			result = true;
		}
		
		return result;
	}
	
	private void resetPointers() {
		Arrays.fill(px, -1f);
	}
	
	public void changeState(MotionEvent e) {
		
		// Cleared on every event so that pointers lifted earlier are not still counted.
		resetPointers();
		
		int skip = -1;
		
		// the pointer being lifted no longer counts as touching
		if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			skip = e.getActionIndex();
		}
		// Pointer indexes of 10 and above are dropped; slots follow the event's pointer index, not
		// the pointer id.
		for (int i = 0; i < e.getPointerCount() && i < MAX_POINTERS; i++) {
			if (i == skip) {
				continue;
			}
			px[i] = e.getX(i); py[i] = e.getY(i);
		}
		
		if (listenersCount > 0) {
			for (int l = 0; l < MAX_LISTENERS; l++) {
				
				if (listeners[l] != null) {
					
					float oldX = lx[l], oldY = ly[l];
					
					boolean keepTouching = false;
					// The first pointer found inside the area wins, and that position becomes the
					// listener's last point.
					for (int i = 0; i < MAX_POINTERS; i++) {
						if (px[i] != -1 && listeners[l].containsPoint(px[i], py[i])) {
							lx[l] = px[i]; ly[l] = py[i];
							keepTouching = true;
							break;
						}
					}
					// Was touched and no pointer is left gives areaUnTouched; was untouched and a
					// pointer is now inside gives areaTouched. Both touched gives moveInArea only
					// beyond the threshold: for example, a last point of (100,50) and a new one of
					// (100.05,50) are 0.05 apart, so no event fires.
					if (!keepTouching) {
						if (oldX != -1) {
							lx[l] = -1; ly[l] = -1;
							// A throwing listener is ignored so that the remaining listeners still
							// get their events.
							try {
								listeners[l].areaUnTouched();
							} catch (Throwable t) {}
						}
					} else {					
						if (oldX == -1) {
							try {
								listeners[l].areaTouched(lx[l], ly[l]);
							} catch (Throwable t) {}
						} else {						
							if (PointF.length(oldX - lx[l], oldY - ly[l]) > MOVE_PRECISION) {
								try {
									listeners[l].moveInArea(lx[l], ly[l]);
								} catch (Throwable t) {}
							}
						}
					}
				}
			}
		}
		
	}

	public static interface AreaTouchStateListener {
		public boolean containsPoint(float x, float y);
		public void areaTouched(float x, float y);
		public void moveInArea(float x, float y);
		public void areaUnTouched();
	}
	
	/**
	 * Hit test is strictly inside the radius, so a point exactly on the circle does not count; the
	 * callbacks do nothing until overridden.
	 */
	public static class CircleAreaTouchStateAdapter implements AreaTouchStateListener {

		public float centerX, centerY, radius;
		
		public CircleAreaTouchStateAdapter(float centerX, float centerY, float radius) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius = radius;
		}
		
		@Override
		public boolean containsPoint(float x, float y) {			
			return PointF.length(x - centerX, y - centerY) < radius;
		}

		@Override
		public void areaTouched(float x, float y) {	}

		@Override
		public void moveInArea(float x, float y) { }

		@Override
		public void areaUnTouched() { }
		
	}
	
	/**
	 * RectF.contains counts the left and top edges but not the right and bottom ones, and it is
	 * false for an empty rectangle.
	 */
	public static class RectAreaTouchStateAdapter implements AreaTouchStateListener {

		public RectF rect;
		
		public RectAreaTouchStateAdapter(RectF rect) {
			this.rect = rect;			
		}
		
		@Override
		public boolean containsPoint(float x, float y) {			
			return rect.contains(x, y);
		}

		@Override
		public void areaTouched(float x, float y) {	}

		@Override
		public void moveInArea(float x, float y) { }

		@Override
		public void areaUnTouched() { }
		
	}
	
}

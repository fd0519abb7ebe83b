package plasma.remote.mouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

import plasma.remote.kbd.Config;
import plasma.remote.kbd.Event;
import plasma.remote.kbd.RunningApp;
import plasma.remote.kbd.TouchScreenState;

public class MouseTest extends RunningApp {

	private void click(RectF area, int button) throws Exception {
		tap(area.centerX(), area.centerY());
		expect(Event.MOUSE_KEY_DOWN, button);
		expect(Event.MOUSE_KEY_UP, button);
	}

	private void scrolls(RectF strip) throws Exception {
		drag(strip.centerX(), strip.top + 5, 0, 100, 4);
		touch(MotionEvent.ACTION_UP, strip.centerX(), strip.top + 105);
		byte[] r = record();
		assertEquals(Event.MOUSE_SCROLL_VERTICAL, r[0]);
		assertEquals(1, value(r, 1));
	}

	/** A touch of two fingers, as Android sends it; index names the finger that acts. */
	private void touch2(int action, int index, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
				action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Drops what is still on its way, then expects nothing more. */
	private void assertStopped() throws Exception {
		while (record(200) != null) {
		}
		assertNull(record(300));
	}

	@Test
	public void touchPadMovesClicksAndScrolls() throws Exception {
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		Mouse2KeysAndScroll m = (ToucPad2KeysAndScroll) view.getMouse();
		RectF pad = m.main.rect;
		drag(pad.centerX(), pad.centerY(), 24, -12, 6);
		touch(MotionEvent.ACTION_UP, pad.centerX() + 24, pad.centerY() - 12);
		for (int i = 0; i < 6; i++) {
			byte[] r = record();
			assertEquals(Event.MOUSE_MOVE, r[0]);
			assertTrue(value(r, 1) > 0 && value(r, 3) < 0);
		}
		// a quick flick clicks nothing; a tap held 150 ms clicks
		click(m.rightBtn.rect, MouseKeyEvent.RIGHT_KEY);
		touch(MotionEvent.ACTION_DOWN, pad.centerX(), pad.centerY());
		Thread.sleep(150);
		touch(MotionEvent.ACTION_UP, pad.centerX(), pad.centerY());
		expect(Event.MOUSE_KEY_DOWN, MouseKeyEvent.LEFT_KEY);
		expect(Event.MOUSE_KEY_UP, MouseKeyEvent.LEFT_KEY);
		click(pad, MouseKeyEvent.LEFT_KEY);
		click(m.leftBtn.rect, MouseKeyEvent.LEFT_KEY);

		// the second finger's lift releases its button at once
		RectF l = m.leftBtn.rect, r = m.rightBtn.rect;
		touch(MotionEvent.ACTION_DOWN, l.centerX(), l.centerY());
		touch2(MotionEvent.ACTION_POINTER_DOWN, 1, l.centerX(), l.centerY(), r.centerX(), r.centerY());
		touch2(MotionEvent.ACTION_POINTER_UP, 1, l.centerX(), l.centerY(), r.centerX(), r.centerY());
		expect(Event.MOUSE_KEY_DOWN, MouseKeyEvent.LEFT_KEY);
		expect(Event.MOUSE_KEY_DOWN, MouseKeyEvent.RIGHT_KEY);
		expect(Event.MOUSE_KEY_UP, MouseKeyEvent.RIGHT_KEY);
		touch(MotionEvent.ACTION_UP, l.centerX(), l.centerY());
		expect(Event.MOUSE_KEY_UP, MouseKeyEvent.LEFT_KEY);
		scrolls(m.scroll.rect);
	}

	@Test
	public void twoButtonPadKeepsMovingAfterAFastDragAndSwapsSides() throws Exception {
		startWith("us_layout_compact", "2btn_scroll", true);
		Mouse2KeysAndScroll m = (Mouse2KeysAndScroll) view.getMouse();
		RectF pad = m.main.rect;
		drag(pad.left + 5, pad.centerY(), 100, 0, 5);
		touch(MotionEvent.ACTION_UP, pad.left + 105, pad.centerY());
		int moves = 0, last = Integer.MAX_VALUE;
		for (byte[] r = record(); r != null; r = record(300)) {
			assertEquals(Event.MOUSE_MOVE, r[0]);
			assertTrue("ever slower", value(r, 1) > 0 && value(r, 1) <= last);
			last = value(r, 1);
			moves++;
		}
		assertTrue("inertia after release", moves > 10);

		float w = view.getWidth();
		assertTrue(pad.centerX() < w / 2);
		RectF swap = new RectF(m.mirrorRect);
		assertTrue("Swap clear of pad and strip", !RectF.intersects(swap, pad) && !RectF.intersects(swap, m.scroll.rect));
		tap(m.mirrorRect.exactCenterX(), m.mirrorRect.exactCenterY());
		assertTrue("mirrored", m.main.rect.centerX() > w / 2);
		stop();
		start();
		assertTrue("kept", ((Mouse2KeysAndScroll) view.getMouse()).main.rect.centerX() > w / 2);
	}

	@Test
	public void twoKeysMouseMovesWithTheFingerInItsRegionOnly() throws Exception {
		startWith("us_layout_compact", "2btn_scroll", true);
		Mouse2Keys m = new Mouse2Keys();
		view.getMouse().close();
		view.setMouse(m);
		view.positionElements();
		float x = m.moveRegion.centerX(), y = m.moveRegion.centerY();
		RectF r = m.rightButton;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch2(MotionEvent.ACTION_POINTER_DOWN, 1, x, y, r.centerX(), r.centerY());
		touch2(MotionEvent.ACTION_MOVE, 0, x + 10, y, r.centerX(), r.centerY());
		expect(Event.MOUSE_KEY_DOWN, MouseKeyEvent.RIGHT_KEY);
		byte[] move = record();
		assertEquals(Event.MOUSE_MOVE, move[0]);
		assertEquals(Math.round(10 * Config.MOUSE_SENS), value(move, 1));
		assertEquals(0, value(move, 3));
	}

	@Test
	public void joystickMovesWhileHeldOffCentre() throws Exception {
		startWith("us_layout_compact", "joystick", true);
		JoystickMouse m = (JoystickMouse) view.getMouse();
		TouchScreenState.CircleAreaTouchStateAdapter stick = field(m, "joystick");
		// the stick's timer may catch placeMouse between the new centre and the finger's reset
		assertStopped();
		touch(MotionEvent.ACTION_DOWN, stick.centerX, stick.centerY - stick.radius * 0.8f);
		for (int i = 0; i < 5; i++) {
			byte[] r = record();
			assertEquals(Event.MOUSE_MOVE, r[0]);
			assertTrue("up", value(r, 1) == 0 && value(r, 3) < 0);
		}
		touch(MotionEvent.ACTION_UP, stick.centerX, stick.centerY - stick.radius * 0.8f);
		assertStopped();

		TouchScreenState.RectAreaTouchStateAdapter left = field(m, "leftBtn"), right = field(m, "rightBtn"), scroll = field(m, "scroll");
		click(left.rect, MouseKeyEvent.LEFT_KEY);
		click(right.rect, MouseKeyEvent.RIGHT_KEY);
		scrolls(scroll.rect);
	}

	@Test
	public void hideToggleGivesTheMouseTheKeyboardsHeight() throws Exception {
		startWith("us_layout_compact", "0pad_2btn_scroll", true);
		Mouse2KeysAndScroll m = (Mouse2KeysAndScroll) view.getMouse();
		int w = view.getWidth(), h = view.getHeight(), kbdTop = h - view.getKbd().getHeight();
		assertTrue(m.main.rect.bottom < kbdTop);
		tap(w - 4, kbdTop - 44);
		assertTrue("hidden", m.main.rect.bottom > kbdTop);
		tap(w - 4, h - 4);
		assertTrue("shown", m.main.rect.bottom < kbdTop);
	}
}

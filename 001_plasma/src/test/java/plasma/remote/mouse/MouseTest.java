package plasma.remote.mouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;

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
		Thread.sleep(150);
		touch(MotionEvent.ACTION_UP, pad.centerX() + 24, pad.centerY() - 12);
		for (int i = 0; i < 6; i++) {
			byte[] r = record();
			assertEquals(Event.MOUSE_MOVE, r[0]);
			assertTrue(value(r, 1) > 0 && value(r, 3) < 0);
		}
		click(pad, MouseKeyEvent.LEFT_KEY);
		click(m.leftBtn.rect, MouseKeyEvent.LEFT_KEY);
		click(m.rightBtn.rect, MouseKeyEvent.RIGHT_KEY);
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
	public void joystickMovesWhileHeldOffCentre() throws Exception {
		startWith("us_layout_compact", "joystick", true);
		JoystickMouse m = (JoystickMouse) view.getMouse();
		TouchScreenState.CircleAreaTouchStateAdapter stick = field(m, "joystick");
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

/*
 * Draws a central move pad flanked by left and right button boxes and turns multitouch events into
 * mouse events for Client. touchMouse walks every pointer and recomputes which areas are held. It
 * compares that with the stored press flags, so key events are queued only on change. Moves are
 * pointer deltas inside the pad, scaled by Config.MOUSE_SENS.
 */
package plasma.remote.mouse;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import plasma.remote.kbd.Client;
import plasma.remote.kbd.Config;

public class Mouse2Keys extends Mouse {
	RectF leftButton, rightButton, moveRegion;
	MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
	Paint areaPaint;
	Paint borderPaint;
	Paint pressPaint;
	boolean pressRight, pressLeft, pressMove;
	float moveX, moveY;

	public Mouse2Keys() {
		leftButton = new RectF();
		rightButton = new RectF();
		moveRegion = new RectF();

		areaPaint = new Paint();
		areaPaint.setColor(Color.argb(255, 255, 255, 255));
		areaPaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);

		pressPaint = new Paint();
		pressPaint.setColor(Color.argb(40, 0, 0, 0));
		pressPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void placeMouse(int screenWidth, int canvasHeight) {
		// The pad is 40% of the width, full height and centred; the buttons are fixed 200x100 px
		// boxes 20 px outside it. For width 1000 that gives a pad at 300..700, left 80..280 and
		// right 720..920.
		moveRegion.setEmpty();
		moveRegion.right = screenWidth * 0.4f;
		moveRegion.bottom = canvasHeight;
		moveRegion.offset((screenWidth - moveRegion.width()) / 2, 0);

		leftButton.setEmpty();
		leftButton.top = 60;
		leftButton.right = 200;
		leftButton.bottom = 160;
		rightButton.set(leftButton);

		leftButton.offset(moveRegion.left - leftButton.width() - 20, 0);
		rightButton.offset(moveRegion.right + 20, 0);

	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(moveRegion, areaPaint);
		canvas.drawRect(moveRegion, borderPaint);
		canvas.drawRect(leftButton, areaPaint);
		canvas.drawRect(leftButton, borderPaint);
		canvas.drawRect(rightButton, areaPaint);
		canvas.drawRect(rightButton, borderPaint);
		if (pressLeft) {
			canvas.drawRect(leftButton, pressPaint);
		}
		if (pressRight) {
			canvas.drawRect(rightButton, pressPaint);
		}
		if (pressMove) {
			canvas.drawRect(moveRegion, pressPaint);
			canvas.drawCircle(moveX, moveY, 20, pressPaint);
		}
	}

	@Override
	public boolean touchMouse(MotionEvent e) {
		boolean touched = false;
		boolean left = false;
		boolean right = false;
		boolean move = false;
		int dx = 0;
		int dy = 0;

		// An area counts as held if any pointer holds it; the results of all pointers are ORed.
		for (int p = 0; p < e.getPointerCount(); p++) {
			e.getPointerCoords(p, pc);
			left |= processArea(leftButton, pressLeft, e, pc, p);
			right |= processArea(rightButton, pressRight, e, pc, p);
			boolean inMove = processArea(moveRegion, pressMove, e, pc, p);
			move |= inMove;

			if (inMove) {
				// No delta on a down event, so a new touch does not jump from stale moveX/moveY.
				// With several pointers in the pad, the last one's delta wins.
				if ((e.getAction() != MotionEvent.ACTION_DOWN && e
						.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN)) {
					dx = Math.round((pc.x - moveX) * Config.MOUSE_SENS);
					dy = Math.round((pc.y - moveY) * Config.MOUSE_SENS);
				}
				moveX = pc.x;
				moveY = pc.y;
			}
		}

		// Key events go out only when the held state flips.
		if (left != pressLeft) {
			pressLeft = left;
			touched = true;
			// server
			Client.addEventBytes(MouseKeyEvent.getBytes(
					MouseKeyEvent.LEFT_KEY, pressLeft));
		}

		if (right != pressRight) {
			pressRight = right;
			touched = true;
			// server
			Client.addEventBytes(MouseKeyEvent.getBytes(
					MouseKeyEvent.RIGHT_KEY, pressRight));
		}
		if (move && (dx != 0 || dy != 0)) {
			touched = true;
			Client.addEventBytes(MouseMoveEvent.getBytes(dx, dy));
		}

		// Releasing the pad needs a redraw to clear its highlight even without a move.
		if (!move && pressMove) {
			touched = true;
		}
		pressMove = move;
		return touched;
	}

	// if state=true and area still touched -> return true
	private boolean processArea(RectF area, boolean state, MotionEvent e,
			MotionEvent.PointerCoords pc, int pointer) {
		boolean touched = false;
		if (area.contains(pc.x, pc.y)) {
			if (e.getActionIndex() == pointer) {
				touched = !(e.getAction() == MotionEvent.ACTION_UP || e
						.getActionMasked() == MotionEvent.ACTION_POINTER_UP);
			} else {
				touched = state;
			}
		}
		return touched;
	}

	@Override
	public void close() {

	}
}

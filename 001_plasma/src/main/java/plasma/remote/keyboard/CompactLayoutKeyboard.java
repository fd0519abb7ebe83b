/*
 * Draws a main key layout along the bottom of the view, plus three overlay panels of extra keys,
 * each opened by its own toggle icon at the right edge. Multitouch input becomes key press and
 * release bytes sent through Client. init must run first to create the icons, rectangles and
 * paints. placeKeyboard then sets scale and every rectangle, and draw and touchKeyboard read them.
 * Panel bitmaps are rendered from their key arrays on first use. At most one panel is open at a
 * time, because a toggle only responds while the other two panels are closed.
 */
package plasma.remote.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import plasma.remote.R;
import plasma.remote.kbd.Client;
import plasma.remote.kbd.Config;

public class CompactLayoutKeyboard extends LayoutKeyboard {

	// sizing and placing
	private int width, height;

	private Paint shadowPaint;

	private Bitmap bmMain, bmFunc, bmSys, bmNum;

	/**
	 * These are scratch rectangles reused on every draw and touch. temp is also overwritten inside
	 * drawPressedKeys and processKeysTouch, so it cannot hold a value across those calls.
	 */
	private RectF temp, temp2;

	/**
	 * These flags record which panel is open; the toggle rules keep at most one of them true.
	 */
	private boolean visibleFn, visibleSys, visibleNum;

	private Bitmap showFn, showSys, showNum;
	private RectF mainRect, funcRect, sysRect, numRect, btnFn, btnSys, btnNum;
	/**
	 * This holder is reused for each pointer's coordinates in processKeysTouch.
	 */
	private MotionEvent.PointerCoords pc;

	public Key[] func_keys;
	public Key[] sys_keys;
	public Key[] num_keys;


	/**
	 * Renders the main keys once and caches the bitmap until close recycles it.
	 */
	private Bitmap getMainBitmap() {
		if (bmMain == null) {
			bmMain = createBitmap(keys, 0, keys.length);
		}
		return bmMain;
	}

	private Bitmap getFuncBitmap() {
		if (bmFunc == null) {
			bmFunc = createBitmap(func_keys, 0, func_keys.length);
		}
		return bmFunc;
	}

	private Bitmap getSysBitmap() {
		if (bmSys == null) {
			bmSys = createBitmap(sys_keys, 0, sys_keys.length);
		}
		return bmSys;
	}

	private Bitmap getNumBitmap() {
		if (bmNum == null) {
			bmNum = createBitmap(num_keys, 0, num_keys.length);
		}
		return bmNum;
	}

	@Override
	public int getHeight() {
		return Math.round(getMainBitmap().getHeight() * scale);
	}

	@Override
	public void placeKeyboard(int width, int height) {
		// This is the space left of the toggle column, measured with the num icon's width. With
		// scaling on, the main layout is stretched to fill it. For example, a 1280-pixel view, an
		// 80-pixel icon and a 1000-pixel layout give 1200 and a scale of 1.2.
		final float screenWidth = width - showNum.getWidth();
		if (Config.KBD_SCALE) {
			scale = (screenWidth / getMainBitmap().getWidth());
		} else {
			scale = 1f;
		}

		this.width = width;
		this.height = height;

		// This is the top of the keyboard area, which is aligned to the bottom of the view.
		final float bottom = height - getHeight();
		float top;
		float right;

		// place buttons
		top = bottom + getHeight() / 4f - showFn.getHeight() / 2f;
		// The three icons are centred at one quarter, one half and three quarters of the
		// keyboard's height, and each is right-aligned to the view edge. With a 300-pixel
		// keyboard, the fn icon centres 75 pixels below the keyboard's top.
		right = width - showFn.getWidth();
		btnFn.set(right, top, width, top + showFn.getHeight());
		
		top = bottom + getHeight() * 2f / 4f - showSys.getHeight() / 2f;
		right = width - showSys.getWidth();
		btnSys.set(right, top, width, top + showSys.getHeight());
		
		top = bottom + 3f * getHeight() / 4f - showNum.getHeight() / 2f;
		right = width - showNum.getWidth();
		btnNum.set(right, top, width, top + showNum.getHeight());

		// place background bitmaps
		mainRect.set(0, height - getHeight(), scale * getMainBitmap().getWidth(), height);
		// When the scaled layout is narrower than the free space, as it can be with scaling off,
		// it is centred in that space instead of sitting at the left.
		if (mainRect.width() < screenWidth) {
			mainRect.offsetTo((screenWidth - mainRect.width()) / 2f, mainRect.top);
		}
		funcRect.set(0, 0, scale * getFuncBitmap().getWidth(), scale * getFuncBitmap().getHeight());
		// The fn panel is centred over the main layout, 20 pixels below its top. The sys panel
		// sits 20 pixels in from the main layout's right edge. The num panel is right-aligned the
		// same way but flush with the top. These 20-pixel offsets are not scaled.
		funcRect.offsetTo(mainRect.left + (mainRect.width() - funcRect.width()) / 2f, mainRect.top + 20);
		sysRect.set(0, 0, scale * getSysBitmap().getWidth(), scale * getSysBitmap().getHeight());
		sysRect.offsetTo(mainRect.right - sysRect.width() - 20, mainRect.top + 20);
		numRect.set(0, 0, scale * getNumBitmap().getWidth(), scale * getNumBitmap().getHeight());
		numRect.offsetTo(mainRect.right - numRect.width() - 20, mainRect.top);
	}

	@Override
	public void draw(Canvas canvas) {
		// draw background keyboard
		canvas.drawBitmap(getMainBitmap(), null, mainRect, scalePaint);
		drawPressedKeys(canvas, keys, mainRect);
		// Each open panel is drawn over a translucent shadow that is 10 pixels larger on every
		// side, and then its own pressed keys are highlighted.
		if (visibleFn) {
			temp.set(funcRect);
			expandRect(temp, 10);
			canvas.drawRect(temp, shadowPaint);
			canvas.drawBitmap(getFuncBitmap(), null, funcRect, scalePaint);
			drawPressedKeys(canvas, func_keys, funcRect);
		}
		if (visibleSys) {
			temp.set(sysRect);
			expandRect(temp, 10);
			canvas.drawRect(temp, shadowPaint);
			canvas.drawBitmap(getSysBitmap(), null, sysRect, scalePaint);
			drawPressedKeys(canvas, sys_keys, sysRect);
		}
		if (visibleNum) {
			temp.set(numRect);
			expandRect(temp, 10);
			canvas.drawRect(temp, shadowPaint);
			canvas.drawBitmap(getNumBitmap(), null, numRect, scalePaint);
			drawPressedKeys(canvas, num_keys, numRect);
		}
		// draw buttons
		if (!visibleNum && !visibleSys) { // draw fn button
			canvas.drawBitmap(showFn, null, btnFn, null);
			if (visibleFn) {
				// A translucent disc over the icon marks its panel as open.
				canvas.drawCircle(btnFn.centerX(), btnFn.centerY(), btnFn.width() / 2, shadowPaint);
			}
		}
		if (!visibleNum && !visibleFn) { // draw sys button
			canvas.drawBitmap(showSys, null, btnSys, null);
			if (visibleSys) {
				canvas.drawCircle(btnSys.centerX(), btnSys.centerY(), btnSys.width() / 2, shadowPaint);
			}
		}
		if (!visibleSys && !visibleFn) { // draw num button
			canvas.drawBitmap(showNum, null, btnNum, null);
			if (visibleNum) {
				canvas.drawCircle(btnNum.centerX(), btnNum.centerY(), btnNum.width() / 2, shadowPaint);
			}
		}
	}

	@Override
	public boolean touchKeyboard(MotionEvent event) {
		boolean invalidate = false;
		
		// A press that starts on a shown toggle button only switches that panel and is not passed
		// on to any keys. While a panel is open, only its own button is shown.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!visibleNum && !visibleSys && btnFn.contains(event.getX(), event.getY())) {
				visibleFn = !visibleFn;
				invalidate = true;
			} else if (!visibleNum && !visibleFn && btnSys.contains(event.getX(), event.getY())) {
				visibleSys = !visibleSys;
				invalidate = true;
			} else if (!visibleSys && !visibleFn && btnNum.contains(event.getX(), event.getY())) {
				visibleNum = !visibleNum;
				invalidate = true;
			}
		}
		
		// Otherwise the touch goes to the keys. The main keys are tested with the open panel's
		// rectangle as the area to ignore, so fingers on a panel never press the main keys
		// underneath it.
		if (!invalidate) {
			temp2.setEmpty();
			if (visibleFn) {
				temp2.set(funcRect);
			} else if (visibleSys) {
				temp2.set(sysRect);
			} else if (visibleNum) {
				temp2.set(numRect);
			}
			invalidate = processKeysTouch(event, keys, mainRect.left, mainRect.top, temp2);

			// The panels are tested with an empty ignore area; an empty RectF contains no point,
			// so no pointer is skipped. The result is true when a panel toggled or any key changed
			// state.
			temp2.setEmpty();
			if (visibleFn) {
				invalidate |= processKeysTouch(event, func_keys, funcRect.left, funcRect.top, temp2);
			}
			if (visibleSys) {
				invalidate |= processKeysTouch(event, sys_keys, sysRect.left, sysRect.top, temp2);
			}
			if (visibleNum) {
				invalidate |= processKeysTouch(event, num_keys, numRect.left, numRect.top, temp2);
			}
		}
		return invalidate;
	}
	
	/**
	 * Key regions are stored in unscaled layout coordinates, so each region is scaled and then
	 * shifted to the panel's origin before it is highlighted.
	 */
	private void drawPressedKeys(Canvas c, Key[] keys, RectF rect) {
		for (Key k : keys) {
			if (k.pressed) {
				temp.set(k.region);
				scaleRectF(temp);
				temp.offset(rect.left, rect.top);
				c.drawRect(temp, pressPaint);
			}
		}
	}
	
	/**
	 * Recomputes every key's pressed state from all current pointers. Pointer positions are made
	 * relative to the panel's top-left and compared with the scaled key region, and the first
	 * pointer found inside a key decides. If that is the pointer this event concerns, the key is
	 * pressed unless the event is an up or a pointer-up. Any other pointer keeps the key's old
	 * state. A key with no pointer inside becomes released, so sliding off a key releases it.
	 */
	private boolean processKeysTouch(MotionEvent event, Key[] keys, float offsetLeft, float offsetTop, RectF ignoreRect) {
		boolean touchProcessed = false;
		for (int i = 0; i < keys.length; i++) {
			boolean pressed = false;
			Key key = keys[i];
			for (int j = 0; j < event.getPointerCount(); j++) {
				event.getPointerCoords(j, pc);
				if (ignoreRect.contains(pc.x, pc.y)) continue;
				final float realX = (pc.x - offsetLeft);
				final float realY = (pc.y - offsetTop);
				temp.set(key.region);
				scaleRectF(temp);
				if (temp.contains(realX, realY)) {
					if (event.getActionIndex() == j) {
						pressed = !(event.getAction() == MotionEvent.ACTION_UP
								|| event.getActionMasked() == MotionEvent.ACTION_POINTER_UP);
					} else {
						pressed = key.pressed;
					}
					break;
				}
			}
			// Only changes are sent. A finger landing on a key sends one down event, moving within
			// the key sends nothing, and lifting sends one up event.
			if (pressed != key.pressed) {
				key.pressed = pressed;
				touchProcessed = true;
				// KeyEvent.getBytes returns a shared buffer that its next call overwrites.
				Client.addEventBytes(KeyEvent.getBytes(key));
			}
		}
		return touchProcessed;
	}

	@Override
	public void close() {
		showFn.recycle();
		showSys.recycle();
		showNum.recycle();
		bmMain.recycle();
		bmSys.recycle();
		bmFunc.recycle();
		bmNum.recycle();
	}

	@Override
	public void init(Context ctx) {
		// The base init must run first, because it sets ctx and the scale and press paints that
		// draw uses.
		super.init(ctx);
		showFn = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_fn_keys);
		showSys = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_sys_keys);
		showNum = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_num_keys);
		mainRect = new RectF();
		funcRect = new RectF();
		sysRect = new RectF();
		numRect = new RectF();
		btnFn = new RectF();
		btnNum = new RectF();
		btnSys = new RectF();
		shadowPaint = new Paint();
		shadowPaint.setStyle(Paint.Style.FILL);
		// This half-transparent dark gray is used for the panel shadows and the open-panel discs.
		shadowPaint.setColor(Color.argb(128, 64, 64, 64));
		temp = new RectF();
		temp2 = new RectF();
		pc = new MotionEvent.PointerCoords();
	}
}

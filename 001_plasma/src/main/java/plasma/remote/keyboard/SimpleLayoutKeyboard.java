/*
 * Draws all keys into one cached bitmap and shows it anchored to the bottom of the screen, either
 * scaled to the screen width or at natural size. placeKeyboard sets the scale, the x,y offset and
 * the drawing rectangles that draw and touchKeyboard use. When the bitmap is wider than the screen
 * it also adds a KeyboardScroll handle that moves x. touchKeyboard maps pointers back into key
 * coordinates, tracks each key's pressed state and sends an event to Client whenever that state
 * changes, and draw overlays the pressed keys.
 */
package plasma.remote.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import plasma.remote.kbd.Client;
import plasma.remote.kbd.Config;

/**
 * simpliest keyboard implementation. It scroll horizontally for touches and
 * drawings only.
 */
public class SimpleLayoutKeyboard extends LayoutKeyboard {
    /**
     * Built lazily from all keys on first use and reused; close recycles it.
     */
    private Bitmap bm;

    public KeyboardScroll ks;

    /**
     * Screen position of the keyboard's top-left corner; placeKeyboard sets y and KeyboardScroll
     * moves x.
     */
    public float x;
    public float y;
    private Rect tmpSource = new Rect();
    private Rect tmpDest = new Rect();

    public SimpleLayoutKeyboard() {
        super();
        scale = 1.0f;
    }

    @Override
    public void close() {
        if (bm != null) {
            bm.recycle();
        }
    }

    @Override
    public int getHeight() {
        return Math.round(getBitmap().getHeight() * scale);
    }

    @Override
    public void placeKeyboard(int width, int height) {
        if (Config.KBD_SCALE) {
            // Fits the bitmap to the screen width, so a 400 px bitmap on an 800 px screen gives
            // scale 2.
            scale = (float) width / getBitmap().getWidth();
        }
        int kbdWidth = Math.round(getBitmap().getWidth() * scale);
        int kbdHeight = Math.round(getBitmap().getHeight() * scale);

        x = 0;
        // Anchors the keyboard to the bottom: a 200 px high bitmap at scale 2 on a 1280 px screen
        // gives y = 1280 - 400 = 880.
        y = height - kbdHeight;

        // Only a keyboard wider than the screen gets a scroll handle.
        if (kbdWidth > width) {
            ks = new KeyboardScroll(width, height);
        } else {
            ks = null;
        }
        // fill temporary source and destination rectangles
        tmpSource.setEmpty();
        tmpSource.right = getBitmap().getWidth();
        tmpSource.bottom = getBitmap().getHeight();
        tmpDest.setEmpty();
        tmpDest.right = kbdWidth;
        tmpDest.bottom = kbdHeight;
        // Only the vertical offset goes into the destination, so the scaled path always draws from
        // x=0.
        tmpDest.offsetTo(0, Math.round(y));
    }

    @Override
    public void draw(Canvas c) {
        if (Config.KBD_SCALE) {
            c.drawBitmap(getBitmap(), tmpSource, tmpDest, scalePaint);
        } else {
            c.drawBitmap(getBitmap(), x, y, null);
        }
        // Pressed keys get a pressPaint overlay, with the region scaled and moved by the same
        // offset as the bitmap.
        for (Key key : keys) {
            if (key.pressed) {
                tempRect.set(key.region);
                scaleRectF(tempRect);
                tempRect.offset(x, y);
                c.drawRect(tempRect, pressPaint);
            }
        }
        if (ks != null) {
            ks.draw(c);
        }
    }

    private Bitmap getBitmap() {
        if (bm == null) {
            bm = createBitmap(keys, 0, keys.length);
        }
        // Reads keys, so this can only run after the builder has filled them.
        return bm;
    }

    private MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
    private RectF tempRect = new RectF();

    @Override
    public boolean touchKeyboard(MotionEvent e) {
        boolean touched = false;
        // The scroll handle sees the event first; while it drags, no key changes state.
        if (ks != null) {
            touched = ks.onTouch(e);
        }

        if (!touched) {// whne scroll no touch event will happens to client code
            // check touch
            for (int keyIdx = 0; keyIdx < keys.length; keyIdx++) {
                Key key = keys[keyIdx];
                boolean pressedState = false;

                for (int p = 0; p < e.getPointerCount(); p++) {
                    e.getPointerCoords(p, pc);
                    float kx = pc.x - x;
                    float ky = pc.y - y;

                    tempRect.set(key.region);

                    scaleRectF(tempRect);

                    if (tempRect.contains(kx, ky)) {
                        // Only the pointer that caused this event can press or release a key;
                        // other pointers over the key keep its current state.
                        if (e.getActionIndex() == p) {
                            if (e.getAction() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                                pressedState = false;
                            } else {
                                pressedState = true;
                            }
                        } else {
                            pressedState = key.pressed;
                        }
                        break;
                    }
                }
                if (pressedState != key.pressed) {
                    key.pressed = pressedState;
                    touched = true;
                    // One event per state change, so a key held through several move events sends
                    // only its press.
                    Client.addEventBytes(KeyEvent.getBytes(key));
                }
            }
        }

        return touched;
    }

    /**
     * Scroll handle: a translucent red circle of radius 20 at the bottom-right corner that shifts
     * the keyboard's x when dragged sideways.
     */
    public class KeyboardScroll {
        boolean dragMode;
        Paint keyboardScrollPaint;
        float scale;
        float kbdScrollX;
        float kbdScrollY;
        float kbdScrollSize;
        int screenWidth;

        public KeyboardScroll(int width, int height) {
            screenWidth = width;
            keyboardScrollPaint = new Paint();
            keyboardScrollPaint.setColor(Color.argb(80, 255, 0, 0));
            keyboardScrollPaint.setStyle(Paint.Style.FILL);
            kbdScrollSize = 20;
            kbdScrollX = width - kbdScrollSize;
            kbdScrollY = height - kbdScrollSize;
            // Maps handle travel onto the hidden width: the handle moves between 20 and width-20,
            // so a 1000 px bitmap on a 600 px screen gives scale 400 / 560, about 0.71, and a full
            // sweep shifts x by 400.
            scale = (getBitmap().getWidth() - width) / (width - 2.0f * kbdScrollSize);
        }

        public void draw(Canvas c) {
            c.drawCircle(kbdScrollX, kbdScrollY, kbdScrollSize, keyboardScrollPaint);
        }

        public boolean onTouch(MotionEvent event) {
            boolean result = false;
            // A drag starts only with ACTION_DOWN inside the circle and ends on ACTION_UP wherever
            // the finger is.
            if (PointF.length(event.getX() - kbdScrollX, event.getY() - kbdScrollY) < kbdScrollSize) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragMode = true;
                }
            }
            if (dragMode) {
                float newX = event.getX();
                // Clamps the handle so the circle stays fully on screen.
                if (newX < kbdScrollSize) {
                    newX = kbdScrollSize;
                }
                if (newX > screenWidth - kbdScrollSize) {
                    newX = screenWidth - kbdScrollSize;
                }
                // Moving the handle left makes x negative, shifting the keyboard left to show its
                // right part.
                float delta = (newX - kbdScrollX) * scale;
                x += delta;
                kbdScrollX = newX;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragMode = false;
                }
                result = true;
            }
            return result;
        }
    }
}

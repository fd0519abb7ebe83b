/*
 * Turns touches on four screen regions into mouse events queued through Client: a circular
 * joystick, a vertical scroll strip, and left and right button rectangles. Each region is an
 * anonymous adapter registered with the shared TouchScreenState instance. Its callbacks update the
 * fields here and set needToRedraw, which touchMouse later reports to the caller. A timer task
 * runs every 10 ms, reads the knob's offset from the joystick centre and queues a scaled move, so
 * a finger held off-centre keeps the pointer moving. Until placeMouse sizes them, the adapters
 * have zero-size areas; close stops the timer and unregisters all four adapters.
 */
package plasma.remote.mouse;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import plasma.remote.kbd.Client;
import plasma.remote.kbd.Config;
import plasma.remote.kbd.TouchScreenState;

public class JoystickMouse extends Mouse {

    private Paint joystickPaint = new Paint();
    private Paint fingerPaint;
    private Paint regionPaint;
    private Paint touchedRegionPaint;
    /**
     * Knob position drawn over the joystick; written by the joystick callbacks and read by the
     * timer task to compute movement.
     */
    private PointF fingerCenter = new PointF();
    private float fingerRadius;
    private TouchScreenState.CircleAreaTouchStateAdapter joystick;
    private TouchScreenState.RectAreaTouchStateAdapter scroll;
    private TouchScreenState.RectAreaTouchStateAdapter leftBtn;
    private TouchScreenState.RectAreaTouchStateAdapter rightBtn;

    /**
     * Touch flags for the scroll strip and the buttons, read by draw to pick the highlighted
     * paint.
     */
    private boolean scrollTouched;
    private float oldScrollX;
    private float oldScrollY;
    private boolean leftTouched;
    private boolean rightTouched;

    /**
     * Set by every callback and cleared by touchMouse, so each batch of changes is reported once.
     */
    private boolean needToRedraw;

    private Timer timer;

    public JoystickMouse() {
        joystickPaint.setColor(Color.argb(255, 160, 160, 160));
        joystickPaint.setStyle(Paint.Style.FILL);

        fingerPaint = new Paint(joystickPaint);
        fingerPaint.setColor(Color.argb(128, 0, 128, 0));

        regionPaint = new Paint(joystickPaint);

        touchedRegionPaint = new Paint(regionPaint);
        touchedRegionPaint.setColor(Color.argb(255, 128, 128, 128));

        // The knob follows the finger inside the circle and snaps back to the centre on release,
        // which makes the timer's offset zero and stops movement.
        joystick = new TouchScreenState.CircleAreaTouchStateAdapter(0f, 0f, 0f) {
            @Override
            public void areaTouched(float x, float y) {
                fingerCenter.set(x, y);
                needToRedraw = true;
            }

            @Override
            public void areaUnTouched() {
                fingerCenter.set(centerX, centerY);
                needToRedraw = true;
            }

            @Override
            public void moveInArea(float x, float y) {
                fingerCenter.set(x, y);
                needToRedraw = true;
            }
        };

        scroll = new TouchScreenState.RectAreaTouchStateAdapter(new RectF()) {
            @Override
            public void areaTouched(float x, float y) {
                scrollTouched = true;
                needToRedraw = true;
                oldScrollX = x;
                oldScrollY = y;
            }

            @Override
            public void areaUnTouched() {
                scrollTouched = false;
                needToRedraw = true;
            }

            @Override
            public void moveInArea(float x, float y) {
                // Only vertical travel scrolls. With MOUSE_SENS 5, a 20 px drag gives
                // round(20*5/50) = 2; a zero result is still queued.
                int dy = Math.round((y - oldScrollY) * Config.MOUSE_SENS / 50);

                // Storing the last point makes each event a delta since the previous move; draw
                // also uses it as the finger marker.
                oldScrollX = x;
                oldScrollY = y;

                Client.addEventBytes(MouseScrollVEvent.getBytes(dy));
                needToRedraw = true;
            }
        };

        // Each press and each release queues exactly one key event, so the remote button mirrors
        // the finger.
        leftBtn = new TouchScreenState.RectAreaTouchStateAdapter(new RectF()) {
            @Override
            public void areaTouched(float x, float y) {
                leftTouched = true;
                needToRedraw = true;
                Client.addEventBytes(MouseKeyEvent.getBytes(MouseKeyEvent.LEFT_KEY, true));
            }

            @Override
            public void areaUnTouched() {
                leftTouched = false;
                needToRedraw = true;
                Client.addEventBytes(MouseKeyEvent.getBytes(MouseKeyEvent.LEFT_KEY, false));
            }
        };
        rightBtn = new TouchScreenState.RectAreaTouchStateAdapter(new RectF()) {
            @Override
            public void areaTouched(float x, float y) {
                rightTouched = true;
                needToRedraw = true;
                Client.addEventBytes(MouseKeyEvent.getBytes(MouseKeyEvent.RIGHT_KEY, true));
            }

            @Override
            public void areaUnTouched() {
                rightTouched = false;
                needToRedraw = true;
                Client.addEventBytes(MouseKeyEvent.getBytes(MouseKeyEvent.RIGHT_KEY, false));
            }
        };

        TouchScreenState.instance.addAreaTouchStateListener(joystick);
        TouchScreenState.instance.addAreaTouchStateListener(scroll);
        TouchScreenState.instance.addAreaTouchStateListener(leftBtn);
        TouchScreenState.instance.addAreaTouchStateListener(rightBtn);


        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Gain per pixel of offset: an offset equal to the radius yields 2*MOUSE_SENS per
                // tick. With radius 100 and MOUSE_SENS 5, c = 0.1, so a 30 px right offset moves 3
                // px every 10 ms.
                float c = 2 * Config.MOUSE_SENS / joystick.radius;

                float mx = (fingerCenter.x - joystick.centerX) * c;
                float my = (fingerCenter.y - joystick.centerY) * c;

                int dx = Math.round(mx);
                int dy = Math.round(my);

                // Offsets that round to zero near the centre send nothing.
                if (dx != 0 || dy != 0) {
                    Client.addEventBytes(MouseMoveEvent.getBytes(dx, dy));
                }
            }
        }, 0, 10);

    }

    @Override
    public void placeMouse(int width, int availableHeight) {
        float cx;//center
        float dx;//delta Ox
        float cy;//center
        float dy;//delta Oy

        //position joystick in left side
        joystick.radius = width * .1f;
        joystick.centerX = width * 1 / 8f;
        // Integer division: a height of 601 gives a centre of 300.
        joystick.centerY = availableHeight / 2;
        // Resetting the knob makes the timer see a zero offset after re-layout.
        fingerCenter.set(joystick.centerX, joystick.centerY); //stayed in center
        fingerRadius = joystick.radius / 5f;


        cx = width * .5f;
        dx = width * .05f;
        cy = availableHeight / 2;
        dy = availableHeight * 0.45f;
        scroll.rect.set(cx - dx, cy - dy, cx + dx, cy + dy);

        cx = width * .8f;
        dx = width * .15f;
        cy = availableHeight * 0.25f;
        dy = availableHeight * 0.15f;
        leftBtn.rect.set(cx - dx, cy - dy, cx + dx, cy + dy);
        cy = availableHeight * 0.75f;
        rightBtn.rect.set(cx - dx, cy - dy, cx + dx, cy + dy);

    }

    @Override
    public void draw(Canvas canvas) {

        canvas.drawCircle(joystick.centerX, joystick.centerY, joystick.radius, joystickPaint);
        canvas.drawCircle(fingerCenter.x, fingerCenter.y, fingerRadius, fingerPaint);

        if (scrollTouched) {
            // While scrolling, the strip darkens and a marker shows the last scroll point.
            canvas.drawRect(scroll.rect, touchedRegionPaint);
            canvas.drawCircle(oldScrollX, oldScrollY, fingerRadius, fingerPaint);
        } else
            canvas.drawRect(scroll.rect, regionPaint);


        if (leftTouched) {
            canvas.drawRect(leftBtn.rect, touchedRegionPaint);
        } else
            canvas.drawRect(leftBtn.rect, regionPaint);

        if (rightTouched) {
            canvas.drawRect(rightBtn.rect, touchedRegionPaint);
        } else
            canvas.drawRect(rightBtn.rect, regionPaint);

    }


    @Override
    public boolean touchMouse(MotionEvent e) {
        boolean result = needToRedraw;
        needToRedraw = false;
        return result;
    }

    @Override
    public void close() {
        // A cancelled Timer cannot be rescheduled, so this object stops producing moves for good.
        timer.cancel();
        TouchScreenState.instance.removeAreaTouchStateListener(joystick);
        TouchScreenState.instance.removeAreaTouchStateListener(leftBtn);
        TouchScreenState.instance.removeAreaTouchStateListener(rightBtn);
        TouchScreenState.instance.removeAreaTouchStateListener(scroll);
    }
}

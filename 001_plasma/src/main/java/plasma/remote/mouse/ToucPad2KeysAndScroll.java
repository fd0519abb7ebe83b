/*
 * Turns the move pad into a touchpad: movement and inertia work as in the parent class, but a
 * short, nearly still touch also clicks the left button. It plugs in by overriding getMainAdapter,
 * which the parent constructor calls. The adapter keeps the first touch point and time in this
 * class's fields, which are read only later, in the callbacks.
 */
package plasma.remote.mouse;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewConfiguration;

import plasma.remote.kbd.Client;
import plasma.remote.kbd.TouchScreenState;

public class ToucPad2KeysAndScroll extends Mouse2KeysAndScroll {

    private float firstTouchX;
    private float firstTouchY;
    private long firstTouchTime;

    @Override
    protected TouchScreenState.RectAreaTouchStateAdapter getMainAdapter() {
        return new TouchScreenState.RectAreaTouchStateAdapter(new RectF()) {
            @Override
            public void areaTouched(float x, float y) {
                mainTouched = true;
                needToRedraw = true;
                oldMainX = x;
                oldMainY = y;
                firstTouchX = x;
                firstTouchY = y;
                firstTouchTime = System.currentTimeMillis();
            }

            @Override
            public void areaUnTouched() {
                mainTouched = false;
                needToRedraw = true;
                inertia = Math.abs(dx) > 5 || Math.abs(dy) > 5;
                // Distance from where the finger went down to its last reported position, which
                // moveInArea keeps in oldMainX and oldMainY.
                float dist = PointF.length(oldMainX - firstTouchX, oldMainY - firstTouchY);
                // a touch lifted within the tap slop, before a long press, counts as a left click
                if (dist < ViewConfiguration.get(ctx).getScaledTouchSlop()
                        && System.currentTimeMillis() - firstTouchTime < ViewConfiguration.getLongPressTimeout()){
                    // Press and release are sent back to back. For example, a 3-pixel wobble
                    // lifted after 120 ms clicks if the device's touch slop is larger than 3,
                    // while a 20-pixel slide or a hold past the long-press timeout only moves the
                    // pointer.
                    Client.addEventBytes(MouseKeyEvent.getBytes(MouseKeyEvent.LEFT_KEY, true));
                    Client.addEventBytes(MouseKeyEvent.getBytes(MouseKeyEvent.LEFT_KEY, false));
                }
            }

            @Override
            public void moveInArea(float x, float y) {
                dx = x - oldMainX;
                dy = y - oldMainY;
                if (Math.abs(dx) < 5){
                    dx = dx/3;
                }
                if (Math.abs(dy) < 5){
                    dy = dy/3;
                }
                int sx = Math.round(dx);
                int sy = Math.round(dy);
                if (Math.abs(sx) != 0 || Math.abs(sy) != 0)
                    Client.addEventBytes(MouseMoveEvent.getBytes(sx, sy));
                needToRedraw = true;
                oldMainX = x;
                oldMainY = y;
            }
        };
    }
}

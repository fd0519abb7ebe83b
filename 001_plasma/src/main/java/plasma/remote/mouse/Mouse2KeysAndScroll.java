/*
 * Turns a touch screen into a mouse with four regions: a large move pad, a narrow vertical scroll
 * strip, and left and right button areas. Each region is a RectAreaTouchStateAdapter registered
 * with the shared TouchScreenState. Its callbacks update the touched flags and queue encoded move,
 * scroll and button bytes through Client.addEventBytes. A background Timer ticks every 10 ms to
 * keep sending shrinking moves after a fling on the move pad. The expected order is constructor,
 * init, placeMouse, then draw and touchMouse, and finally close, which stops the timer,
 * unregisters the regions and saves the mirror choice.
 */
package plasma.remote.mouse;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import plasma.remote.R;
import plasma.remote.kbd.Client;
import plasma.remote.kbd.Config;
import plasma.remote.kbd.TouchScreenState;

public class Mouse2KeysAndScroll extends Mouse {

    /**
     * Each flag is true while a finger is down in its region; draw uses them to pick the darker
     * paint.
     */
    protected boolean mainTouched;
    protected boolean leftTouched;
    protected boolean rightTouched;
    protected boolean scrollTouched;

    /**
     * inertia is set when the move pad is released and cleared by the timer once the shrinking
     * step rounds to zero; dx and dy hold the last adjusted move step, written by moveInArea and
     * shrunk by the timer.
     */
    protected boolean inertia;
    protected float dx;
    protected float dy;

    /**
     * Last finger positions, kept so the next move can compute a delta; draw also places the
     * finger circle at them.
     */
    protected float oldMainX;
    protected float oldMainY;
    protected float oldScrollY;
    protected float oldScrollX;

    protected Paint fingerPaint = new Paint();

    protected Paint regionPaint;

    protected Paint touchedRegionPaint;

    protected Paint textPaint;

    /**
     * Radius of the drawn finger circle, set by placeMouse to 2% of the width.
     */
    protected float fingerRadius;

    /**
     * Runs the inertia task; close cancels it.
     */
    protected Timer timer;

    protected int height;

    protected int width;

    /**
     * Set by every region callback and read-and-cleared by touchMouse, which tells the caller
     * whether to redraw.
     */
    protected boolean needToRedraw;

    /**
     * These start as empty RectF objects and get their bounds only in placeMouse.
     */
    protected TouchScreenState.RectAreaTouchStateAdapter main;
    protected TouchScreenState.RectAreaTouchStateAdapter scroll;
    protected TouchScreenState.RectAreaTouchStateAdapter leftBtn;

    protected TouchScreenState.RectAreaTouchStateAdapter rightBtn;

    /**
     * Labels and their pixel widths are measured once in init with textPaint, so draw can centre
     * each label without measuring on every frame.
     */
    protected String textMove;
    protected float textMoveWidth;
    protected String textScroll;
    protected float textScrollWidth;
    protected String textLeft;
    protected float textLeftWidth;
    protected String textRight;
    protected float textRightWidth;

    /**
     * Icon that toggles the mirrored layout; mirrorRect is its screen position, sized to the
     * bitmap in init and centred in placeMouse.
     */
    protected Bitmap mirrorButton;
    protected Rect mirrorRect;

    /**
     * When true, every region's x centre moves to the other side of the screen; init loads it and
     * close saves it.
     */
    protected boolean mirror;

    /**
     * Builds the move pad's adapter as a separate method so a subclass can replace it; the
     * constructor calls it, so an override must not rely on subclass fields being set yet.
     */
    protected TouchScreenState.RectAreaTouchStateAdapter getMainAdapter(){
        return new TouchScreenState.RectAreaTouchStateAdapter(new RectF()) {
            @Override
            public void areaTouched(float x, float y) {
                mainTouched = true;
                needToRedraw = true;
                oldMainX = x;
                oldMainY = y;
            }

            @Override
            public void areaUnTouched() {
                mainTouched = false;
                needToRedraw = true;
                // A fling continues only if the last step exceeded 5 pixels on either axis: a last
                // step of (8, 2) starts inertia, while (3, 4) does not.
                inertia = Math.abs(dx) > 5 || Math.abs(dy) > 5;
            }

            @Override
            public void moveInArea(float x, float y) {
                dx = x - oldMainX;
                dy = y - oldMainY;
                // Steps under 5 pixels are cut to a third for fine pointing: a 3-pixel step
                // becomes 1.0 and sends 1, a 1-pixel step becomes 0.33 and rounds to 0, and 12
                // stays 12.
                if (Math.abs(dx) < 5){
                    dx = dx/3;
                }
                if (Math.abs(dy) < 5){
                    dy = dy/3;
                }
                int sx = Math.round(dx);
                int sy = Math.round(dy);
                // Nothing is sent when both rounded steps are 0, yet the old position still moves
                // on, so motion below that is dropped rather than added up.
                if (Math.abs(sx) != 0 || Math.abs(sy) != 0)
                    Client.addEventBytes(MouseMoveEvent.getBytes(sx, sy));
                needToRedraw = true;
                oldMainX = x;
                oldMainY = y;
            }
        };
    }

    public Mouse2KeysAndScroll() {
        fingerPaint.setStyle(Paint.Style.FILL);
        fingerPaint.setColor(Color.argb(128, 0, 128, 0));

        regionPaint = new Paint();
        regionPaint.setStyle(Paint.Style.FILL);
        regionPaint.setColor(Color.argb(Color.alpha(Color.GRAY), 160, 160, 160));

        touchedRegionPaint = new Paint(regionPaint);
        touchedRegionPaint.setColor(Color.argb(Color.alpha(Color.GRAY), 128, 128, 128));

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(12);

        main = getMainAdapter();
        scroll = new TouchScreenState.RectAreaTouchStateAdapter(new RectF()) {
            @Override
            public void areaTouched(float x, float y) {
                scrollTouched = true;
                needToRedraw = true;
                oldScrollY = y;
                oldScrollX = x;
            }

            @Override
            public void areaUnTouched() {
                scrollTouched = false;
                needToRedraw = true;
            }

            @Override
            public void moveInArea(float x, float y) {
                // Only the vertical drag scrolls, scaled by Config.MOUSE_SENS/50: with a
                // sensitivity of 50 a 7-pixel drag scrolls 7, with 25 it scrolls 4 (3.5 rounded
                // up); x is kept only for drawing the finger.
                int dy = Math.round((y - oldScrollY) * Config.MOUSE_SENS/ 50);
                oldScrollY = y;
                oldScrollX = x;
                // Sent on every move, even when the rounded amount is 0.
                Client.addEventBytes(MouseScrollVEvent.getBytes(dy));
                needToRedraw = true;
            }
        };
        leftBtn = new TouchScreenState.RectAreaTouchStateAdapter(new RectF()) {
            @Override
            public void areaTouched(float x, float y) {
                leftTouched = true;
                needToRedraw = true;
                // The press goes out on touch-down and the release on touch-up, so the button
                // stays held for as long as the finger stays in the region.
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

        // Listeners stay registered on the shared TouchScreenState until close removes them.
        TouchScreenState.instance.addAreaTouchStateListener(main);
        TouchScreenState.instance.addAreaTouchStateListener(scroll);
        TouchScreenState.instance.addAreaTouchStateListener(leftBtn);
        TouchScreenState.instance.addAreaTouchStateListener(rightBtn);

        // after release the pointer keeps moving, slowing down on every tick
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and does nothing while the pad is touched. Each
                // tick sends the rounded step, then shrinks it by 10%: a release with dx = 10
                // sends 10, 9, 8, 7, … for about 29 ticks (roughly 0.3 s), until 10·0.9^n rounds
                // to 0 and inertia ends.
                if (!mainTouched && inertia){
                    int sx = Math.round(dx);
                    int sy = Math.round(dy);
                    if (sx == 0 && sy == 0){
                        inertia = false;
                    }
                    else {
                        Client.addEventBytes(MouseMoveEvent.getBytes(sx, sy));

                        dx = 0.9f*dx;
                        dy = 0.9f*dy;
                    }
                }
            }
        }, 0, 10);
    }

    /**
     * Key in the private "cfg" preferences that holds the mirror flag.
     */
    private static final String cfg_key_mirror = "2btn_wheel_mirror";

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        // The icon rectangle starts at the origin with the bitmap's size; placeMouse only moves
        // it.
        mirrorButton = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_arrows_left_right);
        mirrorRect = new Rect();
        mirrorRect.right = mirrorButton.getWidth();
        mirrorRect.bottom = mirrorButton.getHeight();

        textMove = ctx.getResources().getString(R.string.lbl_move_mouse_2btn_scroll);
        // The widths depend on the 12-pixel bold textPaint set up in the constructor.
        textMoveWidth = textPaint.measureText(textMove);

        textScroll = ctx.getResources().getString(R.string.lbl_wheel_mouse_2btn_scroll);
        textScrollWidth = textPaint.measureText(textScroll);

        textLeft = ctx.getResources().getString(R.string.lbl_left_mouse_2btn_scroll);
        textLeftWidth = textPaint.measureText(textLeft);

        textRight = ctx.getResources().getString(R.string.lbl_right_mouse_2btn_scroll);
        textRightWidth = textPaint.measureText(textRight);

        // Uses the unmirrored layout when nothing has been saved yet.
        mirror = ctx.getSharedPreferences("cfg", Context.MODE_PRIVATE).getBoolean(cfg_key_mirror, false);
    }

    @Override
    public void placeMouse(int width, int availableHeight) {
        this.width = width;
        this.height = availableHeight;
        fingerRadius = width * 0.02f;

        // Mirroring swaps each centre x for its counterpart from the other edge: 0.25↔0.75,
        // 0.6↔0.4, 0.85↔0.15.
        float cx = width * 0.25f;
        if (mirror)
            cx = width * 0.75f;
        // These local dx and dy are half-sizes and hide the inertia fields of the same name inside
        // this method.
        float dx = width * 0.20f;
        // Integer division: an odd height such as 601 gives a centre of 300.
        float cy = availableHeight / 2;
        float dy = availableHeight * 0.45f;
        main.rect.set(cx - dx, cy - dy, cx + dx, cy + dy);

        cx = width * 0.6f;
        if (mirror)
            cx = width * 0.4f;
        dx = width * 0.05f;
        scroll.rect.set(cx - dx, cy - dy, cx + dx, cy + dy);

        cx = width * 0.85f;
        if (mirror)
            cx = width * 0.15f;
        dx = width * 0.10f;
        cy = availableHeight * 0.25f;
        dy = availableHeight * 0.15f;
        leftBtn.rect.set(cx - dx, cy - dy, cx + dx, cy + dy);

        // The right button reuses the left button's x centre and half-sizes, only placed lower.
        cy = availableHeight * 0.75f;
        rightBtn.rect.set(cx - dx, cy - dy, cx + dx, cy + dy);

        cx = width / 2;
        cy = availableHeight / 2;
        // mirrorRect keeps its size from init; only its top-left corner moves, so the icon is
        // centred.
        mirrorRect.offsetTo(Math.round(cx - mirrorRect.width() / 2), Math.round(cy - mirrorRect.height() / 2));
    }

    @Override
    public void draw(Canvas canvas) {
        // A region is drawn darker while touched; the two sliding regions also show a circle at
        // the last finger position.
        if (mainTouched){
            canvas.drawRect(main.rect, touchedRegionPaint);
            canvas.drawCircle(oldMainX, oldMainY, fingerRadius, fingerPaint);
        }
        else
            canvas.drawRect(main.rect, regionPaint);
        // The label's x is the centre minus half its measured width, and adding half the text size
        // to the centre y puts the baseline so the text sits roughly mid-height.
        canvas.drawText(textMove, main.rect.centerX() - textMoveWidth/2,
                main.rect.centerY() + textPaint.getTextSize()/2, textPaint);

        if (scrollTouched){
            canvas.drawRect(scroll.rect, touchedRegionPaint);
            canvas.drawCircle(oldScrollX, oldScrollY, fingerRadius, fingerPaint);
        }
        else
            canvas.drawRect(scroll.rect, regionPaint);
        canvas.drawText(textScroll, scroll.rect.centerX() - textScrollWidth/2,
                scroll.rect.centerY() + textPaint.getTextSize()/2, textPaint);

        if (leftTouched){
            canvas.drawRect(leftBtn.rect, touchedRegionPaint);
        }
        else
            canvas.drawRect(leftBtn.rect, regionPaint);
        canvas.drawText(textLeft, leftBtn.rect.centerX() - textLeftWidth/2,
                leftBtn.rect.centerY() + textPaint.getTextSize()/2, textPaint);

        if (rightTouched){
            canvas.drawRect(rightBtn.rect, touchedRegionPaint);
        }
        else
            canvas.drawRect(rightBtn.rect, regionPaint);
        canvas.drawText(textRight, rightBtn.rect.centerX() - textRightWidth/2,
                rightBtn.rect.centerY() + textPaint.getTextSize()/2, textPaint);

        // Drawn last, so the icon stays on top of the regions.
        canvas.drawBitmap(mirrorButton, null, mirrorRect, null);
    }

    @Override
    public boolean touchMouse(MotionEvent e) {
        // Reports whether any region callback changed state since the last call, then clears the
        // flag.
        boolean result = needToRedraw;
        needToRedraw = false;
        // Only a finger-down on the icon toggles mirroring; the layout is rebuilt from the size
        // saved by the last placeMouse call, so that call must already have happened.
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            if (mirrorRect.contains((int)e.getX(),(int)e.getY())){
                mirror = !mirror;
                result = true;
                placeMouse(width, height);
            }
        return result;
    }

    @Override
    public void close() {
        // Cancelling the timer first means no further inertia ticks start.
        timer.cancel();
        TouchScreenState.instance.removeAreaTouchStateListener(main);
        TouchScreenState.instance.removeAreaTouchStateListener(leftBtn);
        TouchScreenState.instance.removeAreaTouchStateListener(rightBtn);
        TouchScreenState.instance.removeAreaTouchStateListener(scroll);
        // Uses the inherited ctx; commit writes the flag synchronously, so the next init reads the
        // saved choice.
        SharedPreferences cfg = ctx.getSharedPreferences("cfg", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = cfg.edit();
        e.putBoolean(cfg_key_mirror, mirror);
        e.commit();
    }
}

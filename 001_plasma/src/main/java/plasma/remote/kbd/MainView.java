/*
 * Full-screen view that draws the keyboard, the mouse area and two icons, settings and show/hide,
 * and routes touches to them. positionElements puts the keyboard at the bottom and the mouse above
 * it with a 40-pixel margin. It also right-aligns the show/hide icon just above the keyboard; it
 * runs once after the first layout and again on each toggle. onTouchEvent passes every event to
 * TouchScreenState first, then checks the icon areas, then the mouse and keyboard, redrawing when
 * either reports a change.
 */
package plasma.remote.kbd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import plasma.remote.R;
import plasma.remote.kbd.dialogs.Dialogs;
import plasma.remote.keyboard.Keyboard;
import plasma.remote.mouse.Mouse;

public class MainView extends View {

	Paint bgPaint;
	private Keyboard kbd;
	private Mouse mouse;
	RemoteKeyboardActivity ctx;
	
	Paint pressPaint;
	RectF tempRect;
	
	Bitmap keyboardBitmap;

	Bitmap menu_icon;
	Rect menuArea;
	
	Bitmap hideKeyboard;
	Bitmap showKeyboard;
	Rect showHideArea;
	
	boolean keyboardHidden;
	
	public MainView(RemoteKeyboardActivity context) {
		super(context);
		this.ctx = context;
		bgPaint = new Paint();
		bgPaint.setColor(Color.LTGRAY);
		
		menu_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_settings);
		menuArea = new Rect();
		
		hideKeyboard = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hide);
		showKeyboard = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_show);
		// Sized to the hide icon at the origin; positionElements moves it into place.
		showHideArea = new Rect();
		showHideArea.right = hideKeyboard.getWidth();
		showHideArea.bottom = hideKeyboard.getHeight();
		
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself, so it positions elements only after the first
					// layout.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// Only kbd is checked, but positionElements also uses mouse, so both must be
					// set before the first layout.
					if (kbd != null) {						
						positionElements();
					}
				}
			});
		}
	}
	
	
	public Keyboard getKbd() {
		return kbd;
	}




	public void setKbd(Keyboard kbd) {
		this.kbd = kbd;
	}




	public Mouse getMouse() {
		return mouse;
	}




	public void setMouse(Mouse mouse) {
		this.mouse = mouse;
	}




	/**
	 * Example: with height 800 and a keyboard 300 high, the mouse gets 800 - 300 - 40 = 460, and
	 * the show/hide icon's top sits at 500 minus its height.
	 */
	public void positionElements() {
		int h = getHeight();
		int w = getWidth();
		if (keyboardHidden) {
			mouse.placeMouse(w, h - 40);
			showHideArea.offsetTo(w - showHideArea.width(), h - showHideArea.height());
		} else {
			kbd.placeKeyboard(w, h);
			mouse.placeMouse(w, h - kbd.getHeight() - 40);
			showHideArea.offsetTo(w - showHideArea.width(), h - kbd.getHeight() - showHideArea.height());
		}
		
		menuArea.set(w - menu_icon.getWidth() , 0, w, menu_icon.getHeight());
	}


	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPaint(bgPaint);
						
		if (kbd != null && !keyboardHidden) {
			kbd.draw(canvas);
		}
		
		if (mouse != null) {
			mouse.draw(canvas);
		}
		
		int w = getWidth();
		// Width is 0 before layout, so the icons are skipped until then.
		if (w > 0) {
			canvas.drawBitmap(menu_icon, w - menu_icon.getWidth() , 0, null);
			if (keyboardHidden) {
				canvas.drawBitmap(showKeyboard, showHideArea.left, showHideArea.top, null);
			} else {			
				canvas.drawBitmap(hideKeyboard, showHideArea.left, showHideArea.top, null);
			}
		}
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchScreenState.instance.changeState(event);
		
		if (menuArea.contains((int)event.getX(), (int)event.getY())) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// settings menu dialog
				ctx.showDialog(Dialogs.DIALOG_SETTINGS);
			}
		}
		
		// The toggle happens only on ACTION_UP, so one tap flips it once.
		if (showHideArea.contains((int)event.getX(), (int)event.getY())) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				keyboardHidden = !keyboardHidden;
				positionElements();
				invalidate();
			}
		}
		
		// These checks are not exclusive: a touch on an icon still reaches the mouse and the
		// keyboard.
		if (mouse != null && mouse.touchMouse(event)) {
			invalidate();
		}
		
		// While hidden, the keyboard gets no touches; while shown, kbd must not be null.
		if (!keyboardHidden && kbd.touchKeyboard(event)) {
			invalidate();
		}
	
		// Returning true keeps the later move and up events of the gesture coming to this view.
		return true;
	}	
}

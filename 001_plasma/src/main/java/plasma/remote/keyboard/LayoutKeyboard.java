/*
 * Keyboard whose keys have fixed regions, rendered in slices into bitmaps by createBitmap.
 */
package plasma.remote.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class LayoutKeyboard extends Keyboard {

    /**
     * area of all keys
     */
    public Key[] keys;


    /**
     * Draws keys[offset] through keys[offset+len-1] into a new bitmap sized to their largest right
     * and bottom edges plus one pixel, so a right edge of 80.0 gives width 81. Keys are drawn at
     * their own coordinates from origin 0,0.
     */
    protected Bitmap createBitmap(Key[] keys, int offset, int len) {
        float right = 0;
        float bottom = 0;

        for (int i = offset; i < offset + len; i++) {
            Key key = keys[i];
            if (key.region.right > right) {
                right = key.region.right;
            }
            if (key.region.bottom > bottom) {
                bottom = key.region.bottom;
            }
        }

        Bitmap bm = Bitmap.createBitmap((int) right + 1, (int) bottom + 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        for (int i = offset; i < offset + len; i++) {
            keys[i].draw(c);
        }
        return bm;
    }
}

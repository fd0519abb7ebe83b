/*
 * Encodes a relative pointer move as five bytes: the move action, then dx and dy, each as a 16-bit
 * little-endian value.
 */
package plasma.remote.mouse;

import plasma.remote.kbd.Event;

public class MouseMoveEvent extends Event {

    private int dx;
    private int dy;

    private static byte[] buffer = new byte[5];

    public MouseMoveEvent(int x, int y)
    {
        action = Event.MOUSE_MOVE;
        dx = x;
        dy = y;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{
                (byte) (action & 0xff),

                (byte) (dx & 0xff),
                (byte) (dx >> 8 & 0xff),

                (byte) (dy & 0xff),
                (byte) (dy >> 8 & 0xff)
        };
    }

    /**
     * Only the low 16 bits are kept: -3 becomes FD FF, and 70000 wraps to 4464. The shared buffer
     * is overwritten by the next call.
     */
    public static byte[] getBytes(int x, int y){
        int action = Event.MOUSE_MOVE;
        buffer[0] = (byte) (action & 0xff);
        buffer[1] = (byte) (x & 0xff);
        buffer[2] = (byte) (x >> 8 & 0xff);
        buffer[3] = (byte) (y & 0xff);
        buffer[4] = (byte) (y >> 8 & 0xff);
        return buffer;
    }
    public static void fire(int x, int y) {
        int action = Event.MOUSE_MOVE;
        buffer[0] = (byte) (action & 0xff);
        buffer[1] = (byte) (x & 0xff);
        buffer[2] = (byte) (x >> 8 & 0xff);
        buffer[3] = (byte) (y & 0xff);
        buffer[4] = (byte) (y >> 8 & 0xff);
    }
}

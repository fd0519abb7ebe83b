/*
 * Encodes a mouse button press or release as five bytes: the down or up action byte, then the
 * button code as a 32-bit little-endian value.
 */
package plasma.remote.mouse;

import plasma.remote.kbd.Event;

public class MouseKeyEvent extends Event {

    public static int LEFT_KEY = 0x10;
    public static int RIGHT_KEY = 0x04;

    public int code;

    private static byte[] buffer = new byte[5];

    public MouseKeyEvent(int code, boolean pressed) {
        if (pressed)
            action = Event.MOUSE_KEY_DOWN;
        else
              action = Event.MOUSE_KEY_UP;
        
        this.code = code;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{
                (byte) (action & 0xff),
                (byte) (code & 0xff),
                (byte) (code >> 8 & 0xff),
                (byte) (code >> 16 & 0xff),
                (byte) (code >> 24 & 0xff),
        };
    }

    /**
     * Every call refills and returns the same shared array, so the caller must use or copy the
     * bytes before the next call; the instance getBytes allocates a new array instead.
     */
    public static byte[] getBytes(int code, boolean pressed){
        int action = pressed? Event.MOUSE_KEY_DOWN : Event.MOUSE_KEY_UP;
        buffer[0] = (byte) (action & 0xff);
        buffer[1] = (byte) (code & 0xff);
        buffer[2] = (byte) (code >> 8 & 0xff);
        buffer[3] = (byte) (code >> 16 & 0xff);
        buffer[4] = (byte) (code >> 24 & 0xff);
        return buffer;

    }
}

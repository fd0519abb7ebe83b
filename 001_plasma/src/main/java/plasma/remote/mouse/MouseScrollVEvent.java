/*
 * Encodes a vertical wheel step as the scroll action followed by the amount as a 16-bit
 * little-endian value, padded to five bytes.
 */
package plasma.remote.mouse;

import plasma.remote.kbd.Event;

public class MouseScrollVEvent extends Event {

    private int dy;

    private static byte[] buffer = new byte[5];

    public MouseScrollVEvent(int y)
    {
        action = Event.MOUSE_SCROLL_VERTICAL;
        dy = y;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = new byte[5];
        bytes[0] = (byte) (action & 0xff);
        bytes[1] = (byte) (dy & 0xff);
        bytes[2] = (byte) (dy >> 8 & 0xff);
        return bytes;
    }

    /**
     * Bytes 3 and 4 are never written and stay zero; every call returns the same shared array.
     */
    public static byte[] getBytes(int y){
        int action = Event.MOUSE_SCROLL_VERTICAL;
        buffer[0] = (byte) (action & 0xff);
        buffer[1] = (byte) (y & 0xff);
        buffer[2] = (byte) (y >> 8 & 0xff);
        return buffer;
    }
}

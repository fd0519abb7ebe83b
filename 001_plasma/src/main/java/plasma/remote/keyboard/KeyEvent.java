/*
 * Encodes a key change as five bytes. The first is the action, KEY_DOWN or KEY_UP ORed with the
 * key's location flags. The 32-bit code follows, low byte first, so code 0x0102 gives action,
 * 0x02, 0x01, 0, 0.
 */
package plasma.remote.keyboard;

import plasma.remote.kbd.Event;

public class KeyEvent extends Event {

	protected KeyEvent() {
	}
	
	private static byte[] buffer = new byte[5];
	
	public KeyEvent(Key k) {
		if (k.pressed) {
			action = KEY_DOWN | k.location;
		} else {
			action = KEY_UP | k.location;
		}
		this.code = k.code;
	}
	
	public int code;

	@Override
	public byte[] getBytes() {
		return new byte[] {
				(byte) (action & 0xff),
				(byte) (code & 0xff),
				(byte) ((code >> 8) & 0xff),
				(byte) ((code >> 16) & 0xff),
				(byte) ((code >> 24) & 0xff),
		};
	}

	/**
	 * Returns one shared static buffer, so each call overwrites the previous result.
	 */
	public static byte[] getBytes(Key k) {
		int action = KeyEvent.KEY_UP | k.location;
		if (k.pressed) {
			action = KeyEvent.KEY_DOWN | k.location;
		}
		final int code = k.code;
		buffer[0] = (byte) (action & 0xff);
		buffer[1] = (byte) (code & 0xff);
		buffer[2] = (byte) ((code >> 8) & 0xff);
		buffer[3] = (byte) ((code >> 16) & 0xff);
		buffer[4] = (byte) ((code >> 24) & 0xff);
		return buffer;
	}
	
}

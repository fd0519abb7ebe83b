/*
 * Stand-in for the PC-side server of Remote Keyboard, which can't be had. It does not press keys or
 * move the pointer on the PC: it answers the app's ping and prints every record it receives,
 * decoded. Run: java RemoteKbdServer.java [port]   (default port 1234, as Client.SERVER_PORT)
 */

import java.awt.event.KeyEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class RemoteKbdServer {

    private static final byte PING_CMD = 5;
    private static final byte PING_RSP = 6;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1234;
        DatagramSocket ds = new DatagramSocket(port);
        System.out.println("Listening on UDP port " + port);
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            ds.receive(dp);
            if (dp.getLength() == 1 && buf[0] == PING_CMD) {
                System.out.println("ping from " + dp.getAddress().getHostAddress());
                ds.send(new DatagramPacket(new byte[] {PING_RSP}, 1, dp.getSocketAddress()));
                continue;
            }
            for (int off = 0; off + 5 <= dp.getLength(); off += 5) {
                System.out.println(decode(buf, off));
            }
        }
    }

    /** One 5-byte record as the app's Event classes encode it. */
    static String decode(byte[] b, int off) {
        int action = b[off] & 0xff;
        int type = action & 0x3f;
        int code = (b[off + 1] & 0xff) | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff) << 16 | (b[off + 4] & 0xff) << 24;
        short lo = (short) ((b[off + 1] & 0xff) | (b[off + 2] & 0xff) << 8);
        short hi = (short) ((b[off + 3] & 0xff) | (b[off + 4] & 0xff) << 8);
        switch (type) {
            case 0:
            case 1:
                String loc = (action & 0x80) != 0 ? " (left)" : (action & 0x40) != 0 ? " (right)" : "";
                return "key " + (type == 1 ? "down " : "up ") + code + " " + KeyEvent.getKeyText(code) + loc;
            case 2:
            case 3:
                String button = code == 0x10 ? "left" : code == 0x04 ? "right" : "0x" + Integer.toHexString(code);
                return "mouse " + button + (type == 3 ? " down" : " up");
            case 4:
                return "move " + lo + ", " + hi;
            case 16:
                return "scroll " + lo;
            default:
                return "unknown action " + action;
        }
    }
}

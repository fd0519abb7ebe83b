/*
 * Sends input events to a server over UDP from one background sender thread, and finds or checks
 * that server with a one-byte ping. The static start, stop and restart methods manage a single
 * instance. addEvent and addEventBytes put bytes into a queue that is shared with the sender
 * thread and guarded by synchronizing on it. run empties that queue every 10 ms, packs the
 * messages into one datagram and sends it. stop clears alive and closes the socket; run then
 * clears instance and, if restart asked for it, starts a fresh client.
 */
package plasma.remote.kbd;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import plasma.utils.ByteQueue;

public class Client implements Runnable {
	/**
	 * start resolves this host, so it must be set before start or restart is called.
	 */
	public static String SERVER_HOST;
	public static int SERVER_PORT = 1234;
	
	private static Client instance;
	private static boolean needRestart;
	
	private static final byte PING_CMD = 5;
	private static final byte PING_RSP = 6;
	
	/**
	 * Caller threads and the sender thread both use this queue, and every access synchronizes on
	 * it.
	 */
	private ByteQueue queue = new ByteQueue(5, 200);
	private byte[] udpBuffer = new byte[200];

	private InetAddress ia; 
	private DatagramSocket ds;
	private boolean alive;
	private int errorCount;
	
	private void addBytes(byte[] bytes) {
		synchronized (queue) {
			queue.addMessage(bytes, 0);
		}
	}
	
	@Override
	public void run() {
		Log.i("Client", "Client started...");
		
		// The destination is fixed when the thread starts, so later changes to SERVER_HOST or
		// SERVER_PORT take effect only after a restart.
		DatagramPacket dp = new DatagramPacket(new byte[0], 0, ia, SERVER_PORT);
		
		while (alive) {
			try {
				Thread.sleep(10);
										
				int outOffset = 0;
				synchronized (queue) {
					// Each successful readMessage fills one 5-byte slot at outOffset, so a
					// 200-byte buffer carries at most 40 messages per datagram; the rest wait for
					// the next pass.
					while (outOffset < udpBuffer.length) {						
						if (queue.readMessage(udpBuffer, outOffset)) {
							outOffset += 5;
						} else {
							break;
						}
					}
				}
				
				// When nothing was queued, no datagram is sent.
				if (outOffset > 0) {
					dp.setData(udpBuffer, 0, outOffset);
					ds.send(dp);
				}
			} catch (Exception e) {
			}
		}
		
		// instance is cleared before the restart check so that start() below creates a new client
		// instead of returning early.
		instance = null;
		ds.close();
		Log.i("Client", "Client stopped...");
		if (needRestart) {
			Log.i("Client", "About to restart");
			needRestart = false;
			start();
		}
	}
	
	public static void restart() {
		if (instance == null) {
			start();
		} else {
			// A running client is not replaced here: the flag makes the old thread call start()
			// after its loop ends.
			needRestart = true;
			stop();
		}
	}
	
	public static void start() {
		if (instance == null) {
			instance = new Client();
			try {
				instance.ds = new DatagramSocket();
				instance.ia = InetAddress.getByName(SERVER_HOST);			
				// A port out of range fails here, not later on the sender's thread.
				new DatagramPacket(new byte[0], 0, instance.ia, SERVER_PORT);
				instance.alive = true;
				Thread t = new Thread(instance);
				t.start();
				Log.i("Client", "About to start");
			} catch (Exception e) {
				Log.e("Client", "Unable to start", e);
				if (instance.ds != null) {
					instance.ds.close();
				}
				instance = null;
			}
		}
	}
	
	public static void stop() {
		if (instance != null) {
			Log.i("Client", "About to stop");
			// The sender thread sees alive as false on its next pass, at most about 10 ms later,
			// and only then clears instance.
			instance.alive = false;
			instance.ds.close();
		}
	}
	
	public static void addEvent(Event event) {
		// Events are dropped when no client is running.
		if (instance != null && instance.alive) {
			instance.addBytes(event.getBytes());
		}
	}
	
	public static void addEventBytes(byte[] eventbuffer) {
		if (instance != null && instance.alive) {
			instance.addBytes(eventbuffer);
		}
	}
	
	/**
	 * Waits up to 1 s for a reply on the same socket; the reply lands in the 1-byte packet, so
	 * only its first byte is compared. A timeout or any error returns false.
	 */
	public static boolean pingServer(String host, int port) {
		boolean result = false;
		try {
			InetAddress ia = InetAddress.getByName(host);
			DatagramSocket ds = new DatagramSocket();
			DatagramPacket dp = new DatagramPacket(new byte[] {PING_CMD}, 1, ia, port);
			ds.send(dp);
			Log.i("Client", "Send ping to server : " + ia);

			ds.setSoTimeout(1000);
			ds.receive(dp);
			
			if (dp.getData()[0] == PING_RSP) {
				result = true;
			}			
		} catch (Exception e) {
			Log.e("Client", "Ping Error", e);
		}
		return result;
	}
	
	/**
	 * Broadcasts a ping on each non-loopback address that has a broadcast address, which excludes
	 * IPv6, and returns the sender of the first PING_RSP. The catch is outside both loops, so the
	 * first 1 s receive timeout ends the whole search and returns null.
	 */
	public static InetAddress findAddress(int port) {
		InetAddress result = null;
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			OUT: while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Log.i("Client", "Network Interface :" + ni);
				if (!ni.isLoopback()) {
					Log.i("Client", "Try to get IPs");
					List<InterfaceAddress> ias = ni.getInterfaceAddresses();
					for (InterfaceAddress ia : ias) {
						Log.i("Client", "InterfaceAddress : " + ia);
						InetAddress broadcast = ia.getBroadcast();
						Log.i("Client", "Broadcast resolved as: " + broadcast);
						if (broadcast != null) {
							DatagramSocket ds = new DatagramSocket();
							DatagramPacket dp = new DatagramPacket(new byte[] {PING_CMD}, 1, broadcast, port);
							ds.send(dp);
							
							Log.i("Client", "Waiting for ping response...");
							
							ds.setSoTimeout(1000);
							ds.receive(dp);
							
							if (dp.getData()[0] == PING_RSP) {
								result = dp.getAddress();
								break OUT;
							} else {
								Log.i("Client", "Bad ping response...");
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			Log.e("Client", "Autodiscovery Error", e);
		}
		Log.i("Client", "Server resolved as : " + result);
		return result;
	}
}

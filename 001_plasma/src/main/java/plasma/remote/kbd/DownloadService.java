/*
 * Serves one bundled zip asset through a minimal HTTP server on Config.DOWNLOAD_PORT so another
 * machine on the local network can download it. start loads the asset once into a static array,
 * opens the ServerSocket and runs the accept loop on its own thread. Each connection gets its own
 * thread, which logs whatever request bytes are already available and answers any request with
 * fixed headers and the whole file. That thread then runs the oncomplete callback. stop closes the
 * server socket to end the loop, and getLink builds the URL from the first non-loopback address
 * that has a broadcast address.
 */
package plasma.remote.kbd;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;

public class DownloadService implements Runnable {
	private static DownloadService instance;
	private ServerSocket ss;
	private boolean alive;
	private Runnable oncomplete;
	/**
	 * Static, so the asset is read once per process and reused when the service is started again.
	 */
	private static byte[] file;
	
	@Override
	public void run() {
		Log.i("DownloadService", "Download Service started");
		while (alive) {
			try {
				// Blocks until a client connects; after stop closes ss, accept throws, the error
				// is logged and the loop ends because alive is false.
				final Socket cli = ss.accept();
				Thread cliThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.i("DownloadService", 
									Thread.currentThread().getName() + ": Client [" + cli.getRemoteSocketAddress() + "] connected to download service");
							StringBuilder sb = new StringBuilder();
							InputStream is = cli.getInputStream();
							// Reads only the bytes already buffered; the request is never parsed,
							// so any path gets the file.
							while (is.available() > 0) {
								sb.append((char) is.read());
							}
							Log.i("DownloadService", 
									Thread.currentThread().getName() + ": " + sb.toString());
							
							OutputStream os = cli.getOutputStream();
							os.write("HTTP/1.1 200 OK\r\n".getBytes());
							os.write("Content-Type: application/zip\r\n".getBytes());
							os.write("Content-Disposition: inline; filename=\"android-kbd.zip\"\r\n".getBytes());
							os.write(("Content-Length: " + file.length + "\r\n").getBytes());
							os.write("\r\n".getBytes());
							os.write(file);
							os.flush();
							os.close();
							cli.close();
							// Runs on the per-client thread, once for each download served.
							if (oncomplete != null) {
								oncomplete.run();
							}  
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
					}
				});
				cliThread.start();
			} catch (Exception e) {
				Log.e("DownloadService", "Error in download service", e);
			}
		}		
		Log.i("DownloadService", "Download Service stopped");
		// instance is cleared only after the loop ends, so a start call before that does nothing.
		instance = null;
	}

	public static void start(Context ctx, Runnable oncomplete) {
		if (instance == null) {
			instance = new DownloadService();
			try {
				if (file == null) {
					InputStream in = ctx.getAssets().open(Config.DOWNLOAD_FILENAME);
					// The array is sized from available() and filled by a single read.
					file = new byte[in.available()];
					in.read(file);
					in.close();
					Log.i("DownloadService", "File loaded to memory");
				}
				instance.ss = new ServerSocket(Config.DOWNLOAD_PORT);
				instance.alive = true;
				instance.oncomplete = oncomplete;
				Thread t = new Thread(instance);
				t.start();
			} catch (Exception e) {
				Log.e("DownloadService", "Unable to start download service", e);
				// On failure, such as the port already being bound, instance is reset so a later
				// start can try again.
				instance = null;
			}
		}
	}
	
	public static void stop() {
		// The alive check keeps a second stop from closing the socket again.
		if (instance != null && instance.alive) {
			instance.alive = false;
			try {
				instance.ss.close();
			} catch (Exception e) {
				Log.e("DownloadService", "error when stopping download service", e);
			}
		}
	}
	
	public static String getLocalNetAddress() {
		String add = null;
		InetAddress result = null;
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			OUT: while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Log.i("DownloadService", "Network Interface :" + ni);
				if (!ni.isLoopback()) {
					Log.i("DownloadService", "Try to get IPs");
					List<InterfaceAddress> ias = ni.getInterfaceAddresses();
					for (InterfaceAddress ia : ias) {
						Log.i("DownloadService", "InterfaceAddress : " + ia);
						InetAddress broadcast = ia.getBroadcast();
						Log.i("DownloadService", "Broadcast resolved as: " + broadcast);
						InetAddress local = ia.getAddress();
						Log.i("DownloadService", "Local resolved as: " + local);
						// A non-null broadcast address limits the choice to IPv4, and the first
						// match wins.
						if (broadcast != null && local != null) {
							result = local;
							break OUT;
						} 
					}
				}
			}
		} catch (Exception e) {
			Log.e("DownloadService", "Unable to discover local address", e);
		}
		
		if (result != null) {
			add = result.getHostAddress();
		}

		Log.i("DownloadService", "Local resolved as string : " + add);
		return add;
	}

	public static String getLink() {
		String result = null;
		String localAddress = getLocalNetAddress();
		if (localAddress != null) {
			// Example: with the default port 8080 the link ends in ":8080/".
			result = "http://" + localAddress + ":" + Config.DOWNLOAD_PORT + "/";
		}
		return result;
	}
		
}

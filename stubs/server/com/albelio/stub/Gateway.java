// Stand-in for the T-box gateway (TCP 8282), a server that commands cars and can't be had here: one
// simulated car per device id (locked, engine on, voltage, stored phone number) that applies the 0x81
// commands it receives and answers each frame the way CtrApp.parsemsg and AoderCtr.parsemsg read it.
// Every frame it sends is padded with zeros to 32 bytes and sent apart from the next one, so the app's
// parsers never see 0xA5 in a frame's tail nor two frames in one read.
package com.albelio.stub;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gateway {
	public static class Car { public boolean locked = true, acc, volt = true; public String phone = ""; }

	public static final Map<Integer, Car> cars = new HashMap<>();
	public static final List<byte[]> received = new ArrayList<>();
	static ServerSocket server;

	public static synchronized void start(int port) throws Exception {
		if (server != null) return;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static synchronized Car car(int devid) {
		return cars.computeIfAbsent(devid, k -> new Car());
	}

	/** Frames received so far with this command byte. */
	public static synchronized List<byte[]> frames(int cmd) {
		List<byte[]> out = new ArrayList<>();
		for (byte[] f : received) if ((f[5] & 0xFF) == cmd) out.add(f);
		return out;
	}

	static void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			byte[] buf = new byte[4096];
			int n = 0;
			while (true) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) return;
				n += r;
				int i = 0;
				while (true) {
					while (i < n && buf[i] != (byte) 0xA5) i++;
					if (i + 2 > n || i + (buf[i + 1] & 0xFF) + 1 > n) break;
					int len = (buf[i + 1] & 0xFF) + 1;
					byte[] f = Arrays.copyOfRange(buf, i, i + len);
					i += len;
					for (byte[] answer : answer(f)) {
						out.write(answer);
						out.flush();
						Thread.sleep(600);
					}
				}
				System.arraycopy(buf, i, buf, 0, n - i);
				n -= i;
			}
		} catch (Exception e) {
			// the app closed the connection
		}
	}

	static synchronized List<byte[]> answer(byte[] f) {
		received.add(f);
		List<byte[]> out = new ArrayList<>();
		if (f.length < 6) return out;
		int devid = f.length >= 10 ? ((f[6] & 0xFF) << 24) | ((f[7] & 0xFF) << 16) | ((f[8] & 0xFF) << 8) | (f[9] & 0xFF) : 0;
		Car car = car(devid);
		int sub = f.length > 14 ? f[14] & 0xFF : 0;
		switch (f[5] & 0xFF) {
			case 0x11: // client login
				out.add(frame(0x8F, 0x01));
				out.add(status(car));
				break;
			case 0x15: // heartbeat: the gateway's time
				long t = System.currentTimeMillis() / 1000;
				out.add(frame(0x8F, 0x15, (int) (t >> 24), (int) (t >> 16), (int) (t >> 8), (int) t));
				out.add(status(car));
				break;
			case 0x05: // AoderCtr heartbeat
				out.add(frame(0x8F, 0x05));
				break;
			case 0x81: // remote control
				if (sub == 0x01) car.locked = false;
				if (sub == 0x02) car.locked = true;
				if (sub == 0x31) car.acc = true;
				if (sub == 0x30) car.acc = false;
				out.add(frame(0x8F, 0x81));
				out.add(status(car));
				break;
			case 0x94:
			case 0x95: // set phone number (0x03) or password (0x05)
				if (sub == 0x03) car.phone = new String(f, 15, f.length - 15, StandardCharsets.US_ASCII).replace("\0", "");
				out.add(frame(0x0F, 0x84, sub));
				break;
			case 0x93: // query phone number
				if (sub == 0x03) {
					byte[] ph = car.phone.getBytes(StandardCharsets.US_ASCII);
					int[] body = new int[ph.length + 3];
					body[0] = 0x83; body[1] = 0x03;
					for (int k = 0; k < ph.length; k++) body[2 + k] = ph[k];
					out.add(frame(false, 0x0F, body));
				}
				break;
		}
		return out;
	}

	static byte[] status(Car car) {
		return frame(0x04, 0, 0, 0, 0, 0, car.volt ? 1 : 0, car.acc ? 1 : 0, car.locked ? 1 : 0);
	}

	static byte[] frame(int cmd, int... body) {
		return frame(true, cmd, body);
	}

	/** A5, L-1, checksum, 00 00, command, body; with pad, L counts 7 more zero bytes (SERVER.md 4.4). */
	static byte[] frame(boolean pad, int cmd, int... body) {
		int len = 6 + body.length + (pad ? 7 : 0);
		byte[] f = new byte[32];
		f[0] = (byte) 0xA5;
		f[1] = (byte) (len - 1);
		f[5] = (byte) cmd;
		for (int k = 0; k < body.length; k++) f[6 + k] = (byte) body[k];
		int sum = 0;
		for (int k = 1; k < len; k++) sum += f[k];
		f[2] = (byte) -sum;
		return f;
	}
}

/*
 * Stand-in for the SmartCheck hardware (see shared/DEVICE.md), not part of the program: it plays
 * several devices, each on its own loopback address with a web service on port 80, answers scans
 * and pushes status packets. The devices are read from a text file on every request:
 *
 *   device;<ip>;<name>;<user>;<password>;<status>
 *   job;<ip>;<id>;<name>;<status>
 *
 * Start: java stubs/SmartCheckDevice.java devices.txt [requestPort] [dataPort]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SmartCheckDevice {

	static Path file;

	/** Lines of the device file whose first field is the given kind. */
	static List<String[]> read(String kind) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file)) {
			String[] f = line.trim().split(";");
			if (f[0].equals(kind)) {
				rows.add(f);
			}
		}
		return rows;
	}

	static String[] device(String ip) throws IOException {
		for (String[] d : read("device")) {
			if (d[1].equals(ip)) {
				return d;
			}
		}
		return null;
	}

	/** The 624-byte status packet of one device. */
	static byte[] packet(String[] d) throws IOException {
		byte[] p = new byte[624];
		p[84] = 0x03;
		p[94] = (byte) (Integer.parseInt(d[5]) << 2);
		System.arraycopy(InetAddress.getByName(d[1]).getAddress(), 0, p, 96, 4);
		byte[] name = d[2].getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(name, 0, p, 112, Math.min(name.length, 255));
		return p;
	}

	static void answer(HttpExchange ex, String ip) throws IOException {
		String[] d = device(ip);
		String path = ex.getRequestURI().getPath();
		String auth = "Basic " + Base64.getEncoder().encodeToString((d[3] + ":" + d[4]).getBytes(StandardCharsets.UTF_8));
		String body;
		int code = 200;
		if (path.equals("/")) {
			body = "<html><body><h1>SmartCheck " + d[2] + "</h1></body></html>";
		} else if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			code = 401;
			body = "unauthorized";
		} else if (path.equals("/smartcheck/status")) {
			body = d[5];
		} else if (path.equals("/smartcheck/jobs")) {
			StringBuilder sb = new StringBuilder();
			for (String[] j : read("job")) {
				if (j[1].equals(ip)) {
					sb.append(j[2]).append(';').append(j[3]).append(';').append(j[4]).append('\n');
				}
			}
			body = sb.toString();
		} else {
			code = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		file = Path.of(args[0]);
		int requestPort = args.length > 1 ? Integer.parseInt(args[1]) : 18001;
		int dataPort = args.length > 2 ? Integer.parseInt(args[2]) : 19003;
		InetAddress local = InetAddress.getByName("127.0.0.1");

		for (String[] d : read("device")) {
			final String ip = d[1];
			HttpServer server = HttpServer.create(new InetSocketAddress(ip, 80), 0);
			server.createContext("/", ex -> answer(ex, ip));
			server.start();
			System.out.println("device " + d[2] + " on http://" + ip + "/");
		}

		// answers each scan with one status packet per device, sent to the port in bytes 8-9
		Thread scans = new Thread(() -> {
			try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(local, requestPort))) {
				DatagramPacket request = new DatagramPacket(new byte[12], 12);
				while (true) {
					socket.receive(request);
					byte[] r = request.getData();
					int port = ((r[8] & 0xFF) << 8) | (r[9] & 0xFF);
					for (String[] d : read("device")) {
						byte[] p = packet(d);
						socket.send(new DatagramPacket(p, p.length, request.getAddress(), port));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		scans.setDaemon(true);
		scans.start();

		// pushes every device's status packet from the device's own address
		while (true) {
			for (String[] d : read("device")) {
				try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(d[1], 0))) {
					byte[] p = packet(d);
					socket.send(new DatagramPacket(p, p.length, local, dataPort));
				}
			}
			Thread.sleep(2000);
		}
	}
}

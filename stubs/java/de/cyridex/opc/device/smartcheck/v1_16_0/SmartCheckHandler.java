/*
 * Stand-in for the SmartCheck device library's web service client, which no public registry
 * serves. It speaks the small HTTP protocol of shared/DEVICE.md (Basic authentication,
 * GET <base>/status and GET <base>/jobs) with the JDK's HttpURLConnection; an HTTP error or a
 * wrong password throws.
 */
package de.cyridex.opc.device.smartcheck.v1_16_0;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SmartCheckHandler {

	/** One measurement job of the device with its state. */
	public static class MeasurementJobState {
		private final String baseId;
		private final String name;
		private final int status;

		public MeasurementJobState(String baseId, String name, int status) {
			this.baseId = baseId;
			this.name = name;
			this.status = status;
		}

		public String getBaseId() {
			return baseId;
		}

		public String getName() {
			return name;
		}

		public int getStatus() {
			return status;
		}
	}

	private final String baseUrl;
	private String authorization;

	public SmartCheckHandler(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setAuthenticationFields(String user, String password) {
		String pair = user + ":" + password;
		authorization = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}

	public int getStatusFromWebService() throws IOException {
		return Integer.parseInt(get("/status").get(0).trim());
	}

	public List<MeasurementJobState> getMeasurementJobStates() throws IOException {
		List<MeasurementJobState> states = new ArrayList<>();
		for (String line : get("/jobs")) {
			String[] parts = line.split(";");
			if (parts.length == 3) {
				states.add(new MeasurementJobState(parts[0], parts[1], Integer.parseInt(parts[2].trim())));
			}
		}
		return states;
	}

	private List<String> get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		if (authorization != null) {
			c.setRequestProperty("Authorization", authorization);
		}
		try {
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + c.getURL());
			}
			List<String> lines = new ArrayList<>();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = br.readLine()) != null;) {
					if (!line.trim().isEmpty()) {
						lines.add(line);
					}
				}
			}
			return lines;
		} finally {
			c.disconnect();
		}
	}
}

package com.brimerex.safetyx.device;

import com.brimerex.safetyx.server.StandInServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command's driver: starts the stand-in server, then the app on the Robolectric device,
 * and takes commands, one a line, from standard input or the file named first on the command line,
 * printing the screen after each. Commands: screen, type ID TEXT, tap ID, longtap ID, item LIST POS,
 * longitem LIST POS, back, wait, later SECONDS, pick FILE, date ID YYYY-MM-DD, location LAT LNG, seek ID VALUE,
 * time YYYY-MM-DD HH:MM, drag ID DY, contact NAME NUMBER.
 */
@RunWith(RobolectricTestRunner.class)
public class Driver {
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("safetyx.commands", args[0]);
		}
		int port = Integer.parseInt(System.getProperty("safetyx.port", "0"));
		StandInServer server = new StandInServer(port);
		server.start();
		System.setProperty("safetyx.server", server.baseUrl());
		System.out.println("server: " + server.baseUrl());
		org.junit.runner.Result result = JUnitCore.runClasses(Driver.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The host's media stack: whatever audio the app names can be played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Device device = new Device().launch();
		System.out.print(device.screen());
		// The test runs in Robolectric's own class loader, so the file comes as a property, not a static.
		String commandFile = System.getProperty("safetyx.commands");
		BufferedReader in = new BufferedReader(commandFile == null
				? new InputStreamReader(System.in, "UTF-8") : new FileReader(commandFile));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split(" ", 3);
			try {
				switch (w[0]) {
				case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
				case "tap": device.tap(w[1]); break;
				case "longtap": device.longTap(w[1]); break;
				case "item": device.item(w[1], Integer.parseInt(w[2])); break;
				case "longitem": device.longItem(w[1], Integer.parseInt(w[2])); break;
				case "back": device.back(); break;
				case "wait": device.settle(); break;
				case "later": device.later(Integer.parseInt(w[1])); break;
				case "pick": device.pick(new java.io.File(w[1])); break;
				case "contact": device.contact(w[1], w[2]); break;
				case "date":
					String[] d = w[2].split("-");
					device.date(w[1], Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
					break;
				case "location": device.location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
				case "time":
					String[] t = (w[1] + "-" + w[2]).split("[-:]");
					device.time(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]),
							Integer.parseInt(t[3]), Integer.parseInt(t[4]));
					break;
				case "seek": device.seek(w[1], Integer.parseInt(w[2])); break;
				case "drag": device.drag(w[1], Integer.parseInt(w[2])); break;
				case "screen": break;
				default: System.out.println("unknown command: " + w[0]); continue;
				}
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
				e.printStackTrace(System.out);
			}
			System.out.print(device.screen());
		}
	}
}

// Stand-in for the IRV (PIR with camera) detectors of an alarm panel (part of host.panel.Panel):
// cameras with index, serial number, description, zone, colour and whether they answer. A shot
// makes a picture from the camera's own pattern (its colour, darker in the lower half, with a
// white column that moves one step with each shot) in the size the app configured, and sends it
// run-length compressed: in hex, width, height, then runs of (count, red, green, blue), row by
// row from the top. Replies repeat the command and the camera index:
//   IRV|LIST                   ->  IRV|CAMERA|index|serial|description|zone|answers (1/0), one a
//                                  camera, then IRV|LISTED|count
//   IRV|SESSION|1 or 0         ->  nothing (a shot needs the IRV session open)
//   IRV|CONFIG|index|w|h       ->  IRV|CONFIG|index|OK           or  ...|FAIL|reason
//   IRV|SHOOT|index            ->  IRV|SHOOT|index|OK            or  ...|FAIL|reason
//   IRV|IMAGE|index            ->  IRV|IMAGE|index|OK|hex        or  ...|FAIL|reason
//   IRV|CANCEL|index           ->  IRV|CANCEL|index|OK (drops the configuration and the picture)
package host.panel;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cameras {

	private static class Camera {
		final int index;
		final String serial;
		final String description;
		final int zone;
		final int rgb;
		final boolean answers;
		int width, height;
		int shots;
		byte[] picture;

		Camera(int index, String serial, String description, int zone, int rgb, boolean answers) {
			this.index = index;
			this.serial = serial;
			this.description = description;
			this.zone = zone;
			this.rgb = rgb;
			this.answers = answers;
		}
	}

	private final Map<Integer, Camera> cameras = new LinkedHashMap<>();
	private boolean session;

	/** A camera; zone 0 for none, rgb its colour (0xRRGGBB), answers false for one that is out of reach. */
	public synchronized Cameras add(int index, String serial, String description, int zone, int rgb, boolean answers) {
		cameras.put(index, new Camera(index, serial, description, zone, rgb, answers));
		return this;
	}

	public synchronized int shots(int index) {
		return cameras.get(index).shots;
	}

	/** Whether the camera holds a configuration or a picture from an unfinished capture. */
	public synchronized boolean busy(int index) {
		return cameras.get(index).width > 0 || cameras.get(index).picture != null;
	}

	synchronized String answer(String[] command) {
		if ("LIST".equals(command[1])) {
			StringBuilder reply = new StringBuilder();
			for (Camera camera : cameras.values()) {
				reply.append(String.join("|", "IRV", "CAMERA", String.valueOf(camera.index), camera.serial,
						camera.description, String.valueOf(camera.zone), camera.answers ? "1" : "0")).append('\n');
			}
			return reply.append("IRV|LISTED|").append(cameras.size()).append('\n').toString();
		}
		if ("SESSION".equals(command[1])) {
			session = "1".equals(command[2]);
			return null;
		}
		String reply = "IRV|" + command[1] + "|" + command[2] + "|";
		Camera camera = cameras.get(Integer.parseInt(command[2]));
		if (camera == null) {
			return reply + "FAIL|NO SUCH CAMERA\n";
		}
		switch (command[1]) {
		case "CONFIG":
			camera.width = Math.max(1, Math.min(255, Integer.parseInt(command[3])));
			camera.height = Math.max(1, Math.min(255, Integer.parseInt(command[4])));
			return reply + "OK\n";
		case "SHOOT":
			if (!session) {
				return reply + "FAIL|IRV SESSION CLOSED\n";
			} else if (camera.width == 0) {
				return reply + "FAIL|CAMERA NOT CONFIGURED\n";
			} else if (!camera.answers) {
				return reply + "FAIL|CAMERA NOT ANSWERING\n";
			}
			camera.shots++;
			camera.picture = picture(camera);
			return reply + "OK\n";
		case "IMAGE":
			return camera.picture == null ? reply + "FAIL|NO IMAGE\n" : reply + "OK|" + hex(camera.picture) + "\n";
		case "CANCEL":
			camera.width = 0;
			camera.height = 0;
			camera.picture = null;
			return reply + "OK\n";
		default:
			return null;
		}
	}

	/** The camera's pattern at this shot, compressed. */
	private static byte[] picture(Camera camera) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(camera.width);
		out.write(camera.height);
		int run = 0, last = -1;
		for (int y = 0; y < camera.height; y++) {
			for (int x = 0; x < camera.width; x++) {
				int rgb = x == (camera.shots - 1) % camera.width ? 0xFFFFFF
						: y < camera.height / 2 ? camera.rgb : (camera.rgb >> 1) & 0x7F7F7F;
				if (rgb != last || run == 255) {
					write(out, run, last);
					run = 0;
					last = rgb;
				}
				run++;
			}
		}
		write(out, run, last);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, int run, int rgb) {
		if (run > 0) {
			out.write(run);
			out.write(rgb >> 16);
			out.write(rgb >> 8);
			out.write(rgb);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

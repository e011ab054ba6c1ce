// Stand-in for the IRV camera part of the app's JNI library BackendFirmware (part of
// host.firmware.BackendFirmware): each call sends its command to the panel and waits for the
// answer. A capture configures the camera (32x24 pixels), shoots, and fetches the picture, which
// goes as the panel sent it (hex of the run-length compressed pixels) into compressedbuffer.txt
// in the storage path the app passed with the shot; imageDecode turns that file into
// test<index>.bmp there, a 24-bit BMP. Failures return the panel's reason.
package host.firmware;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IrvCameras {

	static final int WIDTH = 32, HEIGHT = 24;
	/** Real milliseconds a command waits for the panel's answer. */
	private static final long TIMEOUT_MILLIS = 10000;

	private final BackendFirmware firmware;
	private final Map<String, String[]> replies = new HashMap<>();
	private final List<String[]> listed = new ArrayList<>();
	private String storagePath;

	IrvCameras(BackendFirmware firmware) {
		this.firmware = firmware;
	}

	void session(boolean active) {
		synchronized (firmware) {
			firmware.send("IRV", "SESSION", active ? 1 : 0);
		}
	}

	/** index|serial|description|zoneMSB|zoneLSB|connected for each camera ("N/A" for no zone); null for no answer. */
	String[] list() {
		synchronized (firmware) {
			listed.clear();
			if (request("LIST", null) == null) {
				return null;
			}
			String[] cameras = new String[listed.size()];
			for (int i = 0; i < cameras.length; i++) {
				String[] camera = listed.get(i);
				int zone = Integer.parseInt(camera[5]);
				String msb = zone == 0 ? "N/A" : String.valueOf(zone >> 8);
				String lsb = zone == 0 ? "N/A" : String.valueOf(zone & 0xFF);
				cameras[i] = String.join("|", camera[2], camera[3], camera[4], msb, lsb, camera[6]);
			}
			return cameras;
		}
	}

	/** Each of these returns null when done, or the reason it failed. */
	String configure(int index) {
		return failure(request("CONFIG", index, WIDTH, HEIGHT));
	}

	String shoot(int index, String storagePath) {
		synchronized (firmware) {
			this.storagePath = storagePath;
			return failure(request("SHOOT", index));
		}
	}

	String fetch(int index) {
		synchronized (firmware) {
			String[] reply = request("IMAGE", index);
			String failure = failure(reply);
			if (failure != null) {
				return failure;
			}
			try {
				Files.write(new File(storagePath, "compressedbuffer.txt").toPath(), reply[4].getBytes(StandardCharsets.US_ASCII));
				return null;
			} catch (IOException e) {
				return e.getMessage();
			}
		}
	}

	String cancel(int index) {
		return failure(request("CANCEL", index));
	}

	/** Decodes compressedbuffer.txt into test<index>.bmp: the number of images made (1, or 0). */
	int decode(int index) {
		String path;
		synchronized (firmware) {
			path = storagePath;
		}
		try {
			String hex = new String(Files.readAllBytes(new File(path, "compressedbuffer.txt").toPath()), StandardCharsets.US_ASCII).trim();
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			int width = data[0] & 0xFF, height = data[1] & 0xFF;
			int[] pixels = new int[width * height];
			int at = 0;
			for (int i = 2; i + 3 < data.length; i += 4) {
				int rgb = (data[i + 1] & 0xFF) << 16 | (data[i + 2] & 0xFF) << 8 | data[i + 3] & 0xFF;
				for (int n = data[i] & 0xFF; n > 0; n--) {
					pixels[at++] = rgb;
				}
			}
			if (at != pixels.length) {
				return 0;
			}
			Files.write(new File(path, "test" + index + ".bmp").toPath(), bmp(width, height, pixels));
			return 1;
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	/** IRV|CAMERA|..., IRV|LISTED|count, or IRV|command|index|OK or FAIL|reason. */
	void handle(String[] line) {
		if ("CAMERA".equals(line[1])) {
			listed.add(line);
			return;
		}
		replies.put("LISTED".equals(line[1]) ? "LIST" : line[1] + "|" + line[2], line);
		firmware.notifyAll();
	}

	/** Sends IRV|command|index|more... and waits for its answer; null when none came in time. */
	private String[] request(String command, Integer index, Object... more) {
		String key = index == null ? command : command + "|" + index;
		synchronized (firmware) {
			replies.remove(key);
			Object[] fields = new Object[2 + (index == null ? 0 : 1) + more.length];
			fields[0] = "IRV";
			fields[1] = command;
			if (index != null) {
				fields[2] = index;
			}
			System.arraycopy(more, 0, fields, fields.length - more.length, more.length);
			firmware.send(fields);
			long end = System.nanoTime() / 1000000 + TIMEOUT_MILLIS;
			while (!replies.containsKey(key)) {
				long left = end - System.nanoTime() / 1000000;
				if (left <= 0) {
					return null;
				}
				try {
					firmware.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			return replies.remove(key);
		}
	}

	private static String failure(String[] reply) {
		if (reply == null) {
			return "NO ANSWER FROM PANEL";
		}
		return "OK".equals(reply[3]) ? null : reply[4];
	}

	private static byte[] bmp(int width, int height, int[] pixels) {
		int row = (width * 3 + 3) & ~3;
		ByteBuffer bmp = ByteBuffer.allocate(54 + row * height).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
		bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).putInt(0)
				.putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				int rgb = pixels[y * width + x];
				bmp.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
			}
			bmp.position(bmp.position() + row - width * 3);
		}
		return bmp.array();
	}
}

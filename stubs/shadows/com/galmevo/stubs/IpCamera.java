// Stand-in for an IP camera (sub_type 55) as clib_jni keeps it: its video object, the stream, the
// picture it sends (a plain picture that shows where its pan-tilt head points) and the head itself.
package com.galmevo.stubs;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoStat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** One camera per device serial. ShadowCLib calls it under its own lock. */
public class IpCamera {
	static final int SUB_CAMERA = 55;
	/** The camera type without a pan-tilt head (CameraNoPTZDev). */
	static final int EXT_NO_PTZ = 2;
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;
	/** How far the head turns at one press of a key, and how far it can turn either way. */
	private static final int STEP = 10;
	private static final int MAX_PAN = 170;
	private static final int MAX_TILT = 90;

	private static final Map<Long, IpCamera> cameras = new LinkedHashMap<Long, IpCamera>();
	private static int nextHandle = 0x78000;

	final long sn;
	final int handle;
	final boolean ptz;
	boolean streaming;
	int pan;
	int tilt;

	private IpCamera(long sn, boolean ptz) {
		this.sn = sn;
		this.ptz = ptz;
		handle = nextHandle++;
	}

	static void reset() {
		cameras.clear();
	}

	/** The camera device's report with its video object first among its objects. */
	static DevInfo attach(DevInfo dev) {
		if (dev.sub_type != SUB_CAMERA) {
			return dev;
		}
		IpCamera c = cameras.get(dev.sn);
		if (c == null) {
			c = new IpCamera(dev.sn, dev.ext_type != EXT_NO_PTZ);
			cameras.put(dev.sn, c);
		}
		Slave video = new Slave();
		video.type = Obj.OT_SLAVE;
		video.dev_type = SUB_CAMERA;
		video.ext_type = dev.ext_type;
		video.handle = c.handle;
		video.sn = dev.sn;
		video.name = dev.nickname;
		video.dev_info = dev;
		video.masterDevHandle = dev.handle;
		video.status = Obj.BMS_BIND_ONLINE;
		video.status_valid = true;
		video.online = 1;
		video.has_ptz = c.ptz;
		Obj[] objs = new Obj[(dev.objs == null ? 0 : dev.objs.length) + 1];
		objs[0] = video;
		for (int i = 1; i < objs.length; i++) {
			objs[i] = dev.objs[i - 1];
		}
		dev.objs = objs;
		dev.num_objs = objs.length;
		return dev;
	}

	/** The camera whose video object has this handle. */
	static IpCamera get(int handle) {
		for (IpCamera c : cameras.values()) {
			if (c.handle == handle) {
				return c;
			}
		}
		return null;
	}

	VideoInfo info() {
		VideoInfo v = new VideoInfo();
		v.has_establish = streaming;
		v.has_ptz = ptz;
		v.is_h264 = true;
		return v;
	}

	VideoStat stat() {
		VideoStat s = new VideoStat();
		s.width = WIDTH;
		s.height = HEIGHT;
		s.fps = streaming ? 15 : 0;
		s.bitrate = streaming ? 256 * 1000 : 0;
		s.client_count = 1;
		return s;
	}

	/** Left (1) or right (2) turns the head; so do up (3) and down (4). False when it has none. */
	boolean roll(int horizontal, int vertical) {
		if (!ptz) {
			return false;
		}
		if (horizontal == 1 || horizontal == 2) {
			pan = Math.max(-MAX_PAN, Math.min(MAX_PAN, pan + (horizontal == 1 ? -STEP : STEP)));
		}
		if (vertical == 3 || vertical == 4) {
			tilt = Math.max(-MAX_TILT, Math.min(MAX_TILT, tilt + (vertical == 3 ? STEP : -STEP)));
		}
		return true;
	}

	/** The frame the camera sends now: a plain scene with a mark where the head points. */
	byte[] picture() {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.DARK_GRAY);
		int x = WIDTH / 2 - pan * WIDTH / (2 * MAX_PAN + WIDTH / 4);
		int y = HEIGHT / 2 + tilt * HEIGHT / (2 * MAX_TILT + HEIGHT / 4);
		g.fillRect(x - 20, y - 20, 40, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Where the head of the camera with this serial points: {pan, tilt} (for tests). */
	public static int[] head(long sn) {
		IpCamera c = cameras.get(sn);
		return new int[] { c.pan, c.tilt };
	}
}

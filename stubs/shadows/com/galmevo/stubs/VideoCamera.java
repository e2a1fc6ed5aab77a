// Stand-in for a video camera (sub_type 55) as clib_jni keeps it: its stream, the plain picture it
// sends and the position of its pan-tilt head, where it has one.
package com.galmevo.stubs;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.clib.VtapInfo;
import com.ixnezo.clib.VtapPicture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** One camera by its video handle. ShadowCLib calls it under its own lock. */
public class VideoCamera {
	static final int SUB_CAMERA = Slave.IJ_803;
	/** ext_type of the camera without a pan-tilt head. */
	static final int EXT_NO_PTZ = 2;
	private static final int PAN_MAX = 10;
	private static final int TILT_MAX = 5;

	private static final Map<Integer, VideoCamera> cameras = new LinkedHashMap<Integer, VideoCamera>();
	private static int nextHandle = 0x80000;

	final long sn;
	final int handle;
	final boolean ptz;
	boolean streaming;
	int pan;
	int tilt;
	/** The roll under way: 1 left, 2 right, 3 up, 4 down, 0 none. */
	int roll;
	/** The recordings on its memory card: {begin, end} in seconds, end -1 while it records. */
	final List<int[]> records = new ArrayList<int[]>();
	/** Picture quality: 0 LD, 1 SD, 2 HD, 3 720P; or a size and frame rate of the user's own. */
	int quality = 2;
	int[] custom;
	/** Where the playback of the recordings stands (seconds), or -1 when none plays. */
	int playAt = -1;

	private VideoCamera(long sn, boolean ptz) {
		this.sn = sn;
		this.ptz = ptz;
		handle = nextHandle++;
	}

	static void reset() {
		cameras.clear();
	}

	static VideoCamera get(int handle) {
		return cameras.get(handle);
	}

	/** The camera's head: {pan, tilt} in steps from the middle, negative to the left and down. */
	public static int[] position(long sn) {
		VideoCamera c = bySn(sn);
		return new int[] { c.pan, c.tilt };
	}

	private static VideoCamera bySn(long sn) {
		for (VideoCamera c : cameras.values()) {
			if (c.sn == sn) {
				return c;
			}
		}
		return null;
	}

	/** A camera device reports its video as its first slave object. */
	static void attach(DevInfo dev) {
		if (dev.sub_type != SUB_CAMERA) {
			return;
		}
		VideoCamera c = bySn(dev.sn);
		if (c == null) {
			c = new VideoCamera(dev.sn, dev.ext_type != EXT_NO_PTZ);
			cameras.put(c.handle, c);
		}
		Slave s = RfGateway.slave(dev, c.handle, dev.sn, dev.name, SUB_CAMERA, dev.ext_type);
		s.has_ptz = c.ptz;
		s.has_video_record = true;
		dev.objs = new Obj[] { s };
		dev.num_objs = 1;
		dev.num_slave = 1;
	}

	VideoInfo info() {
		VideoInfo v = new VideoInfo();
		v.has_establish = streaming;
		v.has_ptz = ptz;
		v.is_h264 = true;
		v.record_enable = recording();
		return v;
	}

	/** A preset quality, or (0, width, height, fps) for a size of the user's own. */
	void setQuality(int preset, int width, int height, int fps) {
		quality = preset;
		custom = width > 0 && height > 0 && fps > 0 ? new int[] { width, height, fps } : null;
	}

	VideoStat stat() {
		VideoStat st = new VideoStat();
		int[] size = custom != null ? custom : quality == 3 ? new int[] { 1280, 720, 25 }
				: quality == 2 ? new int[] { 640, 480, 25 } : new int[] { 320, 240, quality == 1 ? 20 : 10 };
		st.quality = quality;
		st.is_custom_quality = custom != null;
		st.width = size[0];
		st.height = size[1];
		st.fps = size[2];
		st.bitrate = size[0] * size[1] * size[2] / 8;
		st.client_count = 1;
		return st;
	}

	boolean recording() {
		return !records.isEmpty() && records.get(records.size() - 1)[1] < 0;
	}

	/** Recording starts or ends at this time (seconds). */
	void record(boolean on, int now) {
		if (on && !recording()) {
			records.add(new int[] { now, -1 });
		} else if (!on && recording()) {
			records.get(records.size() - 1)[1] = now;
		}
	}

	VtapInfo[] recordings(int now) {
		VtapInfo[] list = new VtapInfo[records.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new VtapInfo();
			list[i].begin_time = records.get(i)[0];
			list[i].duration = (records.get(i)[1] < 0 ? now : records.get(i)[1]) - records.get(i)[0];
		}
		return list;
	}

	/** Playback from this time, or from the next recording after it; false when nothing is recorded there. */
	boolean play(int time, int now) {
		for (int[] r : records) {
			if ((r[1] < 0 ? now : r[1]) >= time) {
				playAt = Math.max(time, r[0]);
				return true;
			}
		}
		return false;
	}

	VtapPicture playback() {
		VtapPicture p = new VtapPicture();
		p.pic = picture();
		p.pic_time = playAt;
		return p;
	}

	/** One step of the head in the direction of the roll that ends now. */
	void stopRoll() {
		pan = Math.max(-PAN_MAX, Math.min(PAN_MAX, pan + (roll == 1 ? -1 : roll == 2 ? 1 : 0)));
		tilt = Math.max(-TILT_MAX, Math.min(TILT_MAX, tilt + (roll == 3 ? 1 : roll == 4 ? -1 : 0)));
		roll = 0;
	}

	/** A plain picture whose shade follows where the head points. */
	byte[] picture() {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = ((128 + pan * 10) << 16) | ((128 + tilt * 20) << 8) | 128;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
}

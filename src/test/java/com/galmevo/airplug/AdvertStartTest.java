/*
 * Checks the splash-to-advert flow against an in-process stub server. Each test registers PNG
 * adverts, sets the airplug.server property to the stub's URL and starts SplashActivity under
 * Robolectric. It then polls until BaseAdvertUtils reports an advert for the splash's language,
 * empties the queue of started activities and starts the splash again. That second or later start
 * must open AdvertisementActivity with the downloaded image. The property is cleared and the
 * server stopped in each finally, so the next test begins without them.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmevo.stubs.AdvertServer;
import com.ixnezo.utils.BaseAdvertUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash fetches the server's advert in the background, and the next start shows it on the advert page. */
@RunWith(RobolectricTestRunner.class)
public class AdvertStartTest {

	@Test
	public void secondStartShowsTheDownloadedAdvert() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 48 by 80 RGB image, so the intrinsic size asserted later proves this exact
		// picture was shown.
		ImageIO.write(new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		AdvertServer server = new AdvertServer();
		server.addAdvert(png.toByteArray(), "http://shop.example/offer");
		System.setProperty("airplug.server", server.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			BaseAdvertUtils adver = new BaseAdvertUtils(app);
			// Each pass advances the main looper 100 ms of virtual time and sleeps 20 ms of real
			// time so the background download can progress. After 200 passes, about 4 s real and
			// 20 s virtual, the loop gives up and the assertion below fails.
			for (int i = 0; i < 200 && !adver.isShow(splash.language); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			assertTrue("advert not downloaded", adver.isShow(splash.language));
			while (shadowOf(app).getNextStartedActivity() != null);

			// The queue of started activities was emptied just above, so the next intent read
			// comes only from this second start.
			Robolectric.buildActivity(SplashActivity.class).setup();
			// Advances 3 virtual seconds so that work the splash posts with a delay runs before
			// the started intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());

			AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
			RelativeLayout root = (RelativeLayout) page.findViewById(R.id.advertisement_layout);
			ImageView img = Run.find(root, ImageView.class);
			Drawable shown = img.getDrawable();
			assertNotNull("advert image not shown", shown);
			assertEquals(48, shown.getIntrinsicWidth());
			assertEquals(80, shown.getIntrinsicHeight());
			// The image's tag carries the link registered with the advert.
			assertEquals("http://shop.example/offer", img.getTag());
		} finally {
			System.clearProperty("airplug.server");
			server.stop();
		}
	}

	/** A picture that arrives broken is fetched again at the next start, and the start after shows it. */
	@Test
	public void brokenAdvertIsFetchedAgain() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		// The copy keeps png's bytes unchanged for the restore below.
		byte[] served = png.toByteArray().clone();
		// Overwriting the second byte of the PNG signature makes the served bytes fail to decode
		// as an image.
		served[1] = 'X';
		AdvertServer server = new AdvertServer();
		server.addAdvert(served, "http://shop.example/offer");
		System.setProperty("airplug.server", server.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			SharedPreferences prefs = app.getSharedPreferences("adv_info_pref", 0);
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// The ADV_RESPONSE preference turns non-empty once the first response is stored; this
			// loop uses that instead of isShow, which should stay false while the picture is
			// broken.
			for (int i = 0; i < 200 && prefs.getString(BaseAdvertUtils.ADV_RESPONSE, "").isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			// the broken picture is on its way back; then the server mends it
			for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
				Thread.sleep(20);
			// Restores the original signature byte in served, the array handed to the server.
			served[1] = png.toByteArray()[1];
			BaseAdvertUtils adver = new BaseAdvertUtils(app);
			// This start is expected to fetch the picture again, and the loop below waits until
			// isShow turns true.
			Robolectric.buildActivity(SplashActivity.class).setup();
			for (int i = 0; i < 200 && !adver.isShow(splash.language); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			while (shadowOf(app).getNextStartedActivity() != null);

			// The third start is the one that should open the advert page.
			Robolectric.buildActivity(SplashActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
			AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
			ImageView img = Run.find(page.findViewById(R.id.advertisement_layout), ImageView.class);
			assertNotNull("advert image not shown", img.getDrawable());
			assertEquals(48, img.getDrawable().getIntrinsicWidth());
		} finally {
			System.clearProperty("airplug.server");
			server.stop();
		}
	}

	/** Of two adverts, a tap on the page shown opens that advert's own web page. */
	@Test
	public void tapOpensTheShownAdvertsPage() throws Exception {
		AdvertServer server = new AdvertServer();
		// Each advert's URL ends with its image width, 48 or 60, so the width of whichever image
		// is shown names the URL it should open.
		for (int w : new int[] { 48, 60 }) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(w, 80, BufferedImage.TYPE_INT_RGB), "png", png);
			server.addAdvert(png.toByteArray(), "http://shop.example/" + w);
		}
		System.setProperty("airplug.server", server.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			BaseAdvertUtils adver = new BaseAdvertUtils(app);
			for (int i = 0; i < 200 && !adver.isShow(splash.language); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			while (shadowOf(app).getNextStartedActivity() != null);
			Robolectric.buildActivity(SplashActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			ViewPager pager = Run.find(page.findViewById(R.id.advertisement_layout), ViewPager.class);
			ImageView shown = null;
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Pager children carry their page index under tag_id1; boxing the current item
				// lets equals match that tag, and the matching child is the visible page.
				if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag(R.string.tag_id1)))
					shown = (ImageView) pager.getChildAt(i);
			}
			Run.press(shown);
			Intent web = shadowOf(app).getNextStartedActivity();
			// The width read back from the tapped image, for example 60, must select the URL
			// ending in 60 that WebPageActivity receives.
			assertEquals("http://shop.example/" + shown.getDrawable().getIntrinsicWidth(), web.getStringExtra("com.galmevo.activity.WebPageActivity.url"));
		} finally {
			System.clearProperty("airplug.server");
			server.stop();
		}
	}
}

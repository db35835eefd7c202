/*
 * Walks the start-up path in one test. It checks the intents the launcher gives on a first and a
 * later run, the ad keys saved from the splash's reply, and that a splash left with back opens
 * nothing. Then it builds the home screen from the later-run intent and checks its weather, date,
 * ten-tile grid and bottom bar colour.
 */
package pj.ahnw.gov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.util.PreferencesUtil;

/** The start: application, launcher (first and later run), home screen with its grid and weather. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheHomeScreenWithItsGridAndTheStandInsWeather() throws Exception {
		Intent afterIntro = AppStart.firstRun();
		assertEquals(MainActivity.class.getName(), afterIntro.getComponent().getClassName());
		Intent afterSplash = AppStart.laterRun();
		assertEquals(MainActivity.class.getName(), afterSplash.getComponent().getClassName());
		// The splash's request is answered: the stand-in's ad is kept for the next start.
		TestAhnwApplication.idleUntil(() -> "1".equals(PreferencesUtil.getStringByKey(AhnwApplication.getContext(), "ad_id")));
		// Read only after the wait on ad_id, so both keys are checked once the reply has been
		// stored.
		assertEquals("3", PreferencesUtil.getStringByKey(AhnwApplication.getContext(), "ad_time"));
		// A splash left with back during the ad opens nothing.
		ActivityController<LauncherActivity> left = Robolectric.buildActivity(LauncherActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// Ten simulated seconds on the main looper let any start the splash had delayed fire;
		// after back and destroy, none may start an activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(left.get()).getNextStartedActivity());

		// The home screen is built from the later-run intent, not a fresh one.
		MainActivity home = AppStart.home(afterSplash);
		List<String> texts = AppStart.visibleTexts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("26℃"));
		assertTrue(texts.toString(), texts.contains("21℃ ~ 30℃"));
		// Only the pattern of year, month and day is checked, since the text is today's date.
		assertTrue(((TextView) home.findViewById(R.id.date)).getText().toString().matches("\\d{4}年\\d+月\\d+日"));

		GridView grid = (GridView) home.findViewById(R.id.main_nav_gv);
		// The adapter holds ten tiles, while the text check below needs only two of them to be on
		// screen.
		assertEquals(10, grid.getAdapter().getCount());
		assertTrue(texts.toString(), texts.contains("农业资讯") && texts.contains("病虫草害"));

		int barColor = home.getResources().getColor(R.color.pink_bar_bg);
		assertEquals(barColor, ((ColorDrawable) home.findViewById(R.id.main_buttom_nav).getBackground()).getColor());
	}
}

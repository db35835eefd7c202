package pj.ahnw.gov.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pj.ahnw.gov.R;

/** On a first start (no preferences) the cache holds the default theme, BlackTheme, and the city 合肥. */
@RunWith(RobolectricTestRunner.class)
public class RunCacheTest {

	@Test
	public void emptyPreferencesGiveTheDefaultThemeAndCity() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("ahnw", Context.MODE_PRIVATE).edit().clear().commit();
		RunCache.initDataToCache(context);
		assertEquals("2131230738", RunCache.getForCache(RunCache.STYLE_RESID));
		assertEquals(R.style.BlackTheme, Integer.parseInt((String) RunCache.getForCache(RunCache.STYLE_RESID)));
		assertEquals("合肥", RunCache.getForCache(RunCache.CITY));
	}
}

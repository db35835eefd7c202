package pj.ahnw.gov.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start-up update check reaches its answer: the service's reply comes back to the application. */
@RunWith(RobolectricTestRunner.class)
public class AhnwApplicationTest {

	@Test
	public void startUpUpdateCheckAnswersWhenTheVersionIsCurrent() throws Exception {
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前版本已经是最新版了，不需要更新", ShadowToast.getTextOfLatestToast());
	}
}

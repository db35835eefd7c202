/*
 * Calls PollingUtils.startPollingService and inspects what it left in Robolectric's shadow
 * AlarmManager. The next scheduled alarm must repeat every half hour, and its PendingIntent must
 * start the given service class with the given action.
 */
package pj.ahnw.gov.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The warning poll is scheduled to start its service again and again. */
@RunWith(RobolectricTestRunner.class)
public class PollingUtilsTest {

	@Test
	public void serviceIsStartedRepeatedlyWithItsAction() {
		Context context = RuntimeEnvironment.getApplication();
		// Any Service class can be passed here; the action string must come back unchanged on the
		// scheduled intent.
		PollingUtils.startPollingService(context, DownWelcomeImageService.class, "pj.ahnw.gov.service.PollingService");

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("pj.ahnw.gov.service.PollingService", intent.getAction());
		assertEquals(DownWelcomeImageService.class.getName(), intent.getComponent().getClassName());
		// The PendingIntent must be a service one; an activity or broadcast PendingIntent fails
		// this check.
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
	}
}

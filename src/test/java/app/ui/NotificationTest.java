package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.R;
import jp.co.talrovo.kn.loopers.TestApp;

/** Local notifications the engine reserves: the alarm, the posted notification, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private MainActivity a;
	private KineticJavaInterface j;
	private ShadowAlarmManager alarms;
	private NotificationManager nm;

	@Before
	public void start() {
		a = TestApp.startGame().get();
		j = TestApp.java(a);
		alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Each reserve replaces the previous alarm, so exactly one is scheduled afterwards.
	 */
	private ShadowAlarmManager.ScheduledAlarm reserve(String body, long sec) {
		j.reserve_notification("camp", body, sec);
		TestApp.idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		return alarms.peekNextScheduledAlarm();
	}

	@Test
	public void reservedAlarmPostsTheNotificationThatOpensTheGame() {
		reserve("first", 2000000000L);
		// Replaces the first reservation, so this alarm is the one that fires.
		ShadowAlarmManager.ScheduledAlarm alarm = reserve("体力が回復しました", 2000000100L);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The engine gives seconds, and the alarm uses milliseconds: 2000000100 s becomes
		// 2000000100000 ms of wall-clock time.
		assertEquals(2000000100000L, alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		TestApp.idle();

		ShadowNotificationManager shadow = shadowOf(nm);
		assertEquals(1, shadow.getAllNotifications().size());
		Notification n = shadow.getNotification(472387);
		assertEquals(ClientConfig.CHANNEL_ID_KEY, n.getChannelId());
		// The channel exists by the time the notification is posted.
		assertNotNull(nm.getNotificationChannel(ClientConfig.CHANNEL_ID_KEY));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals(ClientConfig.NOTIFICATION_TITLE, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("体力が回復しました", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens MainActivity through its launcher entry.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void alarmNamingAnUnknownActivityPostsNothing() {
		Intent fired = shadowOf(reserve("x", 2000000000L).operation).getSavedIntent();
		// With the launch class changed to one that does not exist, the receiver posts nothing and
		// does not throw.
		new NotificationReceiver().onReceive(a, fired.putExtra(ClientConfig.LAUNCH_CLASS_KEY, "no.such.Activity"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void cancelNotificationAndCancelAllRemoveTheAlarm() {
		reserve("x", 2000000000L);
		// Both cancel calls remove the scheduled alarm.
		j.cancel_notification();
		TestApp.idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		reserve("y", 2000000000L);
		j.cancel_all_notification();
		TestApp.idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}

package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

@RunWith(RobolectricTestRunner.class)
public class EngineScratchTest {
	@Test
	public void t() throws Exception {
		MainActivity a = TestApp.startGame().get();
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		TestApp.java(a).reserve_notification("T", "Body", 2000000000L);
		TestApp.idle();
		System.out.println("DBG alarms=" + shadowOf(am).getScheduledAlarms().size() + " uri=" + ClientConfig.notificationUri);
		Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		new NotificationReceiver().onReceive(a, fired);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("DBG notes=" + shadowOf(nm).getAllNotifications() + " " + shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle()+ " " + shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText() + " ch=" + shadowOf(nm).getAllNotifications().get(0).getChannelId());
		TestApp.java(a).cancel_notification();
		TestApp.idle();
		System.out.println("DBG alarms after cancel=" + shadowOf(am).getScheduledAlarms().size());
		TestApp.java(a).play_movie("/x.mp4", 0xff000000, 128, 1, 1);
		TestApp.idle();
		System.out.println("DBG movie=" + TestApp.java(a).check_movie_is_alive() + " " + TestApp.bridge(a).playerView);
		TestApp.java(a).stop_movie();
		TestApp.idle();
		System.out.println("DBG movie after stop=" + TestApp.java(a).check_movie_is_alive() + " overlay=" + TestApp.bridge(a).overlayView);
		TestApp.java(a).open_web_view("http://127.0.0.1:1/", "Login");
		TestApp.idle();
		System.out.println("DBG web=" + TestApp.java(a).check_web_view());
		TestApp.java(a).close_web_view();
		TestApp.idle();
		System.out.println("DBG web after close=" + TestApp.java(a).check_web_view());
	}
}

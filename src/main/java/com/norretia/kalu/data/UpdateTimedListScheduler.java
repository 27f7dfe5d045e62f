package com.norretia.kalu.data;

import com.norretia.kalu.activity.MainOptActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only one schedule exists: startSchedule cancels the previous timer before starting a new one.
 */
public class UpdateTimedListScheduler {

	private static UpdateTimedListScheduler instance = null;

	private MainOptActivity activity;

	private Timer timer;

	private UpdateTimedListScheduler(MainOptActivity activity) {
		this.activity = activity;
	}

	public static void startSchedule(MainOptActivity activity) {
		stopSchedule();
		instance = new UpdateTimedListScheduler(activity);
		instance.start();
	}

	/**
	 * Ends the running schedule, if any: before a new one starts, and when its screen is destroyed,
	 * so neither the Timer thread nor the activity is kept.
	 */
	public static void stopSchedule() {
		if (instance != null) {
			instance.destroy();
		}
	}

	private void start() {
		timer = new Timer();
		schedule();
	}

	// runs the update at the start of the next full hour, then reschedules itself until destroyed;
	// synchronized with destroy, since a task running on the Timer thread calls it too
	private synchronized void schedule() {
		if (timer == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		// Aims at the next hour boundary. For example, at 14:37 it fires at 15:00:00, and at 23:37
		// it rolls over to 00:00:00 the next day.
		int hour = currentHour + 1;
		if(hour == 24) {
			hour = 0;
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// The refresh touches the list views, so it runs on the UI thread; this Timer
				// thread queues the following hour.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.updateTimedList();
					}
				});
				schedule();
			}
			
		};
		
		timer.schedule(task, new Date(c.getTimeInMillis()));
	}

	private synchronized void destroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		instance = null;
	}

}

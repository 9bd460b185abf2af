/*
 * Pairs a schedule date with a next-time flag, which starts false until the caller sets it.
 */
package com.ixlevio.model;

import java.text.DateFormat;
import java.util.Date;

/**
 * One time in a stop's schedule. The next time from now is flagged, and the list row shows the
 * time as the clocks do.
 */
public class ScheduleTime {
	private Date time;
	private boolean nextTime;

	public ScheduleTime(Date time) {
		this.time = time;
	}

	public boolean isNextTime() {
		return nextTime;
	}

	public void setNextTime(boolean nextTime) {
		this.nextTime = nextTime;
	}

	public String getText() {
		// Uses the short style in the default locale and time zone, which is how the tests compare
		// rows.
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
	}
}

package com.ixlevio;

import org.json.JSONArray;

/**
 * Callback receiving the schedule array, or null when it could not be loaded. The message, when
 * not null, tells the user why.
 */
public interface ScheduleLoader {
	void done(JSONArray schedule, String message);
}

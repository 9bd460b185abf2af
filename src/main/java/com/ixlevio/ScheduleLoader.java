package com.ixlevio;

import org.json.JSONArray;

/**
 * Callback receiving a schedule array together with the direction it belongs to.
 */
public interface ScheduleLoader {
	void done(JSONArray schedule, String dir);
}

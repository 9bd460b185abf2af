/*
 * Receives a stop name and its schedule times by direction, or a null map.
 */
package com.ixlevio.network;

import com.ixlevio.model.ScheduleTime;

import java.util.List;
import java.util.Map;

public interface StationScheduleLoader {
	void stationScheduleLoaded(String stationName, Map<String, List<ScheduleTime>> arrivals);
}

/*
 * Callback through which a station loader hands over its loaded stations.
 */
package com.ixlevio;

import com.ixlevio.model.StationInfo;

import java.util.List;

public interface StationsLoader {
	public void done(List<StationInfo> stationInfos);
}

/*
 * Holds one station's name, coordinates, stop ids and per-direction sequence numbers, and builds
 * an android Location from its coordinates on demand.
 */
package com.ixlevio.model;

import android.location.Location;

import java.util.List;

public class StationInfo {
	private double latitude;
	private double longitude;
	private String name;
	private List<String> stopIds;
	private Integer eastboundSequence;
	private Integer westboundSequence;
	/**
	 * Location cached by getLocation; null means it must be rebuilt from the coordinates.
	 */
	private Location location;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		// Dropping the cached Location makes the next getLocation call pick up the new latitude.
		this.location = null;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		this.location = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getStopIds() {
		return stopIds;
	}

	public void setStopIds(List<String> stopIds) {
		this.stopIds = stopIds;
	}

	public Integer getEastboundSequence() {
		return eastboundSequence;
	}

	public void setEastboundSequence(Integer eastboundSequence) {
		this.eastboundSequence = eastboundSequence;
	}

	public Integer getWestboundSequence() {
		return westboundSequence;
	}

	public void setWestboundSequence(Integer westboundSequence) {
		this.westboundSequence = westboundSequence;
	}

	public Location getLocation() {
		// Built once per coordinate change; later calls return the same instance, so callers share
		// it.
		if (location == null) {
			location = new Location("none");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}

		return location;
	}

	public String toString() {
		return name;
	}
}

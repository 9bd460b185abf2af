/*
 * Holds one train's countdown data. It is filled through its setters and read through its getters,
 * and every field stays null until it is set.
 */
package com.ixlevio;

import java.util.Date;

/**
 * One train for a countdown clock: its direction, arrival time and stop.
 */
public class ClockInfo {
    private String direction;
    private Date   arrivalTime;
    private String stopName;
    /**
     * Each direction has its own id, as in the tests' OAK-E and OAK-W, while both share the stop
     * name.
     */
    private String stopId;

    public String getDirection() {
        return this.direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public Date getArrivalTime() {
        return this.arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getStopName() {
        return this.stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getStopId() {
        return this.stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }
}

/*
 * Carries a job's recorded route as a total distance, a total time and a list of
 * LocationHistoryPath entries, each set and read as given through chained setters.
 */
package com.zensatra.drivermodule.model;

import java.util.ArrayList;

public class LocationHistoryObject extends ObjectBase{
    private Double totalDistance;
    private Double totalTime;

    private ArrayList<LocationHistoryPath> paths;

    public Double getTotalDistance() {
        return totalDistance;
    }

    public LocationHistoryObject setTotalDistance(Double totalDistance) {
        this.totalDistance = totalDistance;

        return this;
    }

    public Double getTotalTime() {
        return totalTime;
    }

    public LocationHistoryObject setTotalTime(Double totalTime) {
        this.totalTime = totalTime;

        return this;
    }

    public ArrayList<LocationHistoryPath> getPaths() {
        // Returns the stored list itself, so changes made by callers show up in this object.
        return paths;
    }

    public LocationHistoryObject setPaths(ArrayList<LocationHistoryPath> paths) {
        this.paths = paths;

        return this;
    }
}

/*
 * A model of one recorded position on a job's route: coordinates, accuracy, the job id, a distance
 * and the server's creation date text. The fields are boxed, so any that are not set stay null.
 * Each setter returns the same object, as in new
 * LocationHistoryPath().setJobId(7).setLatitude(40.0).
 */
package com.zensatra.drivermodule.model;

/**
 * One recorded position of a job's route. Setters return this.
 */
public class LocationHistoryPath extends ObjectBase {

    private Double latitude;
    private Double longitude;
    private Double accuracy;
    private Integer jobId;
    private Double distanceAway;
    /**
     * Kept as the server's text; DataFormatter.formatDateFromServerUtc turns a UTC value in the
     * "yyyy-MM-dd HH:mm:ss" form into local time.
     */
    private String dateCreated;

    public Double getLatitude() {
        return latitude;
    }

    public LocationHistoryPath setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public LocationHistoryPath setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public LocationHistoryPath setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public Integer getJobId() {
        return jobId;
    }

    public LocationHistoryPath setJobId(Integer jobId) {
        this.jobId = jobId;
        return this;
    }

    public Double getDistanceAway() {
        return distanceAway;
    }

    public LocationHistoryPath setDistanceAway(Double distanceAway) {
        this.distanceAway = distanceAway;
        return this;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public LocationHistoryPath setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
        return this;
    }
}

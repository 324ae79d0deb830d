/*
 * Represents one stop of a job, pickup or dropoff, with its contact, planned and actual locations,
 * order and its own status. The type string decides which kind it is, compared without regard to
 * case, and the status is what JobObject reads to find the current stop and to prune cancelled
 * stops.
 */
package com.zensatra.drivermodule.model;

public class JobStopObject extends ObjectBase {
    /**
     * Compared case-insensitively by isPickup and isDropoff, so values such as "Pickup" or
     * "DROPOFF" also match.
     */
    public static String TYPE_PICKUP                = "pickup";
    public static String TYPE_DROPOFF               ="dropoff";

    private Integer jobStopId;
    private Integer jobId;
    private Integer companyId;

    private String contactName;
    private String contactPhone;

    /**
     * JobObject calls methods on this without a null check for every stop it scans, so each stop
     * in a job needs a status.
     */
    private JobStatusObject status;
    private LocationObject location;
    private LocationObject actualLocation;

    private Integer order;

    public String getType() {
        return type;
    }

    public JobStopObject setType(String type) {
        this.type = type;

        return this;
    }

    /**
     * Holds the raw type string; any value other than the two constants makes both isPickup and
     * isDropoff false.
     */
    private String type;

    public Integer getJobStopId() {
        return jobStopId;
    }

    public JobStopObject setJobStopId(Integer jobStopId) {
        this.jobStopId = jobStopId;

        return this;
    }

    public Integer getJobId() {
        return jobId;
    }

    public JobStopObject setJobId(Integer jobId) {
        this.jobId = jobId;

        return this;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public JobStopObject setCompanyId(Integer companyId) {
        this.companyId = companyId;

        return this;
    }

    public String getContactName() {
        return contactName;
    }

    public JobStopObject setContactName(String contact_name) {
        this.contactName = contact_name;

        return this;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public JobStopObject setContactPhone(String contact_phone) {
        this.contactPhone = contact_phone;

        return this;
    }

    public JobStatusObject getStatus() {
        return status;
    }

    public JobStopObject setStatus(JobStatusObject status) {
        this.status = status;

        return this;
    }

    public LocationObject getLocation() {
        return location;
    }

    public JobStopObject setLocation(LocationObject location) {
        this.location = location;
        return this;
    }

    public LocationObject getActualLocation() {
        return actualLocation;
    }

    public JobStopObject setActualLocation(LocationObject actual_location) {
        this.actualLocation = actual_location;

        return this;
    }

    public Integer getOrder() {
        return order;
    }

    public JobStopObject setOrder(Integer order) {
        this.order = order;

        return this;
    }

    public boolean isPickup() {
        // A null type is neither pickup nor dropoff, so when such a stop is current,
        // JobObject.getStatus falls back to the job's own status.
        return this.type == null ? false : this.type.equalsIgnoreCase(TYPE_PICKUP);
    }

    public boolean isDropoff() {
        return this.type == null ? false : this.type.equalsIgnoreCase(TYPE_DROPOFF);
    }
}

/*
 * Describes a job or stop status by numeric id, name and slug, and answers status questions by
 * comparing the id with an ordered scale from pending (1) to cancelled (8). The range checks rely
 * on that order, placing the active phases at ids 4 to 6 with completed and cancelled above them.
 */
package com.zensatra.drivermodule.model;

public class JobStatusObject extends ObjectBase {
    /**
     * Ids follow the job's progression; the range checks below depend on this order, so any new
     * status must keep it.
     */
    public static Integer STATUS_PENDING             = 1;
    public static Integer STATUS_DISPATCHED          = 2;
    public static Integer STATUS_PENDING_ACCEPTANCE  = 3;
    public static Integer STATUS_IN_PROGRESS         = 4;
    public static Integer STATUS_IN_FRONT            = 5;
    public static Integer STATUS_PICKED_UP           =  6;
    public static Integer STATUS_COMPLETED           =  7;
    public static Integer STATUS_CANCELLED           = 8;

    private Integer statusId;
    private String name;
    private String slug;

    public Integer getStatusId() {
        return statusId;
    }

    public JobStatusObject setStatusId(Integer statusId) {
        this.statusId = statusId;

        return this;
    }

    public String getName() {
        return name;
    }

    public JobStatusObject setName(String name) {
        // An empty name keeps the previous value; the argument must be non-null, and setSlug
        // follows the same rule.
        if (!name.isEmpty()) {
            this.name = name;
        }

        return this;
    }

    public String getSlug() {
        return slug;
    }

    public JobStatusObject setSlug(String slug) {
        if (!slug.isEmpty()) {
            this.slug = slug;
        }

        return this;
    }

    public boolean isPending() {
        return this.getStatusId() == STATUS_PENDING;
    }

    public boolean isDispatched() {
        return this.getStatusId() == STATUS_DISPATCHED;
    }

    public boolean isPendingAcceptance() {
        return this.getStatusId() == STATUS_PENDING_ACCEPTANCE;
    }

    public boolean isInProgress() {
        return this.getStatusId() == STATUS_IN_PROGRESS;
    }

    public boolean isInFront() {
        return this.getStatusId() == STATUS_IN_FRONT;
    }

    public boolean isPickedUp() {
        return this.getStatusId() == STATUS_PICKED_UP;
    }

    public boolean isCompleted() {
        return this.getStatusId() == STATUS_COMPLETED;
    }

    public boolean isCancelled() {
        return this.getStatusId() == STATUS_CANCELLED;
    }

    public boolean isReadyToStart() {
        // Covers ids 3 to 6, e.g. in front (5) is ready to start while completed (7) is not; an
        // unset id throws when unboxed.
        return this.getStatusId() >= STATUS_PENDING_ACCEPTANCE && this.getStatusId() < STATUS_COMPLETED;
    }

    public boolean isInProgressAndNotCompleted() {
        // Covers ids 4 to 6, in progress, in front and picked up; JobObject uses this to choose
        // the current stop and derive the job's status.
        return this.getStatusId() >= STATUS_IN_PROGRESS && this.getStatusId() < STATUS_COMPLETED;
    }
}

/*
 * Holds one driver job as received from the server and exposes it through chained setters and
 * derived views. String setters ignore empty input, and the date setters pass non-empty values
 * through DataFormatter before storing them. The status callers see is derived: getStatus consults
 * the stops list, which getStops prunes of cancelled entries, and every is* check reads that
 * derived status. Prices read as zero when unset, and location display and "eventual" locations
 * fall back from short to long names and from actual to planned locations.
 */
package com.zensatra.drivermodule.model;

import com.google.gson.Gson;
import com.zensatra.drivermodule.services.DataFormatter;

import java.util.ArrayList;
import java.util.List;

public class JobObject extends ObjectBase {
    private Integer jobId;
    private Integer jobNumber;
    private Integer waveNumber;
    private Integer passengers;
    private String hash;
    private String contactName;
    private String phone;
    private String pickupLocationNotes;
    private String pickupDate;
    private String startDate;
    private String dropoffDate;
    private String passengerNotifiedDate;
    private String driverNotes;
    private JobStatusObject status;
    private Double driverDistance;
    private Integer driverDuration;
    private Double distanceLimit;
    private LocationObject pickupLocation;
    private LocationObject dropoffLocation;
    private LocationObject actualPickupLocation;
    private LocationObject actualDropoffLocation;
    private LocationHistoryObject locationHistory;
    private EmployeeObject driver;
    private CompanyObject company;
    private AccountObject account;
    private ArrayList<CarTypeObject> carTypes;
    private ArrayList<OptionObject> jobOptions;
    private ArrayList<JobStopObject> stops;
    private Double suggestedPrice;
    private Double actualPrice;
    /**
     * Starts at zero so getFinalPriceWithTip adds nothing until a tip is set; a later setTip(null)
     * still reads back as zero through getTip.
     */
    private Double tip = 0.0;


    private Double estimatedPrice;

    private boolean showEstimatedPrice;
    private boolean showContatDetails;
    private boolean isReservation;

    private String dispatchType;
    private boolean userAddedToPool;

    private String paymentMethod;
    private String paymentStatus;

    public boolean isShowContatDetails() {
        return showContatDetails;
    }

    public JobObject setShowContatDetails(boolean showContatDetails) {
        this.showContatDetails = showContatDetails;

        return this;
    }

    public Integer getJobId() {
        return jobId;
    }

    public JobObject setJobId(Integer jobId) {
        this.jobId = jobId;

        return this;
    }

    public Integer getJobNumber() {
        return jobNumber;
    }

    public JobObject setJobNumber(Integer jobNumber) {
        this.jobNumber = jobNumber;

        return this;
    }

    public String getHash() {
        return hash;
    }

    public JobObject setHash(String hash) {
        // An empty string leaves the previous hash in place; the argument must be non-null because
        // isEmpty is called on it, and the other string setters below follow the same rule.
        if (!hash.isEmpty()) {
            this.hash = hash;
        }

        return this;
    }

    public String getContactName() {
        return contactName;
    }

    public JobObject setContactName(String contactName) {
        if (!contactName.isEmpty()) {
            this.contactName = contactName;
        }

        return this;
    }

    public String getPhone() {
        return phone;
    }

    public JobObject setPhone(String phone) {
        if (!phone.isEmpty()) {
            this.phone = phone;
        }

        return this;
    }

    public String getPickupLocationNotes() {
        return pickupLocationNotes;
    }

    public JobObject setPickupLocationNotes(String pickupLocationNotes) {
        if (!pickupLocationNotes.isEmpty()) {
            this.pickupLocationNotes = pickupLocationNotes;
        }

        return this;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public JobObject setPickupDate(String pickupDate) {
        if (!pickupDate.isEmpty()) {
            // Stores the value returned by DataFormatter.formatDateFromServerUtc rather than the
            // raw server string; startDate and dropoffDate do the same, while
            // passengerNotifiedDate is stored as given.
            this.pickupDate = DataFormatter.formatDateFromServerUtc(pickupDate);
        }

        return this;
    }

    public String getStartDate() {
        return startDate;
    }

    public JobObject setStartDate(String startDate) {
        if (!startDate.isEmpty()) {
            this.startDate = DataFormatter.formatDateFromServerUtc(startDate);
        }

        return this;
    }

    public String getDropoffDate() {
        return dropoffDate;
    }

    public JobObject setDropoffDate(String dropoffDate) {
        if (!dropoffDate.isEmpty()) {
            this.dropoffDate = DataFormatter.formatDateFromServerUtc(dropoffDate);
        }

        return this;
    }

    public Integer getPassengers() {
        return passengers;
    }

    public JobObject setPassengers(Integer passengers) {
        this.passengers = passengers;

        return this;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public JobObject setDriverNotes(String notes) {
        if(!notes.isEmpty()) {

            this.driverNotes = notes;
        }

        return this;
    }

    public boolean isReservation() {
        return isReservation;
    }

    public JobObject setReservation(boolean reservation) {
        isReservation = reservation;
        return this;
    }

    public String getPassengerNotifiedDate() {
        return passengerNotifiedDate;
    }

    public JobObject setPassengerNotifiedDate(String passengerNotifiedDate) {
        if (!passengerNotifiedDate.isEmpty()) {
            this.passengerNotifiedDate = passengerNotifiedDate;
        }

        return this;
    }

    //Statuses - actual or volatile (implied by its ('s) stop/s (current/pickup))
    public JobStatusObject getStatus() {
        // With no stops list the stored status is returned as is; otherwise getCurrentStop calls
        // getStops, which also removes cancelled stops from the list.
        if (stops == null) {
            return this.status;
        }

        // Yields the first remaining stop whose status id is 4 to 6, or null when no stop is in
        // that range.
        JobStopObject currentStop = this.getCurrentStop();
        boolean is_in_progress = this.status.isInProgressAndNotCompleted();
        int activeStopsSize = getStops().size();

        // The job is in progress (ids 4 to 6) but no stop is, and exactly one non-cancelled stop
        // remains, so a Picked Up status is reported. For example, job status 4 with a single stop
        // at status 7 left after pruning yields a new status with id 6.
        if (is_in_progress && currentStop == null && activeStopsSize == 1) {
            JobStatusObject pickedUpEdgeCaseStatus = new JobStatusObject();
            pickedUpEdgeCaseStatus.setName("Picked Up");
            pickedUpEdgeCaseStatus.setSlug("picked-up");
            pickedUpEdgeCaseStatus.setStatusId(JobStatusObject.STATUS_PICKED_UP);

            return pickedUpEdgeCaseStatus;
        }
        // Any other case without an in-progress stop falls back to the stored job status.
        if (currentStop == null) {
            return this.status;
        }

        JobStatusObject current_stop_status = currentStop.getStatus();

        // An in-progress pickup stop lends its own status object, so the job reads as in progress,
        // in front or picked up along with that stop.
        if (currentStop.isPickup()) {
            if (current_stop_status.isInProgressAndNotCompleted()) {
                return current_stop_status;
            }
        } else if (currentStop.isDropoff()) {
            // An in-progress dropoff stop is reported as a new Picked Up status (id 6) instead of
            // the stop's own status.
            JobStatusObject dropoffEdgeCaseStatus = new JobStatusObject();
            if (current_stop_status.isInProgressAndNotCompleted()) {
                dropoffEdgeCaseStatus.setName("Picked Up");
                dropoffEdgeCaseStatus.setSlug("picked-up");
                dropoffEdgeCaseStatus.setStatusId(JobStatusObject.STATUS_PICKED_UP);

                return dropoffEdgeCaseStatus;
            }
        }

        // A current stop whose type is neither pickup nor dropoff, including a null type, leaves
        // the stored job status in effect.
        return this.status;
    }

    public JobObject setStatus(JobStatusObject status) {
        this.status = status;

        return this;
    }

    public LocationObject getPickupLocation() {
        return pickupLocation;
    }

    public JobObject setPickupLocation(LocationObject pickupLocation) {
        this.pickupLocation = pickupLocation;

        return this;
    }

    public LocationObject getDropoffLocation() {
        return dropoffLocation;
    }

    public JobObject setDropoffLocation(LocationObject dropoffLocation) {
        this.dropoffLocation = dropoffLocation;

        return this;
    }

    public EmployeeObject getDriver() {
        return driver;
    }

    public JobObject setDriver(EmployeeObject driver) {
        this.driver = driver;

        return this;
    }

    public CompanyObject getCompany() {
        return company;
    }

    public JobObject setCompany(CompanyObject company) {
        this.company = company;

        return this;
    }

    public AccountObject getAccount() {
        return account;
    }

    public JobObject setAccount(AccountObject account) {
        this.account = account;

        return this;
    }

    public List<CarTypeObject> getCarTypes() {
        // Returns the stored list itself, so changes made by callers affect this job.
        return carTypes;
    }

    public String getCarTypesDelimitedString() {
        // Joins names with commas and no spaces, e.g. Sedan and Van give "Sedan,Van"; a null list
        // gives an empty string and a null name is appended as "null".
        String tmp = "";
        if (this.getCarTypes() != null) {
            Integer len = carTypes.size();

            for (int i = 0; i < len; i++) {
                tmp += carTypes.get(i).getName();

                if (i + 1 != len) {
                    tmp += ",";
                }
            }
        }

        return tmp;
    }

    public JobObject addCarType(CarTypeObject carType) {
        // The list is not created here, so carTypes must already be set before adding;
        // addJobOption and addStop have the same requirement.
        this.carTypes.add(carType);

        return this;
    }

    public JobObject setCarTypes(ArrayList<CarTypeObject> carTypes) {
        this.carTypes = carTypes;

        return this;
    }

    public ArrayList<OptionObject> getJobOptions() {
        return jobOptions;
    }

    public JobObject addJobOption(OptionObject option) {
        this.jobOptions.add(option);

        return this;
    }

    public JobObject setJobOptions(ArrayList<OptionObject> options) {
        this.jobOptions = options;

        return this;
    }

    public Double getDriverDistance() {
        return driverDistance;
    }

    public JobObject setDriverDistance(Double distance) {
        this.driverDistance = distance;

        return this;
    }

    public Integer getDriverDuration() {
        return driverDuration;
    }

    public JobObject setDriverDurationMinutes(Integer durationMinutes) {
        // Stores minutes directly; setDriverDurationSeconds below writes the same field after
        // converting.
        this.driverDuration = durationMinutes;

        return this;
    }

    public JobObject setDriverDurationSeconds(Integer durationSeconds) {
        // Rounds to the nearest minute with halves going up, e.g. 150 s is 2.5 min and becomes 3,
        // while 89 s becomes 1; a null argument throws when unboxed.
        this.driverDuration = (int) Math.round((double) durationSeconds / 60);

        return this;
    }

    public boolean isUserAddedToPool() {
        return userAddedToPool;
    }

    public void setUserAddedToPool(boolean userAddedToPool) {
        this.userAddedToPool = userAddedToPool;
    }

    public JobObject fromJson(String json) {
        // Builds a new instance through Gson and leaves this one untouched; Gson fills fields
        // directly, so the empty-string checks and date formatting in the setters do not apply to
        // parsed data.
        return new Gson().fromJson(json, JobObject.class);
    }

    public Integer getWaveNumber() {
        return waveNumber;
    }

    public JobObject setWaveNumber(Integer waveNumber) {
        this.waveNumber = waveNumber;

        return this;
    }

    public Double getDistanceLimit() {
        return distanceLimit;
    }

    public JobObject setDistanceLimit(Double distanceLimit) {
        this.distanceLimit = distanceLimit;

        return this;
    }

    public Double getActualPrice() {
        // A missing price reads as zero, so sums such as getFinalPriceWithTip never meet null.
        return actualPrice == null ? 0 : actualPrice;
    }

    public JobObject setActualPrice(Double mActualPrice) {
        actualPrice = mActualPrice;

        return this;
    }

    public Double getSuggestedPrice() {
        return suggestedPrice == null ? 0 : suggestedPrice;
    }

    public JobObject setSuggestedPrice(Double mSuggestedPrice) {
        suggestedPrice = mSuggestedPrice;

        return this;
    }

    public Double getTip() {
        return tip == null ? 0 : tip;
    }

    public JobObject setTip(Double tip) {
        this.tip = tip;
        return this;
    }

    public Double getEstimatedPrice() {
        return estimatedPrice;
    }

    public JobObject setEstimatedPrice(Double mEstimatedPrice) {
        estimatedPrice = mEstimatedPrice;

        return this;
    }

    public boolean showEstimatedPrice() {
        return showEstimatedPrice;
    }

    public JobObject setShowEstimatedPrice(boolean mShowEstimatedPrice) {
        showEstimatedPrice = mShowEstimatedPrice;

        return this;
    }

    public String getActualPriceString() {
        return this.getActualPrice() != null ? DataFormatter.formatCurrency(this.actualPrice) : "";
    }

    public String getSuggestedPriceString() {
        return this.getSuggestedPrice() != null ? DataFormatter.formatCurrency(this.suggestedPrice) : "";
    }

    public Double getFinalPriceWithTip() {
        // Adds tip and actual price with unset values counted as zero, e.g. tip 2.0 and no actual
        // price give 2.0.
        return this.getTip() + this.getActualPrice();
    }

    public String getDispatchType() {
        return dispatchType;
    }

    public JobObject setDispatchType(String dispatchType) {
        this.dispatchType = dispatchType;

        return this;
    }

    public boolean isPending() {
        // These checks read the derived status from getStatus, so with stops present they can
        // differ from the stored status and may prune cancelled stops as a side effect.
        return this.getStatus().isPending();
    }

    public boolean isDispatched() {
        return this.getStatus().isDispatched();
    }

    public boolean isPendingAcceptance() {
        return this.getStatus().isPendingAcceptance();
    }

    public boolean isInProgress() {
        return this.getStatus().isInProgress();
    }

    public boolean isInFront() {
        return this.getStatus().isInFront();
    }

    public boolean isPickedUp() {
        return this.getStatus().isPickedUp();
    }

    public boolean isCompleted() {
        return this.getStatus().isCompleted();
    }

    public boolean isCancelled() {
        return this.getStatus().isCancelled();
    }

    public boolean isReadyToStart() {
        return this.getStatus().isReadyToStart();
    }

    public boolean isActive() {
        // True for derived status ids 4 to 6.
        return this.getStatus().isInProgressAndNotCompleted();
    }

    public String getPickupLocationDisplay() {
        // Prefers the short name, then the long name; a location counted as present only through a
        // positive id but with neither name yields an empty string.
        if(!this.hasPickupLocation()){
            return "";
        }
        else if (this.getPickupLocation().getShortName() != null) {
            return this.getPickupLocation().getShortName();
        } else if (this.getPickupLocation().getLongName() != null) {
            return this.getPickupLocation().getLongName();
        }

        return "";
    }

    public String getDropoffLocationDisplay() {
        if (!this.hasDropoffLocation()) {
            return "";
        } else if (this.getDropoffLocation().getShortName() != null) {
            return this.getDropoffLocation().getShortName();
        } else if (this.getDropoffLocation().getLongName() != null) {
            return this.getDropoffLocation().getLongName();
        }

        return "";
    }

    public boolean hasDropoffLocation(){
        // A dropoff counts as present when it has a short name or a positive location id; a long
        // name alone is not enough.
        return (this.getDropoffLocation() != null && (this.getDropoffLocation().getShortName() != null || (this.getDropoffLocation().getLocationId() != null && this.getDropoffLocation().getLocationId() > 0)));
    }

    public boolean hasPickupLocation(){
        return (this.getPickupLocation() != null && (this.getPickupLocation().getShortName() != null || (this.getPickupLocation().getLocationId() != null && this.getPickupLocation().getLocationId() > 0)));
    }

    public LocationHistoryObject getLocationHistory() {
        return locationHistory;
    }

    public JobObject setLocationHistory(LocationHistoryObject locationHistory) {
        this.locationHistory = locationHistory;

        return this;
    }

    public LocationObject getActualPickupLocation() {
        return actualPickupLocation;
    }

    public JobObject setActualPickupLocation(LocationObject actualPickupLocation) {
        this.actualPickupLocation = actualPickupLocation;

        return this;
    }

    public LocationObject getActualDropoffLocation() {
        return actualDropoffLocation;
    }

    public JobObject setActualDropoffLocation(LocationObject actualDropoffLocation) {
        this.actualDropoffLocation = actualDropoffLocation;

        return this;
    }

    public LocationObject getEventualPickupLocation() {
        // The actual pickup wins once it has a location id; otherwise the planned pickup is
        // returned even when it is null or has no id.
        if(this.getActualPickupLocation() != null && this.getActualPickupLocation().getLocationId() != null){
            return this.getActualPickupLocation();
        }

        return this.getPickupLocation();
    }

    public LocationObject getEventualDropoffLocation() {
        // Unlike the pickup variant, the planned dropoff is returned only when it has a location
        // id, so a planned dropoff without one yields null.
        if(this.getActualDropoffLocation() != null && this.getActualDropoffLocation().getLocationId() != null){
            return this.getActualDropoffLocation();
        }
        else if(this.getDropoffLocation() != null && this.getDropoffLocation().getLocationId() != null){
            return this.getDropoffLocation();
        }

        return null;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public JobObject setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;

        return  this;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public JobObject setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;

        return this;
    }

    public Boolean paymentPending(){
        // An unset payment status counts as pending.
        return this.getPaymentStatus() == null || this.getPaymentStatus().equals("pending");
    }

    public Boolean paymentCompleted(){
        // Both paid and refunded count as completed; an unset status is never completed.
        return this.getPaymentStatus() != null && (this.getPaymentStatus().equals("paid") || this.getPaymentStatus().equals("refunded"));
    }

    public Boolean paymentAuthorized(){
        // Requires a non-null payment status, as paidWithCredit and paidWithCash require a
        // non-null payment method; every comparison is case-sensitive.
        return this.getPaymentStatus().equals("authorized");
    }

    public Boolean paidWithCredit(){
        return this.getPaymentMethod().equals("credit");
    }

    public Boolean paidWithCash(){
        return this.getPaymentMethod().equals("cash");
    }

    public Boolean paymentIsPreAuthorized(){
        // The && short-circuits, so the payment method is read only when the status is authorized.
        return  this.paymentAuthorized() && this.paidWithCredit();
    }

    public Boolean isDriver(EmployeeObject employee){
        if(employee == null){
            return false;
        }

        // Matches by employee id with equals, so different EmployeeObject instances with the same
        // id count as the same driver; an assigned driver must have a non-null id.
        if(this.getDriver() != null && this.getDriver().getEmployeeId().equals(employee.getEmployeeId())){
            return true;
        }
        return false;
    }

    public Boolean isSame(JobObject job){
        // Jobs count as the same when their jobId values are equal; this job's id must be
        // non-null.
        if(this.getJobId().equals(job.getJobId())){
            return true;
        }

        return false;
    }

    public ArrayList<JobStopObject> getStops() {
        // Removes cancelled stops from the stored list in place, stepping the index back after
        // each removal so the element shifted into slot i is also checked; statuses 7, 8, 8, 4
        // leave 7, 4. The list must be non-null and every stop must have a status.
        for (int i = 0; i < stops.size(); i++) {
            if(stops.get(i).getStatus().isCancelled()){
                stops.remove(i);
                i--;
            }
        }

        // The pruned list itself is returned, so callers see and can change the job's stops.
        return stops;
    }

    public JobObject addStop(JobStopObject stop) {
        stops.add(stop);

        return this;
    }

    public JobObject setStops(ArrayList<JobStopObject> stops) {
        this.stops = stops;

        return this;
    }

    public JobStopObject getCurrentStop() {
        if (stops != null) {
            // Stops are scanned in list order, so when several are in progress the earliest wins.
            for (JobStopObject stop: this.getStops()) {
                if (stop.getStatus().isInProgressAndNotCompleted()) {
                    return stop;
                }
            }

            return null;
        }

        return null;
    }
}

/*
 * Describes one vehicle: make, model, year, colour, registration, plate, insurance and TLC
 * details, all held as strings, plus its type, its employee and a list of options. Every setter
 * returns this, so a car can be built in one chained expression. The string setters skip empty
 * values, so applying a partly filled source never blanks a field that is already set. The id,
 * type, employee and options setters store whatever they are given, null included.
 */
package com.zensatra.drivermodule.model;

import java.util.ArrayList;

public class CarObject extends ObjectBase {
    private Integer carId;
    private String carMake;
    private String carModel;
    private String carYear;
    private String carColor;
    private String registrationNumber;
    /**
     * Dates and expirations are kept as raw strings, and nothing here parses or checks their
     * format.
     */
    private String registrationExpiration;
    private String registrationOwnerName;

    private String licensePlateNumber;
    private String insurancePolicyNumber;
    private String insuranceProviderName;
    private String insuranceExpirationDate;

    private String tlcNumber;
    private String tlcExpirationDate;
    private String tlcInspectionDate;
    private String tlcInspectionExpirationDate;

    private CarTypeObject carType;
    private EmployeeObject employee;
    /**
     * Null until addOption or setOptions is called, so getOptions can return null.
     */
    private ArrayList<OptionObject> options;

    public Integer getCarId() {
        return carId;
    }

    public CarObject setCarId(Integer carId) {
        this.carId = carId;
        return this;
    }

    public String getCarMake() {
        return carMake;
    }

    /**
     * The same rule holds for every string setter below: an empty value is ignored and the old one
     * stays, and a null value throws NullPointerException from isEmpty.
     */
    public CarObject setCarMake(String carMake) {
        if (!carMake.isEmpty()) {
            this.carMake = carMake;
        }
        return this;
    }

    public String getCarModel() {
        return carModel;
    }

    public CarObject setCarModel(String carModel) {
        if (!carModel.isEmpty()) {
            this.carModel = carModel;
        }
        return this;
    }

    public String getCarYear() {
        return carYear;
    }

    /**
     * The year is text, so a value such as "2019" is stored exactly as given and is never
     * range-checked.
     */
    public CarObject setCarYear(String carYear) {
        if (!carYear.isEmpty()) {
            this.carYear = carYear;
        }
        return this;
    }

    public String getCarColor() {
        return carColor;
    }

    public CarObject setCarColor(String carColor) {
        if (!carColor.isEmpty()) {
            this.carColor = carColor;
        }
        return this;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public CarObject setRegistrationNumber(String registrationNumber) {
        if (!registrationNumber.isEmpty()) {
            this.registrationNumber = registrationNumber;
        }
        return this;
    }

    public String getRegistrationExpiration() {
        return registrationExpiration;
    }

    public CarObject setRegistrationExpiration(String registrationExpiration) {
        if (!registrationExpiration.isEmpty()) {
            this.registrationExpiration = registrationExpiration;
        }
        return this;
    }

    public String getRegistrationOwnerName() {
        return registrationOwnerName;
    }

    public CarObject setRegistrationOwnerName(String registrationOwnerName) {
        if (!registrationOwnerName.isEmpty()) {
            this.registrationOwnerName = registrationOwnerName;
        }
        return this;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public CarObject setLicensePlateNumber(String licensePlateNumber) {
        if (!licensePlateNumber.isEmpty()) {
            this.licensePlateNumber = licensePlateNumber;
        }
        return this;
    }

    public String getInsurancePolicyNumber() {
        return insurancePolicyNumber;
    }

    public CarObject setInsurancePolicyNumber(String insurancePolicyNumber) {
        if (!insurancePolicyNumber.isEmpty()) {
            this.insurancePolicyNumber = insurancePolicyNumber;
        }
        return this;
    }

    public String getInsuranceProviderName() {
        return insuranceProviderName;
    }

    public CarObject setInsuranceProviderName(String insuranceProviderName) {
        if (!insuranceProviderName.isEmpty()) {
            this.insuranceProviderName = insuranceProviderName;
        }
        return this;
    }

    public String getInsuranceExpirationDate() {
        return insuranceExpirationDate;
    }

    public CarObject setInsuranceExpirationDate(String insuranceExpirationDate) {
        if (!insuranceExpirationDate.isEmpty()) {
            this.insuranceExpirationDate = insuranceExpirationDate;
        }
        return this;
    }

    public String getTlcNumber() {
        return tlcNumber;
    }

    public CarObject setTlcNumber(String tlcNumber) {
        if (!tlcNumber.isEmpty()) {
            this.tlcNumber = tlcNumber;
        }
        return this;
    }

    public String getTlcExpirationDate() {
        return tlcExpirationDate;
    }

    public CarObject setTlcExpirationDate(String tlcExpirationDate) {
        if (!tlcExpirationDate.isEmpty()) {
            this.tlcExpirationDate = tlcExpirationDate;
        }
        return this;
    }

    public String getTlcInspectionDate() {
        return tlcInspectionDate;
    }

    public CarObject setTlcInspectionDate(String tlcInspectionDate) {
        if (!tlcInspectionDate.isEmpty()) {
            this.tlcInspectionDate = tlcInspectionDate;
        }
        return this;
    }

    public String getTlcInspectionExpirationDate() {
        return tlcInspectionExpirationDate;
    }

    public CarObject setTlcInspectionExpirationDate(String tlcInspectionExpirationDate) {
        if (!tlcInspectionExpirationDate.isEmpty()) {
            this.tlcInspectionExpirationDate = tlcInspectionExpirationDate;
        }
        return this;
    }

    public CarTypeObject getCarType() {
        return carType;
    }

    /**
     * The object setters have no empty check and replace the field even with null.
     */
    public CarObject setCarType(CarTypeObject carType) {
        this.carType = carType;
        return this;
    }

    public EmployeeObject getEmployee() {
        return employee;
    }

    public CarObject setEmployee(EmployeeObject employee) {
        this.employee = employee;
        return this;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this car. Returns
     * null if no option has been added or set.
     */
    public ArrayList<OptionObject> getOptions() {
        return options;
    }

    public CarObject addOption(OptionObject option) {
        // The list is not created up front, so start one on first use
        if (this.options == null) {
            this.options = new ArrayList<>();
        }
        // Duplicates are not filtered, so adding the same option twice stores it twice.
        this.options.add(option);
        return this;
    }

    /**
     * Replaces the whole list, dropping entries added earlier through addOption. A later addOption
     * appends to the list passed in here, or starts a new list if null was passed.
     */
    public CarObject setOptions(ArrayList<OptionObject> options) {
        this.options = options;
        return this;
    }
}

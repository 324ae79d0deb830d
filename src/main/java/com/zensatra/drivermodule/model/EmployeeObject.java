/*
 * Holds an employee record, with personal, licence and car details plus links to location,
 * company, base, car type and a list of options. Each setter returns the same instance, so calls
 * can be chained, for example new EmployeeObject().setFirstName("Ann").setLastName("Lee"). The
 * string setters for personal and licence fields skip empty input and keep the old value, while
 * the car setters store whatever they are given. fromJson builds a separate instance from a JSON
 * string through Gson, which fills the fields by their Java names.
 */
package com.zensatra.drivermodule.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class EmployeeObject extends ObjectBase
{
    /**
     * Both ids are boxed Integers left null until set, so a caller that unboxes one to int before
     * it is set gets a NullPointerException.
     */
    private Integer employeeId, driverNumber;
    /**
     * Every setter for this group calls isEmpty on its argument first. A null argument therefore
     * throws a NullPointerException, and "" is ignored, so these fields cannot be cleared through
     * their setters.
     */
    private String firstName, lastName, email, password, password_hint, hash,
            primaryPhone, secondaryPhone, roleName, socialSecurityNumber, dateOfBirth,
            hackLicenseNumber, hackLicenseExpiration, driverLicenseNumber,
            driverLicenseExpiration, driverLicenseClass;
    // car
    private String
            carMake, carModel, carYear,
            carColor, registrationNumber,
            registrationExpiration, registrationOwnerName,
            licensePlateNumber, insurancePolicyNumber,
            insuranceProviderName, insuranceExpirationDate,
            tlcNumber, tlcExpirationDate,
            tlcInspectionDate, tlcInspectionExpirationDate;
    /**
     * Primitive booleans start as false, so a new object, or JSON that lacks these keys, reads as
     * not a driver, not active and not deleted.
     */
    private boolean isDriver, isActive, isDeleted;
    /**
     * A boxed Double that stays null until set, and the setter also accepts null.
     */
    private Double transactionsBalance;
    /**
     * Stays null until addOption or setOptions runs, so getOptions can return null on a fresh
     * object.
     */
    private ArrayList<OptionObject> options;
    /**
     * location, company and base have package access, so code in the same package can change them
     * without going through their setters.
     */
    LocationObject location;
    CompanyObject company;
    /**
     * Unlike the three fields above, carType is private and is reached only through its getter and
     * setter.
     */
    private CarTypeObject carType;
    BaseObject base;

    public Integer getEmployeeId()
    {
        return employeeId;
    }

    public EmployeeObject setEmployeeId(Integer employeeId)
    {
        this.employeeId = employeeId;
        return this;
    }

    public Integer getDriverNumber()
    {
        return driverNumber;
    }

    public EmployeeObject setDriverNumber(Integer driverNumber)
    {
        this.driverNumber = driverNumber;
        return this;
    }

    public String getFirstName()
    {
        return firstName;
    }

    /**
     * An empty string leaves firstName at its previous value, which may still be null. A null
     * argument throws before anything is stored.
     */
    public EmployeeObject setFirstName(String firstName)
    {
        if (!firstName.isEmpty())
            this.firstName = firstName;
        return this;
    }

    public String getLastName()
    {
        return lastName;
    }

    public EmployeeObject setLastName(String lastName)
    {
        if (!lastName.isEmpty())
            this.lastName = lastName;
        return this;
    }

    /**
     * Joins the two names with one space and no null check, so firstName "Ann" with lastName unset
     * gives "Ann null", and with both unset it gives "null null".
     */
    public String getFullName()
    {
        return firstName + " " + lastName;
    }


    public String getEmail()
    {
        return email;
    }

    public EmployeeObject setEmail(String email)
    {
        if (!email.isEmpty())
            this.email = email;
        return this;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * The same empty-skip rule applies, so setPassword("") keeps the password already stored
     * rather than blanking it.
     */
    public EmployeeObject setPassword(String password)
    {
        if (!password.isEmpty())
            this.password = password;
        return this;
    }

    public String getPassword_hint()
    {
        return password_hint;
    }

    public EmployeeObject setPassword_hint(String password_hint)
    {
        if (!password_hint.isEmpty())
            this.password_hint = password_hint;
        return this;
    }

    public String getHash()
    {
        return hash;
    }

    /**
     * hash is stored exactly as given; this class never derives it from password or checks it
     * against password.
     */
    public EmployeeObject setHash(String hash)
    {
        if (!hash.isEmpty())
            this.hash = hash;
        return this;
    }

    public String getPrimaryPhone()
    {
        return primaryPhone;
    }

    public EmployeeObject setPrimaryPhone(String primaryPhone)
    {
        if (!primaryPhone.isEmpty())
            this.primaryPhone = primaryPhone;
        return this;
    }

    public String getSecondaryPhone()
    {
        return secondaryPhone;
    }

    public EmployeeObject setSecondaryPhone(String secondaryPhone)
    {
        if (!secondaryPhone.isEmpty())
            this.secondaryPhone = secondaryPhone;
        return this;
    }

    public boolean isDriver()
    {
        return isDriver;
    }

    /**
     * Assigns unconditionally, so false can always overwrite a true value, unlike the string
     * setters above.
     */
    public EmployeeObject setDriver(boolean driver)
    {
        isDriver = driver;
        return this;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public EmployeeObject setRoleName(String roleName)
    {
        if (!roleName.isEmpty())
            this.roleName = roleName;
        return this;
    }

    public boolean isActive()
    {
        return isActive;
    }

    public EmployeeObject setActive(boolean active)
    {
        isActive = active;
        return this;
    }

    public boolean isDeleted()
    {
        return isDeleted;
    }

    public EmployeeObject setDeleted(boolean deleted)
    {
        isDeleted = deleted;
        return this;
    }

    public String getSocialSecurityNumber()
    {
        return socialSecurityNumber;
    }

    /**
     * The value is kept as a plain string with no format check. Empty input is dropped and null
     * input throws, as in the other personal setters.
     */
    public EmployeeObject setSocialSecurityNumber(String socialSecurityNumber)
    {
        if (!socialSecurityNumber.isEmpty())
            this.socialSecurityNumber = socialSecurityNumber;
        return this;
    }

    public String getDateOfBirth()
    {
        return dateOfBirth;
    }

    /**
     * dateOfBirth is a free-form String, so any date format passed in is stored unchanged and
     * never parsed.
     */
    public EmployeeObject setDateOfBirth(String dateOfBirth)
    {
        if (!dateOfBirth.isEmpty())
            this.dateOfBirth = dateOfBirth;
        return this;
    }

    public String getHackLicenseNumber()
    {
        return hackLicenseNumber;
    }

    public EmployeeObject setHackLicenseNumber(String hackLicenseNumber)
    {
        if (!hackLicenseNumber.isEmpty())
            this.hackLicenseNumber = hackLicenseNumber;
        return this;
    }

    public String getHackLicenseExpiration()
    {
        return hackLicenseExpiration;
    }

    public EmployeeObject setHackLicenseExpiration(String hackLicenseExpiration)
    {
        if (!hackLicenseExpiration.isEmpty())
            this.hackLicenseExpiration = hackLicenseExpiration;
        return this;
    }

    public String getDriverLicenseNumber()
    {
        return driverLicenseNumber;
    }

    public EmployeeObject setDriverLicenseNumber(String driverLicenseNumber)
    {
        if (!driverLicenseNumber.isEmpty())
            this.driverLicenseNumber = driverLicenseNumber;
        return this;
    }

    public String getDriverLicenseExpiration()
    {
        return driverLicenseExpiration;
    }

    public EmployeeObject setDriverLicenseExpiration(String driverLicenseExpiration)
    {
        if (!driverLicenseExpiration.isEmpty())
            this.driverLicenseExpiration = driverLicenseExpiration;
        return this;
    }

    public String getDriverLicenseClass()
    {
        return driverLicenseClass;
    }

    public EmployeeObject setDriverLicenseClass(String driverLicenseClass)
    {
        if (!driverLicenseClass.isEmpty())
            this.driverLicenseClass = driverLicenseClass;
        return this;
    }

    public Double getTransactionsBalance()
    {
        return transactionsBalance;
    }

    /**
     * Replaces the balance outright and does not add to it, so setTransactionsBalance(5.0) after
     * 10.0 leaves 5.0.
     */
    public EmployeeObject setTransactionsBalance(Double balance)
    {
        transactionsBalance = balance;
        return this;
    }

    public LocationObject getLocation()
    {
        return location;
    }

    public EmployeeObject setLocation(LocationObject location)
    {
        this.location = location;
        return this;
    }

    public CompanyObject getCompany()
    {
        return company;
    }

    public EmployeeObject setCompany(CompanyObject company)
    {
        this.company = company;
        return this;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this
     * object's options.
     */
    public ArrayList<OptionObject> getOptions()
    {
        return options;
    }

    /**
     * Creates the list on first use, so addOption on a fresh object gives a list of size 1.
     * Duplicates are not checked, so adding the same option twice stores it twice.
     */
    public EmployeeObject addOption(OptionObject option)
    {
        if (this.options == null)
            this.options = new ArrayList<>();
        this.options.add(option);
        return this;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here. Passing null
     * puts the field back to its unset state, and the next addOption then starts a new list.
     */
    public EmployeeObject setOptions(ArrayList<OptionObject> options)
    {
        this.options = options;
        return this;
    }

    public String getCarMake()
    {
        return carMake;
    }

    /**
     * The car setters assign directly with no isEmpty check, so "" and null are both stored and
     * can clear a value, unlike the personal field setters.
     */
    public EmployeeObject setCarMake(String carMake)
    {
        this.carMake = carMake;
        return this;
    }

    public String getCarModel()
    {
        return carModel;
    }

    public EmployeeObject setCarModel(String carModel)
    {
        this.carModel = carModel;
        return this;
    }

    public String getCarYear()
    {
        return carYear;
    }

    /**
     * carYear is a String, so a value such as "2015" is not checked as a number.
     */
    public EmployeeObject setCarYear(String carYear)
    {
        this.carYear = carYear;
        return this;
    }

    public String getCarColor()
    {
        return carColor;
    }

    public EmployeeObject setCarColor(String carColor)
    {
        this.carColor = carColor;
        return this;
    }

    public String getRegistrationNumber()
    {
        return registrationNumber;
    }

    public EmployeeObject setRegistrationNumber(String registrationNumber)
    {
        this.registrationNumber = registrationNumber;
        return this;
    }

    public String getRegistrationExpiration()
    {
        return registrationExpiration;
    }

    /**
     * Expiration dates here are plain strings with no parsing or check against other dates.
     */
    public EmployeeObject setRegistrationExpiration(String registrationExpiration)
    {
        this.registrationExpiration = registrationExpiration;
        return this;
    }

    public String getRegistrationOwnerName()
    {
        return registrationOwnerName;
    }

    public EmployeeObject setRegistrationOwnerName(String registrationOwnerName)
    {
        this.registrationOwnerName = registrationOwnerName;
        return this;
    }

    public String getLicensePlateNumber()
    {
        return licensePlateNumber;
    }

    public EmployeeObject setLicensePlateNumber(String licensePlateNumber)
    {
        this.licensePlateNumber = licensePlateNumber;
        return this;
    }

    public String getInsurancePolicyNumber()
    {
        return insurancePolicyNumber;
    }

    public EmployeeObject setInsurancePolicyNumber(String insurancePolicyNumber)
    {
        this.insurancePolicyNumber = insurancePolicyNumber;
        return this;
    }

    public String getInsuranceProviderName()
    {
        return insuranceProviderName;
    }

    public EmployeeObject setInsuranceProviderName(String insuranceProviderName)
    {
        this.insuranceProviderName = insuranceProviderName;
        return this;
    }

    public String getInsuranceExpirationDate()
    {
        return insuranceExpirationDate;
    }

    public EmployeeObject setInsuranceExpirationDate(String insuranceExpirationDate)
    {
        this.insuranceExpirationDate = insuranceExpirationDate;
        return this;
    }

    public String getTlcNumber()
    {
        return tlcNumber;
    }

    public EmployeeObject setTlcNumber(String tlcNumber)
    {
        this.tlcNumber = tlcNumber;
        return this;
    }

    public String getTlcExpirationDate()
    {
        return tlcExpirationDate;
    }

    public EmployeeObject setTlcExpirationDate(String tlcExpirationDate)
    {
        this.tlcExpirationDate = tlcExpirationDate;
        return this;
    }

    public String getTlcInspectionDate()
    {
        return tlcInspectionDate;
    }

    public EmployeeObject setTlcInspectionDate(String tlcInspectionDate)
    {
        this.tlcInspectionDate = tlcInspectionDate;
        return this;
    }

    public String getTlcInspectionExpirationDate()
    {
        return tlcInspectionExpirationDate;
    }

    /**
     * Like the other car setters, this one overwrites even with null.
     */
    public EmployeeObject setTlcInspectionExpirationDate(String tlcInspectionExpirationDate)
    {
        this.tlcInspectionExpirationDate = tlcInspectionExpirationDate;
        return this;
    }

    public CarTypeObject getCarType()
    {
        return carType;
    }

    /**
     * Stores the reference given, with no null check.
     */
    public EmployeeObject setCarType(CarTypeObject carType)
    {
        this.carType = carType;
        return this;
    }

    /**
     * Does not change this instance. It returns a new EmployeeObject that Gson fills by matching
     * JSON keys to field names such as password_hint and isDriver, so the receiver is used only to
     * reach the method. Keys with no matching field are skipped, and fields with no matching key
     * keep their defaults.
     */
    public EmployeeObject fromJson(String json)
    {
        return new Gson().fromJson(json, EmployeeObject.class);
    }

    /**
     * Returns the package-level base field, which may be null if neither setBase nor same-package
     * code has assigned it.
     */
    public BaseObject getBase() {
        return base;
    }

    /**
     * Stores the given reference without a null check and returns this for chaining, like the
     * other object setters.
     */
    public EmployeeObject setBase(BaseObject base) {
        this.base = base;
        return this;
    }
}

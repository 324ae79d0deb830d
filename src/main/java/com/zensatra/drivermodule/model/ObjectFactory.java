/*
 * Converts JSON text into the module's model objects: jobs, employees, messages and companies,
 * plus the locations, statuses, car types, options, stops and location histories nested inside
 * them. Two payload shapes are handled. The nested shape keeps each related record under its own
 * key as a JSON object or array. The flat "old" shape spreads related records across the top level
 * under key prefixes such as job_, driver_ and pickup_location_, and packs lists into delimited
 * strings. Each FromJSON/FromJson entry point parses the text, picks a shape by which id key is
 * non-null, and hands off to a builder. All methods are static and share no state; most fields are
 * copied only when their key is non-null, so anything else keeps the model class's default.
 */
package com.zensatra.drivermodule.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static builders; nothing needs to be created or set up before calling them.
 */
public class ObjectFactory {

	/**
	 * Chooses the job builder by payload shape. The flat key is checked first, so a payload
	 * carrying both job_job_id and job_id goes down the old path. A payload with neither key
	 * yields null instead of a job. The old path is given the original string and parses it again.
	 */
	public static JobObject createJobObjectFromJSON(String json) throws JSONException{

		// org.json's isNull is true both for a missing key and for an explicit JSON null, so each
		// check below covers both cases.
		JSONObject data = new JSONObject(json);

		if(!data.isNull("job_job_id")){
			return createJobObjectFromJSONOldFormat(json);
		}else if(!data.isNull("job_id")){
			return createJobObject(data);
		}else{
			return null;
		}
	}

	/**
	 * Builds a job from the nested shape, delegating each sub-record to the matching create
	 * method. Any value that cannot be read as the type asked for raises JSONException, which
	 * propagates and aborts the whole job. The exceptions are the option and stop lists, whose
	 * builders catch their own errors.
	 */
	public static JobObject createJobObject(JSONObject data) throws JSONException{
		JobObject job = new JobObject();

		if(!data.isNull("job_id")){
			job.setJobId(data.getInt("job_id"));
		}

		if(!data.isNull("job_number")){
			job.setJobNumber(data.getInt("job_number"));	
		}

		if(!data.isNull("hash")){
			job.setHash(data.getString("hash"));
		}

		if(!data.isNull("phone")){
			job.setPhone(data.getString("phone"));
		}

		if(!data.isNull("pickup_date")){
			job.setPickupDate(data.getString("pickup_date"));
		}

		if(!data.isNull("is_reservation")){
			// Only the exact value 1 means true; 0, 2 or any other integer gives false.
			job.setReservation(data.getInt("is_reservation") == 1);
		}

		// Unlike the other flags, a missing or null show_contact_details explicitly sets false
		// rather than leaving the default untouched.
		if(data.has("show_contact_details") && !data.isNull("show_contact_details")){
			job.setShowContatDetails(data.getInt("show_contact_details") == 1);
		}else{
			job.setShowContatDetails(false);
		}

		if(!data.isNull("pickup_location_notes")){
			job.setPickupLocationNotes(data.getString("pickup_location_notes"));
		}

		if(!data.isNull("driver_notes")){
			job.setDriverNotes(data.getString("driver_notes"));
		}

		if(!data.isNull("passenger_notified_date")){
			job.setPassengerNotifiedDate(data.getString("passenger_notified_date"));
		}

		if(!data.isNull("contact_name")){
			job.setContactName(data.getString("contact_name"));
		}

		if(!data.isNull("dispatch_wave_number")){
			job.setWaveNumber(data.getInt("dispatch_wave_number"));
		}

		if(!data.isNull("dispatch_distance_limit")){
			job.setDistanceLimit(data.getDouble("dispatch_distance_limit"));
		}

		if(!data.isNull("dispatch_type")){
			job.setDispatchType(data.getString("dispatch_type"));
		}

		if(!data.isNull("estimated_price")){
			job.setEstimatedPrice(data.getDouble("estimated_price"));
		}

		if(!data.isNull("actual_price")){
			job.setActualPrice(data.getDouble("actual_price"));
		}

		if(!data.isNull("show_estimated_price")){
			job.setShowEstimatedPrice(data.getInt("show_estimated_price") == 1 ? true : false);
		}

		if(!data.isNull("dropoff_date")){
			job.setDropoffDate(data.getString("dropoff_date"));
		}

		if(!data.isNull("job_options")){
			// createOptionObjects never throws JSONException, so a malformed options array yields
			// a partial or empty list rather than failing the job.
			job.setJobOptions(createOptionObjects(data.getJSONArray("job_options")));
		}

		// car_types may arrive either as an array of objects or as a packed string. getJSONArray
		// throws when the value is not an array, and the catch then reads it as text in the
		// "id|name|order|icon" format. A value that is neither an array nor a string fails again
		// inside the catch and propagates.
		if(!data.isNull("car_types")){
			try {
				job.setCarTypes(createCarTypeObject(data.getJSONArray("car_types")));
			} catch (JSONException e) {
				job.setCarTypes(createCarTypeObject(data.getString("car_types")));
			}
		}

		if(!data.isNull("status")){
			// The status is set only when the key is present; the old-format builder instead
			// always sets a status object.
			job.setStatus(createJobStatusObject(data.getJSONObject("status")));
		}

		if(!data.isNull("payment_status")){
			job.setPaymentStatus(data.getString("payment_status"));
		}

		if (!data.isNull("payment_method")) {
			job.setPaymentMethod(data.getString("payment_method"));
		}

		if(!data.isNull("suggested_actual_price")){
			job.setSuggestedPrice(data.getDouble("suggested_actual_price"));
		}

		if(!data.isNull("start_date")){
			job.setStartDate(data.getString("start_date"));
		}

		if(!data.isNull("account")){
			job.setAccount(createAccountObject(data.getJSONObject("account")));
		}

		// Only the id is known here, so the company object carries nothing but company_id.
		if(!data.isNull("company_id")){
			CompanyObject company = new CompanyObject();
			company.setCompanyId(data.getInt("company_id"));
			job.setCompany(company);
		}

		// The check uses driver_id but the data comes from the driver object. A payload with a
		// non-null driver_id must therefore also carry a driver object, or getJSONObject throws.
		if(!data.isNull("driver_id")){
			job.setDriver(createEmployeeObject(data.getJSONObject("driver")));
		}

		if(!data.isNull("pickup_location")){
			job.setPickupLocation(createLocationObject(data.getJSONObject("pickup_location")));
		}

		// A dropoff_location_id of "0" counts the same as no id. When a real id is present, the
		// nested dropoff_location object is parsed only if that key exists. Otherwise
		// dropoff_location is treated as free text.
		if(!data.isNull("dropoff_location_id") && !data.getString("dropoff_location_id").equals("0")){

			if(data.has("dropoff_location")){	
				job.setDropoffLocation(createLocationObject(data.getJSONObject("dropoff_location")));
			}

		}else{

			// Example: dropoff_location_id "0" with dropoff_location "Main St" gives a location
			// whose short and long names are both "Main St", with no id or coordinates.
			if(!data.isNull("dropoff_location")){

				LocationObject dropOffLocation = new LocationObject();

				dropOffLocation.setShortName(data.getString("dropoff_location"))
				.setLongName(data.getString("dropoff_location"));		
				job.setDropoffLocation(dropOffLocation);
			}
		}

		if(!data.isNull("location_history")){
			job.setLocationHistory(createLocationHistoryObject(data.getJSONObject("location_history")));
		}

		// The flat-style id key only acts as the presence test; the location itself is read from
		// the nested actual_pickup_location object, which must then exist.
		if(!data.isNull("actual_pickup_location_location_id")){
			job.setActualPickupLocation(createLocationObject(data.getJSONObject("actual_pickup_location")));
		}

		// Same rule as the actual pickup: the id key gates the check, and actual_dropoff_location
		// must be a JSON object.
		if(!data.isNull("actual_dropoff_location_location_id")){
			job.setActualDropoffLocation(createLocationObject(data.getJSONObject("actual_dropoff_location")));
		}

		if (!data.isNull("stops")) {
			// createStopsArray drops cancelled stops and swallows parse errors, so the list may be
			// shorter than the JSON array.
			job.setStops(createStopsArray(data.getJSONArray("stops")));
		}

		return job;
	}

	/**
	 * Builds a job from the flat shape. The job's own fields use a job_ prefix, and related
	 * records appear under prefixes such as account_, driver_, pickup_location_ and job_status_.
	 * The string is parsed afresh even when reached from createJobObjectFromJSON.
	 */
	public static JobObject createJobObjectFromJSONOldFormat(String json) throws JSONException{

		JSONObject data = new JSONObject(json);
		JobObject job = new JobObject();

		if(!data.isNull("job_job_id")){
			job.setJobId(data.getInt("job_job_id"));
		}

		if(!data.isNull("job_job_number")){
			job.setJobNumber(data.getInt("job_job_number"));	
		}

		if(!data.isNull("job_hash")){
			job.setHash(data.getString("job_hash"));
		}

		if(!data.isNull("job_phone")){
			job.setPhone(data.getString("job_phone"));
		}

		if(!data.isNull("job_pickup_date")){
			job.setPickupDate(data.getString("job_pickup_date"));
		}

		// The passenger count is read only on this flat path; createJobObject does not set it.
		if(!data.isNull("job_passengers")){
			job.setPassengers(data.getInt("job_passengers"));
		}

		if(!data.isNull("job_is_reservation")){
			job.setReservation(data.getInt("job_is_reservation") == 1);
		}

		if(!data.isNull("job_pickup_location_notes")){
			job.setPickupLocationNotes(data.getString("job_pickup_location_notes"));
		}

		if(!data.isNull("job_driver_notes")){
			job.setDriverNotes(data.getString("job_driver_notes"));
		}

		if(!data.isNull("job_passenger_notified_date")){
			job.setPassengerNotifiedDate(data.getString("job_passenger_notified_date"));
		}

		if(!data.isNull("job_contact_name")){
			job.setContactName(data.getString("job_contact_name"));
		}

		if(!data.isNull("job_dispatch_wave_number")){
			job.setWaveNumber(data.getInt("job_dispatch_wave_number"));
		}

		if(!data.isNull("job_dispatch_distance_limit")){
			job.setDistanceLimit(data.getDouble("job_dispatch_distance_limit"));
		}

		if(!data.isNull("job_dispatch_type")){
			job.setDispatchType(data.getString("job_dispatch_type"));
		}

		if(!data.isNull("job_estimated_price")){
			job.setEstimatedPrice(data.getDouble("job_estimated_price"));
		}

		if(!data.isNull("job_actual_price")){
			job.setActualPrice(data.getDouble("job_actual_price"));
		}

		if(!data.isNull("job_show_estimated_price")){
			job.setShowEstimatedPrice(data.getInt("job_show_estimated_price") == 1 ? true : false);
		}

		// An account is created only when job_account_id is present; its name and number come from
		// separate account_-prefixed keys.
		if(!data.isNull("job_account_id")){
			AccountObject acc = new AccountObject();
			acc.setAccountId(data.getInt("job_account_id"));

			if(!data.isNull("account_name")){
				acc.setName(data.getString("account_name"));
			}

			if(!data.isNull("account_account_number")){
				acc.setAccountNumber(data.getInt("account_account_number"));
			}

			job.setAccount(acc);
		}

		if(!data.isNull("job_company_id")){
			CompanyObject company = new CompanyObject();
			company.setCompanyId(data.getInt("job_company_id"));
			job.setCompany(company);
		}

		// Only the driver's id, number and names are carried in this shape; the richer fields read
		// by createEmployeeObject have no flat counterparts here.
		if(!data.isNull("job_driver_id")){
			EmployeeObject e = new EmployeeObject();
			e.setEmployeeId(data.getInt("job_driver_id"));

			if(!data.isNull("driver_driver_number")){
				e.setDriverNumber(data.getInt("driver_driver_number"));
			}

			if(!data.isNull("driver_first_name")){
				e.setFirstName(data.getString("driver_first_name"));
			}

			if(!data.isNull("driver_last_name")){
				e.setLastName(data.getString("driver_last_name"));
			}

			job.setDriver(e);
		}

		// A full location is built from the pickup_location_ prefix when its id exists. Otherwise
		// job_pickup_location is taken as plain text and copied into both name fields.
		if(!data.isNull("pickup_location_location_id")){
			job.setPickupLocation(getLocationObjectFromJobByPrefix(data, "pickup_location_"));
		}else if(!data.isNull("job_pickup_location")){
			LocationObject loc = new LocationObject();
			loc.setShortName(data.getString("job_pickup_location")).setLongName(data.getString("job_pickup_location"));
			job.setPickupLocation(loc);
		}

		// Same fallback rule as the pickup, using the dropoff_location_ prefix or the
		// job_dropoff_location text.
		if(!data.isNull("dropoff_location_location_id")){
			job.setDropoffLocation(getLocationObjectFromJobByPrefix(data, "dropoff_location_"));
		}else{
			if(!data.isNull("job_dropoff_location")){
				LocationObject loc = new LocationObject();
				loc.setShortName(data.getString("job_dropoff_location")).setLongName(data.getString("job_dropoff_location"));
				job.setDropoffLocation(loc);
			}
		}

		if(!data.isNull("job_dropoff_date")){
			job.setDropoffDate(data.getString("job_dropoff_date"));
		}

		// The options list arrives packed as text, e.g. "4|Pets|Pet friendly,7|Luggage|Extra
		// bags", and is split by createOptionObjectsOldFormat.
		if(!data.isNull("_job_options")){
			job.setJobOptions(createOptionObjectsOldFormat(data.getString("_job_options")));
		}

		if(!data.isNull("_car_types")){
			// The car types use the packed "id|name|order|icon" text; an empty or short entry
			// throws an unchecked exception from the parser.
			job.setCarTypes(createCarTypeObject(data.getString("_car_types")));
		}

		// The status is always attached here. When job_status_status_id is missing it is an empty
		// JobStatusObject, so callers on this path never see a missing status.
		JobStatusObject status = new JobStatusObject();

		if(!data.isNull("job_status_status_id")){
			status.setStatusId(data.getInt("job_status_status_id"));

			if(!data.isNull("job_status_name")){
				status.setName(data.getString("job_status_name"));
			}

			if(!data.isNull("job_status_slug")){
				status.setSlug(data.getString("job_status_slug"));
			}
		}

		job.setStatus(status);

		// Location history stays a nested object even in the flat shape, so the same builder as
		// the nested path is reused.
		if(!data.isNull("location_history")){
			LocationHistoryObject h = createLocationHistoryObject(data.getJSONObject("location_history"));
			job.setLocationHistory(h);
		}

		if(!data.isNull("actual_pickup_location_location_id")){
			job.setActualPickupLocation(getLocationObjectFromJobByPrefix(data, "actual_pickup_location_"));
		}

		if(!data.isNull("actual_dropoff_location_location_id")){
			job.setActualDropoffLocation(getLocationObjectFromJobByPrefix(data, "actual_dropoff_location_"));
		}

		if(!data.isNull("job_payment_status")){
			job.setPaymentStatus(data.getString("job_payment_status"));
		}		

		if (!data.isNull("job_payment_method")) {
			job.setPaymentMethod(data.getString("job_payment_method"));
		}		

		if(!data.isNull("job_suggested_actual_price")){
			job.setSuggestedPrice(data.getDouble("job_suggested_actual_price"));
		}

		return job;
	}

	/**
	 * Reads a nested location object. Every field is gated on location_id: without an id the
	 * result is an empty LocationObject, never null, even if an address or coordinates are
	 * present.
	 */
	public static LocationObject createLocationObject(JSONObject data) throws JSONException{
		LocationObject loc = new LocationObject();

		if(!data.isNull("location_id")){
			loc.setLocationId(data.getInt("location_id"));

			if(!data.isNull("latitude")){
				loc.setLatitude(data.getDouble("latitude"));
			}

			if(!data.isNull("longitude")){
				loc.setLongitude(data.getDouble("longitude"));
			}

			if(!data.isNull("address")){
				loc.setAddress(data.getString("address"));
			}

			if(!data.isNull("address_two")){
				loc.setAddressTwo(data.getString("address_two"));
			}

			if(!data.isNull("city")){
				loc.setCity(data.getString("city"));
			}

			if(!data.isNull("state")){
				loc.setState(data.getString("state"));
			}

			if(!data.isNull("postal_code")){
				loc.setPostalCode(data.getString("postal_code"));
			}

			if(!data.isNull("long_name")){
				loc.setLongName(data.getString("long_name"));
			}

			if(!data.isNull("short_name")){
				loc.setShortName(data.getString("short_name"));
			}
		}
		return loc;
	}

	/**
	 * Builds a status from a nested object. Name and slug are read only when status_id is present;
	 * otherwise an empty status is returned.
	 */
	public static JobStatusObject createJobStatusObject(JSONObject data) throws JSONException{
		JobStatusObject jobStatus = new JobStatusObject();

		if(!data.isNull("status_id")){
			jobStatus.setStatusId(data.getInt("status_id"));

			if(!data.isNull("name")){
				jobStatus.setName(data.getString("name"));
			}

			if(!data.isNull("slug")){
				jobStatus.setSlug(data.getString("slug"));
			}
		}
		return jobStatus;
	}

	/**
	 * Reads a flat location whose keys share a prefix. For example, prefix "pickup_location_"
	 * reads pickup_location_location_id, pickup_location_latitude and so on. As in
	 * createLocationObject, nothing is copied unless the prefixed location_id is non-null, and an
	 * empty object is returned rather than null.
	 */
	public static LocationObject getLocationObjectFromJobByPrefix(JSONObject data, String prefix) throws JSONException{

		LocationObject loc = new LocationObject();	

		if(!data.isNull(prefix + "location_id")){
			loc.setLocationId(data.getInt(prefix + "location_id"));	

			if(!data.isNull(prefix + "latitude")){
				loc.setLatitude(data.getDouble(prefix + "latitude"));
			}

			if(!data.isNull(prefix + "longitude")){
				loc.setLongitude(data.getDouble(prefix + "longitude"));
			}

			if(!data.isNull(prefix + "address")){
				loc.setAddress(data.getString(prefix + "address"));
			}

			if(!data.isNull(prefix + "address_two")){
				loc.setAddressTwo(data.getString(prefix + "address_two"));
			}

			if(!data.isNull(prefix + "city")){
				loc.setCity(data.getString(prefix + "city"));
			}

			if(!data.isNull(prefix + "state")){
				loc.setState(data.getString(prefix + "state"));
			}

			if(!data.isNull(prefix + "postal_code")){
				loc.setPostalCode(data.getString(prefix + "postal_code"));
			}

			if(!data.isNull(prefix + "long_name")){
				loc.setLongName(data.getString(prefix + "long_name"));
			}

			if(!data.isNull(prefix +"short_name")){
				loc.setShortName(data.getString(prefix + "short_name"));
			}
		}
		return loc;
	}

	/**
	 * Builds an employee from the nested shape, passing location, car type and options to their
	 * builders. Unlike the job fields, each field here is read independently, with no gate on
	 * employee_id.
	 */
	public static EmployeeObject createEmployeeObject(JSONObject data) throws JSONException{

		EmployeeObject emp = new EmployeeObject();

		if(!data.isNull("employee_id")){
			emp.setEmployeeId(data.getInt("employee_id"));		
		}

		if(!data.isNull("first_name")){
			emp.setFirstName(data.getString("first_name"));
		}

		if(!data.isNull("last_name")){
			emp.setLastName(data.getString("last_name"));
		}

		if(!data.isNull("email")){
			emp.setEmail(data.getString("email"));
		}

		if(!data.isNull("hash")){
			emp.setHash(data.getString("hash"));
		}

		if(!data.isNull("is_driver")){
			emp.setDriver(data.getInt("is_driver") == 1);
		}

		if(!data.isNull("is_active")){
			emp.setActive(data.getInt("is_active") == 1);
		}

		if(!data.isNull("is_deleted")){
			emp.setDeleted(data.getInt("is_deleted") == 1);
		}

		if(!data.isNull("driver_number")){
			emp.setDriverNumber(data.getInt("driver_number"));
		}

		if(!data.isNull("transactions_balance")){
			emp.setTransactionsBalance(data.getDouble("transactions_balance"));
		}

		if(!data.isNull("primary_phone")){
			emp.setPrimaryPhone(data.getString("primary_phone"));
		}

		if(!data.isNull("secondary_phone")){
			emp.setSecondaryPhone(data.getString("secondary_phone"));
		}

		if(!data.isNull("social_security_number")){
			emp.setSocialSecurityNumber(data.getString("social_security_number"));
		}

		if(!data.isNull("date_of_birth")){
			emp.setDateOfBirth(data.getString("date_of_birth"));
		}

		if(!data.isNull("hack_license_number")){
			emp.setHackLicenseNumber(data.getString("hack_license_number"));
		}

		if(!data.isNull("hack_license_expiration")){
			emp.setHackLicenseExpiration(data.getString("hack_license_expiration"));
		}

		if(!data.isNull("driver_license_number")){
			emp.setDriverLicenseNumber(data.getString("driver_license_number"));
		}

		if(!data.isNull("driver_license_expiration")){
			emp.setDriverLicenseExpiration(data.getString("driver_license_expiration"));
		}

		if(!data.isNull("driver_license_class")){
			emp.setDriverLicenseClass(data.getString("driver_license_class"));
		}

		if(!data.isNull("car_make")){
			emp.setCarMake(data.getString("car_make"));
		}

		if(!data.isNull("car_model")){
			emp.setCarModel(data.getString("car_model"));
		}

		if(!data.isNull("car_year")){
			emp.setCarYear(data.getString("car_year"));
		}

		if(!data.isNull("car_color")){
			emp.setCarColor(data.getString("car_color"));
		}

		if(!data.isNull("registration_number")){
			emp.setRegistrationNumber(data.getString("registration_number"));
		}

		if(!data.isNull("registration_expiration")){
			emp.setRegistrationExpiration(data.getString("registration_expiration"));
		}

		if(!data.isNull("license_plate_number")){
			emp.setLicensePlateNumber(data.getString("license_plate_number"));
		}

		if(!data.isNull("insurance_policy_number")){
			emp.setInsurancePolicyNumber(data.getString("insurance_policy_number"));
		}
	
		if(!data.isNull("insurance_provider_name")){
			emp.setInsuranceProviderName(data.getString("insurance_provider_name"));
		}

		if(!data.isNull("insurance_expiration_date")){
			emp.setInsuranceExpirationDate(data.getString("insurance_expiration_date"));
		}

		if(!data.isNull("tlc_number")){
			emp.setTlcNumber(data.getString("tlc_number"));
		}

		if(!data.isNull("tlc_inspection_date")){
			emp.setTlcInspectionDate(data.getString("tlc_inspection_date"));
		}

		if(!data.isNull("tlc_inspection_expiration_date")){
			emp.setTlcInspectionExpirationDate(data.getString("tlc_inspection_expiration_date"));
		}

		if(!data.isNull("tlc_expiration_date")){
			emp.setTlcExpirationDate(data.getString("tlc_expiration_date"));
		}

		// The location only gets its fields when it has its own location_id; see
		// createLocationObject.
		if(!data.isNull("location")){
			emp.setLocation(createLocationObject(data.getJSONObject("location")));
		}

		if(!data.isNull("car_type")){
			// This single-object overload needs type_id before it reads anything else, unlike the
			// array overload.
			emp.setCarType(createCarTypeObject(data.getJSONObject("car_type")));
		}

		if(!data.isNull("options")){
			emp.setOptions(createOptionObjects(data.getJSONArray("options")));
		}

		// A company object is always attached. When company_id is missing or null it carries only
		// CompanyObject's default id.
		CompanyObject company = new CompanyObject();

		if(!data.isNull("company_id")){
			company.setCompanyId(data.getInt("company_id"));

		}

		emp.setCompany(company);

		if(!data.isNull("base")){
			// A base given as anything other than a JSON object, such as a bare id or string, is
			// ignored and the employee's base is left unset.
			if(data.get("base") instanceof JSONObject){
				emp.setBase(createBaseObject(data.getJSONObject("base")));
			}
		}

		return emp;
	}
	

	/**
	 * Builds one car type from a JSON object; name, icon and order are read only when type_id is
	 * present.
	 */
	public static CarTypeObject createCarTypeObject(JSONObject data) throws JSONException{
		CarTypeObject carType = new CarTypeObject();

		if(!data.isNull("type_id")){
			carType.setTypeId(data.getInt("type_id"));

			if(!data.isNull("name")){
				carType.setName(data.getString("name"));
			}

			if(!data.isNull("icon")){
				carType.setIcon(data.getString("icon"));
			}

			if(!data.isNull("order")){
				carType.setOrder(data.getInt("order"));
			}
		}

		return carType;
	}

	public static BaseObject createBaseObject(JSONObject data) throws JSONException{
		BaseObject base = new BaseObject();

		if(!data.isNull("base_id")){
			// The base id is read as a string, while company_id below is read as an integer.
			base.setBaseId(data.getString("base_id"));

			if(!data.isNull("name")){
				base.setName(data.getString("name"));
			}

			if(!data.isNull("company_id")){
				base.setCompanyId(data.getInt("company_id"));
			}
		}

		return base;
	}

	/**
	 * Builds an account; name and number are read only when account_id is present, otherwise the
	 * result is an empty AccountObject.
	 */
	public static AccountObject createAccountObject(JSONObject data) throws JSONException{
		AccountObject acc = new AccountObject();	

		if(!data.isNull("account_id")){
			acc.setAccountId(data.getInt("account_id"));

			if(!data.isNull("name")){
				acc.setName(data.getString("name"));
			}

			if(!data.isNull("account_number")){
				acc.setAccountNumber(data.getInt("account_number"));
			}
		}

		return acc;
	}

	/**
	 * Chooses the employee builder the same way createJobObjectFromJSON does. The flat key
	 * employee_employee_id wins, then employee_id, and with neither the result is null.
	 */
	public static EmployeeObject createEmployeeObjectFromJson(String json) throws JSONException{
		JSONObject data = new JSONObject(json);

		if(!data.isNull("employee_employee_id")){
			return createEmployeeObjectFromJsonOldFormat(json);
		}else if(!data.isNull("employee_id")){
			return createEmployeeObject(data);
		}else{
			return null;
		}
	}

	/**
	 * Builds an employee from the flat shape. The employee's own fields use an employee_ prefix,
	 * while the related location, car type and base use location_, car_type_ and base_ prefixes.
	 */
	public static EmployeeObject createEmployeeObjectFromJsonOldFormat(String json) throws JSONException{

		JSONObject data = new JSONObject(json);

		EmployeeObject emp = new EmployeeObject();

		if(!data.isNull("employee_employee_id")){
			emp.setEmployeeId(data.getInt("employee_employee_id"));		
		}

		if(!data.isNull("employee_first_name")){
			emp.setFirstName(data.getString("employee_first_name"));
		}

		if(!data.isNull("employee_last_name")){
			emp.setLastName(data.getString("employee_last_name"));
		}

		if(!data.isNull("employee_email")){
			emp.setEmail(data.getString("employee_email"));
		}

		if(!data.isNull("employee_hash")){
			emp.setHash(data.getString("employee_hash"));
		}

		if(!data.isNull("employee_is_driver")){
			emp.setDriver(data.getInt("employee_is_driver") == 1);
		}

		if(!data.isNull("employee_is_active")){
			emp.setActive(data.getInt("employee_is_active") == 1);
		}

		if(!data.isNull("employee_is_deleted")){
			emp.setDeleted(data.getInt("employee_is_deleted") == 1);
		}

		if(!data.isNull("employee_driver_number")){
			emp.setDriverNumber(data.getInt("employee_driver_number"));
		}

		if(!data.isNull("employee_transactions_balance")){
			emp.setTransactionsBalance(data.getDouble("employee_transactions_balance"));
		}

		if(!data.isNull("employee_primary_phone")){
			emp.setPrimaryPhone(data.getString("employee_primary_phone"));
		}

		if(!data.isNull("employee_secondary_phone")){
			emp.setSecondaryPhone(data.getString("employee_secondary_phone"));
		}

		if(!data.isNull("employee_social_security_number")){
			emp.setSocialSecurityNumber(data.getString("employee_social_security_number"));
		}

		if(!data.isNull("employee_date_of_birth")){
			emp.setDateOfBirth(data.getString("employee_date_of_birth"));
		}

		if(!data.isNull("employee_hack_license_number")){
			emp.setHackLicenseNumber(data.getString("employee_hack_license_number"));
		}

		if(!data.isNull("employee_hack_license_expiration")){
			emp.setHackLicenseExpiration(data.getString("employee_hack_license_expiration"));
		}

		if(!data.isNull("employee_driver_license_number")){
			emp.setDriverLicenseNumber(data.getString("employee_driver_license_number"));
		}

		if(!data.isNull("employee_driver_license_expiration")){
			emp.setDriverLicenseExpiration(data.getString("employee_driver_license_expiration"));
		}

		if(!data.isNull("employee_driver_license_class")){
			emp.setDriverLicenseClass(data.getString("employee_driver_license_class"));
		}

		// These keys match what getLocationObjectFromJobByPrefix(data, "location_") reads, with
		// the same rule that nothing is built without the id.
		if(!data.isNull("location_location_id")){

			LocationObject location = new LocationObject();

			location.setLocationId(data.getInt("location_location_id"));

			if(!data.isNull("location_latitude")){
				location.setLatitude(data.getDouble("location_latitude"));
			}

			if(!data.isNull("location_longitude")){
				location.setLongitude(data.getDouble("location_longitude"));
			}

			if(!data.isNull("location_address")){
				location.setAddress(data.getString("location_address"));
			}

			if(!data.isNull("location_address_two")){
				location.setAddressTwo(data.getString("location_address_two"));
			}

			if(!data.isNull("location_city")){
				location.setCity(data.getString("location_city"));
			}

			if(!data.isNull("location_state")){
				location.setState(data.getString("location_state"));
			}

			if(!data.isNull("location_postal_code")){
				location.setPostalCode(data.getString("location_postal_code"));
			}

			if(!data.isNull("location_long_name")){
				location.setLongName(data.getString("location_long_name"));
			}

			if(!data.isNull("location_short_name")){
				location.setShortName(data.getString("location_short_name"));
			}

			emp.setLocation(location);
		}

		if(!data.isNull("employee_car_make")){
			emp.setCarMake(data.getString("employee_car_make"));
		}

		if(!data.isNull("employee_car_model")){
			emp.setCarModel(data.getString("employee_car_model"));
		}

		if(!data.isNull("employee_car_year")){
			emp.setCarYear(data.getString("employee_car_year"));
		}

		if(!data.isNull("employee_car_color")){
			emp.setCarColor(data.getString("employee_car_color"));
		}

		if(!data.isNull("employee_registration_number")){
			emp.setRegistrationNumber(data.getString("employee_registration_number"));
		}

		if(!data.isNull("employee_registration_expiration")){
			emp.setRegistrationExpiration(data.getString("employee_registration_expiration"));
		}

		if(!data.isNull("employee_license_plate_number")){
			emp.setLicensePlateNumber(data.getString("employee_license_plate_number"));
		}

		if(!data.isNull("employee_insurance_policy_number")){
			emp.setInsurancePolicyNumber(data.getString("employee_insurance_policy_number"));
		}
	
		if(!data.isNull("employee_insurance_provider_name")){
			emp.setInsuranceProviderName(data.getString("employee_insurance_provider_name"));
		}

		if(!data.isNull("employee_insurance_expiration_date")){
			emp.setInsuranceExpirationDate(data.getString("employee_insurance_expiration_date"));
		}

		if(!data.isNull("employee_tlc_number")){
			emp.setTlcNumber(data.getString("employee_tlc_number"));
		}

		if(!data.isNull("employee_tlc_inspection_date")){
			emp.setTlcInspectionDate(data.getString("employee_tlc_inspection_date"));
		}

		if(!data.isNull("employee_tlc_inspection_expiration_date")){
			emp.setTlcInspectionExpirationDate(data.getString("employee_tlc_inspection_expiration_date"));
		}

		if(!data.isNull("employee_tlc_expiration_date")){
			emp.setTlcExpirationDate(data.getString("employee_tlc_expiration_date"));
		}

		// The flat car type fields are car_type_type_id, car_type_name, car_type_icon and
		// car_type_order. The object is attached only when the id exists.
		if(!data.isNull("car_type_type_id")){

			CarTypeObject carType = new CarTypeObject();

			carType.setTypeId(data.getInt("car_type_type_id"));

			if(!data.isNull("car_type_name")){
				carType.setName(data.getString("car_type_name"));
			}

			if(!data.isNull("car_type_icon")){
				carType.setIcon(data.getString("car_type_icon"));
			}

			if(!data.isNull("car_type_order")){
				carType.setOrder(data.getInt("car_type_order"));
			}

			emp.setCarType(carType);
		}

		if(!data.isNull("_employee_options")){
			// Options are packed as "id|name|alternate" text here, parsed by
			// createOptionObjectsOldFormat.
			emp.setOptions(createOptionObjectsOldFormat(data.getString("_employee_options")));
		}

		CompanyObject company = new CompanyObject();
		// employee_company_id is read without a null check. A flat employee payload must therefore
		// carry it as an integer, or the JSONException aborts the whole employee.
		company.setCompanyId(data.getInt("employee_company_id"));
		emp.setCompany(company);

		// The base id is read as a string, matching createBaseObject.
		if(!data.isNull("base_base_id")){
			BaseObject base = new BaseObject();
			base.setBaseId(data.getString("base_base_id"));

			if(!data.isNull("base_name")){
				base.setName(data.getString("base_name"));
			}

			if(!data.isNull("base_company_id")){
				base.setCompanyId(data.getInt("base_company_id"));
			}

			emp.setBase(base);
		}

		return emp;
	}

	/**
	 * Parses a comma-separated list of "typeId|name|order|icon" entries; note that order comes
	 * before icon. Example: "1|Sedan|2|car.png,3|Van|1|van.png" yields two car types, ids 1 and 3
	 * with orders 2 and 1. The input has no null or format checks. An empty string still splits
	 * into one empty entry, and parseInt("") then throws NumberFormatException. An entry with
	 * fewer than four parts throws ArrayIndexOutOfBoundsException. Both are unchecked and pass
	 * straight to the caller.
	 */
	public static ArrayList<CarTypeObject> createCarTypeObject(String typeString){
		ArrayList<CarTypeObject> list = new ArrayList<CarTypeObject>();
		String[] items = typeString.split(",");
		for(int i =0; i<items.length; i++){
			String item = items[i];
			// The bar is escaped because split takes a regular expression, where a bare "|" means
			// alternation.
			String[] itemObjs = item.split("\\|");
			CarTypeObject carType = new CarTypeObject();
			// String.split drops trailing empty parts, so an entry such as "1|Sedan|2|" has only
			// three parts and reading the icon fails.
			carType.setTypeId(Integer.parseInt(itemObjs[0]));
			carType.setName(itemObjs[1]);
			carType.setOrder(Integer.parseInt(itemObjs[2]));
			carType.setIcon(itemObjs[3]);
			list.add(carType);
		}
		return list;
	}

	/**
	 * Builds car types from an array of objects. Every element is added, even one without a
	 * type_id, which then keeps CarTypeObject's defaults. A JSONException, such as an element that
	 * is not an object, is printed and ends the loop. The types read so far are returned, so this
	 * overload never throws JSONException to its caller.
	 */
	public static ArrayList<CarTypeObject> createCarTypeObject(JSONArray items){
		ArrayList<CarTypeObject> list = new ArrayList<CarTypeObject>();

		try {
			for(int i =0; i<items.length(); i++){
				JSONObject data = items.getJSONObject(i);
				CarTypeObject carType = new CarTypeObject();
				if(!data.isNull("type_id")){
					carType.setTypeId(data.getInt("type_id"));
				}
				if(!data.isNull("name")){
					carType.setName(data.getString("name"));
				}
				if(!data.isNull("order")){
					carType.setOrder(data.getInt("order"));
				}
				if(!data.isNull("icon")){
					carType.setIcon(data.getString("icon"));
				}
				list.add(carType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses comma-separated "id|name|alternateName" entries. Example: "4|Pets|Pet friendly" gives
	 * one option with id 4, name "Pets" and alternate name "Pet friendly". Empty input or an entry
	 * with fewer than three parts throws unchecked exceptions, as in the car type string parser.
	 */
	public static ArrayList<OptionObject> createOptionObjectsOldFormat(String options){
		ArrayList<OptionObject> list = new ArrayList<OptionObject>();
		String[] items = options.split(",");

		for(int i=0; i<items.length;i++){
			String item = items[i];
			String[] itemObjs = item.split("\\|");
			OptionObject optionObj = new OptionObject();

			optionObj.setOptionId(Integer.parseInt(itemObjs[0]));
			optionObj.setName(itemObjs[1]);
			optionObj.setAlternateName(itemObjs[2]);

			list.add(optionObj);
		}

		return list;
	}

	/**
	 * Builds options from a JSON array. A null array gives an empty list. Each element is read
	 * with getString and parsed again as its own JSONObject.
	 */
	public static ArrayList<OptionObject> createOptionObjects(JSONArray options){

		ArrayList<OptionObject> list = new ArrayList<OptionObject>();

		if(options != null){
			try {
				for(int i=0; i<options.length();i++){

					JSONObject jsonObject = new JSONObject(options.getString(i));
					OptionObject optionObj = new OptionObject();

					// This builder tests keys with has rather than isNull, so a key holding JSON
					// null is still read. Any JSONException is printed and ends the loop,
					// returning the options read so far.
					if(jsonObject.has("option_id")){
						optionObj.setOptionId(jsonObject.getInt("option_id"));
					}

					if(jsonObject.has("name")){
						optionObj.setName(jsonObject.getString("name"));
					}

					if(jsonObject.has("alternate_name")){
						optionObj.setAlternateName(jsonObject.getString("alternate_name"));
					}

					list.add(optionObj);
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Chooses the message builder by the type of the message value. A string means the nested
	 * shape, where message text sits at the top level. Any other non-null value leads to the old
	 * shape, which expects an object holding the text, date and id. A missing or null message
	 * yields null. Both builders parse the string again.
	 */
	public static MessageObject createMessageObjectFromJson(String json) throws JSONException{

		JSONObject data = new JSONObject(json);

		if(!data.isNull("message")){

			Object obj = data.get("message");

			if(obj instanceof String){
				return createMessageObject(json);
			}else{
				return createMessageObjectFromJSONOldFormat(json);
			}

		}else{
			return null;
		}
	}

	/**
	 * Builds a message whose text, date and id are top-level keys. The company carries only its
	 * id, and each user carries only id, first name and last name.
	 */
	public static MessageObject createMessageObject(String json) throws JSONException{

		JSONObject data = new JSONObject(json);
		MessageObject msg = new MessageObject();

		if(!data.isNull("message")){
			msg.setMessage(data.getString("message"));
		}

		if(!data.isNull("date_created")){
			msg.setDateCreated(data.getString("date_created"));
		}

		if(!data.isNull("message_id")){
			msg.setMessageId(data.getInt("message_id"));
		}

		if(!data.isNull("company")){
			JSONObject jsonCompany = data.getJSONObject("company");

			CompanyObject company = new CompanyObject();

			if(!jsonCompany.isNull("company_id")){
				company.setCompanyId(jsonCompany.getInt("company_id"));
			}

			msg.setCompany(company);
		}

		if(!data.isNull("from_user")){
			JSONObject tmp = data.getJSONObject("from_user");
			EmployeeObject fromUser = new EmployeeObject();

			if(!tmp.isNull("employee_id")){
				fromUser.setEmployeeId(tmp.getInt("employee_id"));
			}

			if(!tmp.isNull("first_name")){
				fromUser.setFirstName(tmp.getString("first_name"));
			}

			if(!tmp.isNull("last_name")){
				fromUser.setLastName(tmp.getString("last_name"));
			}

			msg.setFromUser(fromUser);
		}

		if(!data.isNull("to_user")){
			JSONObject tmp = data.getJSONObject("to_user");
			EmployeeObject toUser = new EmployeeObject();

			if(!tmp.isNull("employee_id")){
				toUser.setEmployeeId(tmp.getInt("employee_id"));
			}

			if(!tmp.isNull("first_name")){
				toUser.setFirstName(tmp.getString("first_name"));
			}

			if(!tmp.isNull("last_name")){
				toUser.setLastName(tmp.getString("last_name"));
			}

			msg.setToUser(toUser);
		}

		return msg;
	}

	/**
	 * Builds a message whose text, date and id sit inside a nested message object. Company and
	 * users are read exactly as in createMessageObject.
	 */
	public static MessageObject createMessageObjectFromJSONOldFormat(String json) throws JSONException{

		JSONObject data = new JSONObject(json);
		MessageObject msg = new MessageObject();

		if(!data.isNull("message")){

			// The dispatcher sends here any non-string message value. getJSONObject throws if that
			// value is not an object, for example a number.
			JSONObject tmp = data.getJSONObject("message");

			if(!tmp.isNull("message")){
				msg.setMessage(tmp.getString("message"));
			}

			if(!tmp.isNull("date_created")){
				msg.setDateCreated(tmp.getString("date_created"));
			}

			if(!tmp.isNull("message_id")){
				msg.setMessageId(tmp.getInt("message_id"));
			}
		}

		if(!data.isNull("company")){
			JSONObject jsonCompany = data.getJSONObject("company");

			CompanyObject company = new CompanyObject();

			if(!jsonCompany.isNull("company_id")){
				company.setCompanyId(jsonCompany.getInt("company_id"));
			}

			msg.setCompany(company);
		}

		if(!data.isNull("from_user")){
			JSONObject tmp = data.getJSONObject("from_user");
			EmployeeObject fromUser = new EmployeeObject();

			if(!tmp.isNull("employee_id")){
				fromUser.setEmployeeId(tmp.getInt("employee_id"));
			}

			if(!tmp.isNull("first_name")){
				fromUser.setFirstName(tmp.getString("first_name"));
			}

			if(!tmp.isNull("last_name")){
				fromUser.setLastName(tmp.getString("last_name"));
			}

			msg.setFromUser(fromUser);
		}

		if(!data.isNull("to_user")){
			JSONObject tmp = data.getJSONObject("to_user");
			EmployeeObject toUser = new EmployeeObject();

			if(!tmp.isNull("employee_id")){
				toUser.setEmployeeId(tmp.getInt("employee_id"));
			}

			if(!tmp.isNull("first_name")){
				toUser.setFirstName(tmp.getString("first_name"));
			}

			if(!tmp.isNull("last_name")){
				toUser.setLastName(tmp.getString("last_name"));
			}

			msg.setToUser(toUser);
		}

		return msg;
	}


	/**
	 * Builds a company from a nested object. Every field is read only when company_id is non-null;
	 * otherwise an empty CompanyObject is returned.
	 */
	public static CompanyObject createCompanyObject(JSONObject data) throws JSONException{
		CompanyObject comp = new CompanyObject();
		if(!data.isNull("company_id")){

			if(!data.isNull("company_id")){
				comp.setCompanyId(data.getInt("company_id"));
			}

			if(!data.isNull("name")){
				comp.setName(data.getString("name"));
			}

			if(!data.isNull("subdomain")){
				comp.setSubdomain(data.getString("subdomain"));
			}

			if(!data.isNull("is_active")){
				comp.setIsActive(data.getInt("is_active") == 1 ? true : false);
			}

			if(!data.isNull("phone")){
				comp.setPhone(data.getString("phone"));
			}

			if(!data.isNull("location")){
				// The location goes through createLocationObject, so it gets fields only when it
				// has its own location_id.
				comp.setLocation(createLocationObject(data.getJSONObject("location")));
			}

			if(!data.isNull("settings")){
				// The settings object is converted with Gson into a String-to-String map. The
				// anonymous TypeToken subclass keeps the generic type that erasure would otherwise
				// drop.
				Gson gson = new Gson();

				HashMap<String, String> myMap = gson.fromJson(data.getJSONObject("settings").toString(), new TypeToken<HashMap<String, String>>() {}.getType());

				comp.setSettings(myMap);
			}
		}
		return comp;
	}
	
	
	/**
	 * Chooses the company builder: company_company_id selects the flat path, company_id the nested
	 * one, and neither gives null.
	 */
	public static CompanyObject createCompanyObjectFromJson(String json) throws JSONException{
		JSONObject data = new JSONObject(json);

		if(!data.isNull("company_company_id")){
			return createCompanyObjectFromJsonOldFormat(json);
		}else if(!data.isNull("company_id")){
			return createCompanyObject(data);
		}else{
			return null;
		}
	}


	public static CompanyObject createCompanyObjectFromJsonOldFormat(String json) throws JSONException{
		JSONObject data = new JSONObject(json);

		CompanyObject comp = new CompanyObject();

		// The flat format prefixes the company's own fields with "company_", as its detection
		// above on company_company_id shows.
		if(!data.isNull("company_company_id")){
			comp.setCompanyId(data.getInt("company_company_id"));
		}

		if(!data.isNull("company_name")){
			comp.setName(data.getString("company_name"));
		}

		if(!data.isNull("company_subdomain")){
			comp.setSubdomain(data.getString("company_subdomain"));
		}

		if(!data.isNull("company_is_active")){
			comp.setIsActive(data.getInt("company_is_active") == 1 ? true : false);
		}

		if(!data.isNull("company_phone")){
			comp.setPhone(data.getString("company_phone"));
		}

		// Unlike createLocationObject, this copies each location field on its own, so a location
		// without location_id still gets its address and coordinates.
		if(!data.isNull("location")){

			JSONObject loc = data.getJSONObject("location");
			LocationObject location = new LocationObject();

			if(!loc.isNull("location_id")){
				location.setLocationId(loc.getInt("location_id"));
			}

			if(!loc.isNull("latitude")){
				location.setLatitude(loc.getDouble("latitude"));
			}

			if(!loc.isNull("longitude")){
				location.setLongitude(loc.getDouble("longitude"));
			}

			if(!loc.isNull("address")){
				location.setAddress(loc.getString("address"));
			}

			if(!loc.isNull("address_two")){
				location.setAddressTwo(loc.getString("address_two"));
			}

			if(!loc.isNull("city")){
				location.setCity(loc.getString("city"));
			}

			if(!loc.isNull("state")){
				location.setState(loc.getString("state"));
			}

			if(!loc.isNull("postal_code")){
				location.setPostalCode(loc.getString("postal_code"));
			}

			if(!loc.isNull("long_name")){
				location.setLongName(loc.getString("long_name"));
			}

			if(!loc.isNull("short_name")){
				location.setShortName(loc.getString("short_name"));
			}

			comp.setLocation(location);
		}

		// The settings are converted the same way as in createCompanyObject.
		if(!data.isNull("settings")){

			Gson gson = new Gson();

			HashMap<String, String> myMap = gson.fromJson(data.getJSONObject("settings").toString(), new TypeToken<HashMap<String, String>>() {}.getType());

			comp.setSettings(myMap);
		}

		return comp;
	}

	/**
	 * Builds one recorded point of a location history; every field is optional and read
	 * independently.
	 */
	public static LocationHistoryPath createLocationHistoryPath(JSONObject path) throws JSONException{

		LocationHistoryPath lp = new LocationHistoryPath();

		if(!path.isNull("latitude")){
			lp.setLatitude(path.getDouble("latitude"));
		}

		if(!path.isNull("longitude")){
			lp.setLongitude(path.getDouble("longitude"));
		}

		if(!path.isNull("accuracy")){
			lp.setAccuracy(path.getDouble("accuracy"));
		}

		if(!path.isNull("job_id")){
			lp.setJobId(path.getInt("job_id"));
		}

		if(!path.isNull("distance_away")){
			lp.setDistanceAway(path.getDouble("distance_away"));
		}

		if(!path.isNull("date_created")){
			lp.setDateCreated(path.getString("date_created"));
		}

		return lp;
	}

	/**
	 * Builds a location history: distance maps to the total distance and time to the total time,
	 * and each paths entry becomes a LocationHistoryPath.
	 */
	public static LocationHistoryObject createLocationHistoryObject(JSONObject data) throws JSONException{

		LocationHistoryObject lo = new LocationHistoryObject();

		if(!data.isNull("distance")){
			lo.setTotalDistance(data.getDouble("distance"));
		}

		if(!data.isNull("time")){
			lo.setTotalTime(data.getDouble("time"));
		}

		if(!data.isNull("paths")){

			JSONArray paths = data.getJSONArray("paths");
			ArrayList<LocationHistoryPath> pathObjs = new ArrayList<LocationHistoryPath>();

			for(int i=0; i<paths.length();i++){

				LocationHistoryPath lp = createLocationHistoryPath(paths.getJSONObject(i));
				pathObjs.add(lp);
				// The same list is set again on each pass, so after the loop the history holds
				// every path. An empty paths array never reaches this line and leaves the paths
				// unset.
				lo.setPaths(pathObjs);
			}
		}
		return lo;
	}

	/**
	 * Builds the job's stops in array order, skipping those whose status reports cancelled. A
	 * JSONException is printed and ends the loop, returning the stops kept so far, so this method
	 * never throws JSONException.
	 */
	public static ArrayList<JobStopObject> createStopsArray(JSONArray items) {
		ArrayList<JobStopObject> list = new ArrayList<JobStopObject>();

		try {
			for(int i =0; i<items.length(); i++){
				JSONObject data = items.getJSONObject(i);

				JobStopObject stopObject = new JobStopObject();

				if (!data.isNull("type")) {
					stopObject.setType(data.getString("type"));
				}

				if (!data.isNull("job_stop_id")) {
					stopObject.setJobStopId(data.getInt("job_stop_id"));
				}

				if (!data.isNull("job_id")) {
					stopObject.setJobId(data.getInt("job_id"));
				}

				if (!data.isNull("order")) {
					stopObject.setOrder(data.getInt("order"));
				}

				if (!data.isNull("status")) {
					// The status must be read before the cancellation check below, which decides
					// whether the stop is kept at all.
					stopObject.setStatus(createJobStatusObject(data.getJSONObject("status")));
				}

				// cancelled stops are left out of the list
				if (!stopObject.getStatus().isCancelled()) {
					// Locations are parsed only for stops that are kept, so a cancelled stop's
					// location data is never read.
					if (!data.isNull("location")) {
						stopObject.setLocation(createLocationObject(data.getJSONObject("location")));
					}
					if (!data.isNull("actual_location")) {
						stopObject.setActualLocation(createLocationObject(data.getJSONObject("actual_location")));
					}

					list.add(stopObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

/*
 * Single-method callback that hands an EmployeeObject to its caller on completion.
 */
package com.zensatra.drivermodule.api.callback;

import com.zensatra.drivermodule.model.EmployeeObject;

public interface ApiEmployeeCallback {
     public void onComplete(EmployeeObject employee);
 }

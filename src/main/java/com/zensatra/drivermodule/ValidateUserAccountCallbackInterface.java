package com.zensatra.drivermodule;

/**
 * Told whether the stored session still belongs to a valid employee.
 */
public interface ValidateUserAccountCallbackInterface {
    public void onComplete(boolean isValid);
}

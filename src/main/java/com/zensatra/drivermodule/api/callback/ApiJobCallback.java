/*
 * Single-method callback that hands a JobObject to its caller on completion.
 */
package com.zensatra.drivermodule.api.callback;

import com.zensatra.drivermodule.model.JobObject;

public interface ApiJobCallback {
    public void onComplete(JobObject job);
}

/*
 * Single-method callback that hands a MessageObject to its caller on completion.
 */
package com.zensatra.drivermodule.api.callback;

import com.zensatra.drivermodule.model.MessageObject;

public interface ApiMessageCallback {
    public void onComplete(MessageObject message);
}

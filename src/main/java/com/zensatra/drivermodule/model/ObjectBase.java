package com.zensatra.drivermodule.model;

import com.google.gson.Gson;

/**
 * Base of the models: each can be written as JSON with Gson and read back with its fromJson.
 */
public class ObjectBase {

    public String toJson() {
        return new Gson().toJson(this);
    }
}

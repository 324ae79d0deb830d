/*
 * Record of a base's string id, company id and name. Each setter returns the object so calls
 * chain, and here the name setter accepts empty and null values unchanged.
 */
package com.zensatra.drivermodule.model;

public class BaseObject extends ObjectBase {
    private String baseId;
    private Integer companyId;
    private String name;

    public String getBaseId() {
        return baseId;
    }

    public BaseObject setBaseId(String baseId) {
        this.baseId = baseId;
        return this;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public BaseObject setCompanyId(Integer companyId) {
        this.companyId = companyId;
        return this;
    }

    public String getName() {
        return name;
    }

    public BaseObject setName(String name) {
        this.name = name;
        return this;
    }
}

/*
 * A car category with an id, a name, an order number and an icon, built through chained setters.
 * Only the name setter rejects empty strings.
 */
package com.zensatra.drivermodule.model;

public class CarTypeObject extends ObjectBase {
    private Integer typeId;
    private String name;
    private Integer order;
    private String icon;

    public Integer getTypeId() {
        return typeId;
    }

    public CarTypeObject setTypeId(Integer typeId) {
        this.typeId = typeId;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * An empty name leaves the previous name in place, and a null name throws
     * NullPointerException.
     */
    public CarTypeObject setName(String name) {
        if (!name.isEmpty()) {
            this.name = name;
        }
        return this;
    }

    public Integer getOrder() {
        return order;
    }

    public CarTypeObject setOrder(Integer order) {
        this.order = order;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public CarTypeObject setIcon(String icon) {
        this.icon = icon;
        return this;
    }
}

/*
 * Holds an account's id, number and name, and each setter returns the same object so that calls
 * can be chained.
 */
package com.zensatra.drivermodule.model;

public class AccountObject extends ObjectBase {
    private Integer accountId;
    private Integer accountNumber;
    private String name;

    public Integer getAccountId() {
        return accountId;
    }

    public AccountObject setAccountId(Integer accountId) {
        this.accountId = accountId;
        return this;
    }

    public Integer getAccountNumber() {
        return accountNumber;
    }

    public AccountObject setAccountNumber(Integer accountNumber) {
        this.accountNumber = accountNumber;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * An empty name is ignored and any earlier name is kept; a null name throws
     * NullPointerException from isEmpty.
     */
    public AccountObject setName(String name) {
        if (!name.isEmpty()) {
            this.name = name;
        }

        return this;
    }
}

/*
 * A model of one message between dispatch and a driver: its id, its text, the server's creation
 * date, the company, the sender and the receiver. Fields start as null, and each setter returns
 * this so calls can be chained.
 */
package com.zensatra.drivermodule.model;

/**
 * A message between dispatch and a driver. Setters return this.
 */
public class MessageObject extends ObjectBase {

    private Integer messageId;
    private String message;
    private String dateCreated;
    /**
     * BaseActivity shows such a message in a dialog after ObjectFactory builds it from a
     * broadcast's JSON.
     */
    private CompanyObject company;
    /**
     * The sender and the receiver, each held as a whole EmployeeObject rather than an id.
     */
    private EmployeeObject fromUser;
    private EmployeeObject toUser;

    public Integer getMessageId() {
        return messageId;
    }

    public MessageObject setMessageId(Integer messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public MessageObject setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public MessageObject setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
        return this;
    }

    public CompanyObject getCompany() {
        return company;
    }

    public MessageObject setCompany(CompanyObject company) {
        this.company = company;
        return this;
    }

    public EmployeeObject getFromUser() {
        return fromUser;
    }

    public MessageObject setFromUser(EmployeeObject fromUser) {
        this.fromUser = fromUser;
        return this;
    }

    public EmployeeObject getToUser() {
        return toUser;
    }

    public MessageObject setToUser(EmployeeObject toUser) {
        this.toUser = toUser;
        return this;
    }
}

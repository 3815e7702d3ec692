/*
 * Plain data holder for one received-life record: an id, sender and recipient ids and a name, each
 * set and read through paired accessors with no checks.
 */
package com.drarotra.dinorun;

public class ReceivedLife {
    private String id;
    private String sender_id;
    private String recipient_id;
    private String name;

    ReceivedLife() {

    }
    public void setId(String id) { this.id = id;}
    public String getId() { return id;}
    public void setSender_id(String user_id) { this.sender_id = user_id;}
    public String getSender_id() { return sender_id;}
    public void setRecipient_id(String user_id) { this.recipient_id = user_id;}
    public String getRecipient_id() { return recipient_id;}
    public void setName(String name) { this.name = name;}
    public String getName() { return name;}
}

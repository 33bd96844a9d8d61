/*
 * Holds a timed event's five values between its start and its end. The getters and setters do no
 * checks, so each field stays null or zero until it is set.
 */
package com.alnonia.mobiledissector.collector.event;

import java.util.Date;

/**
 * A timed event that was started and not yet ended.
 */
public class EventInfo {

    private String action;
    private String category;
    private String label;
    private int value;
    /**
     * Null until setStartTime is called; nothing here records when the event ends.
     */
    private Date startTime;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}

package com.netease.house.record;

import java.io.Serializable;

/**
 * One follow-up record, a row of table house. Passed between screens as the "record" extra.
 */
public class Record implements Serializable {

    /**
     * Fixed so that records serialized into intent extras read back after field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row id from the AUTOINCREMENT column; deleteRecord uses it.
     */
    private int id;
    /**
     * When the follow-up happens, epoch milliseconds (column timer).
     */
    private long time;
    private String content;
    /**
     * Record type 0 to 6, see AddRecordActivity.RecordType.
     */
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

/*
 * Holds one minute slot of the clock: its start time and the kind of recording at that minute, as
 * one of four int codes, each with its own check.
 */
package com.vallevan.widget.camerahistory;

import java.util.Date;

public class DateTimeEntity {

    private Date date;

    public static final int	DATA_TYPE_NONE		= 0;
    public static final int	DATA_TYPE_SCH		= 1;
    public static final int	DATA_TYPE_EVT		= 2;
    public static final int	DATA_TYPE_SENSOR_DOOR		= 3;
    /**
     * Stays 0, DATA_TYPE_NONE, until set; any other unknown value matches none of the four checks.
     */
    private int dataType;

    public void setDate(Date date){
        this.date = date;
    }

    public Date getDate(){
        return date;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isEvent() {
        return dataType == DATA_TYPE_EVT;
    }

    public boolean isSch() {
        return dataType == DATA_TYPE_SCH;
    }

    public boolean isNone() {
        return dataType == DATA_TYPE_NONE;
    }

    public boolean isDoorSensor(){
        return dataType == DATA_TYPE_SENSOR_DOOR;
    }
}

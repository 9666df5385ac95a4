/*
 * Holds one sleep record as a plain value object made up only of strings, with no parsing,
 * conversion or checks between fields. Callers fill it through the setters and read it back
 * through the getters, and it can be passed on through Java serialization.
 */
package com.jalverix.jalverix.VO;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * renaming a field changes it, and objects serialized earlier then fail to deserialize.
 */
public class VoSleepDataList implements Serializable{
    /**
     * Each field starts as an empty string, so a fresh object returns "" rather than null. The
     * fields are package-private, so code in the same package can bypass the setters.
     */
    String  mStringSleepID="",
            mStringRandomNumber="",
            mStringStartDateTime="",
            mStringEndDateTime="",
            mStringDate="",
            mStringValue="",
            mStringTimeDiffrence="",
            mStringTotlaTime="",
            mStringStartTime="",
            mStringEndTime="";
    public String getmStringSleepID() {
        return mStringSleepID;
    }

    /**
     * Each setter stores its argument as given. Passing null replaces the empty default, and the
     * matching getter then returns null.
     */
    public void setmStringSleepID(String mStringSleepID) {
        this.mStringSleepID = mStringSleepID;
    }

    public String getmStringRandomNumber() {
        return mStringRandomNumber;
    }

    public void setmStringRandomNumber(String mStringRandomNumber) {
        this.mStringRandomNumber = mStringRandomNumber;
    }

    public String getmStringStartDateTime() {
        return mStringStartDateTime;
    }

    public void setmStringStartDateTime(String mStringStartDateTime) {
        this.mStringStartDateTime = mStringStartDateTime;
    }

    public String getmStringEndDateTime() {
        return mStringEndDateTime;
    }

    public void setmStringEndDateTime(String mStringEndDateTime) {
        this.mStringEndDateTime = mStringEndDateTime;
    }

    public String getmStringDate() {
        return mStringDate;
    }

    public void setmStringDate(String mStringDate) {
        this.mStringDate = mStringDate;
    }

    public String getmStringValue() {
        return mStringValue;
    }

    public void setmStringValue(String mStringValue) {
        this.mStringValue = mStringValue;
    }

    /**
     * The time difference and total time are stored values. Nothing here derives them from the
     * start and end fields, so callers must keep them consistent.
     */
    public String getmStringTimeDiffrence() {
        return mStringTimeDiffrence;
    }

    public void setmStringTimeDiffrence(String mStringTimeDiffrence) {
        this.mStringTimeDiffrence = mStringTimeDiffrence;
    }

    public String getmStringTotlaTime() {
        return mStringTotlaTime;
    }

    public void setmStringTotlaTime(String mStringTotlaTime) {
        this.mStringTotlaTime = mStringTotlaTime;
    }

    public String getmStringStartTime() {
        return mStringStartTime;
    }

    public void setmStringStartTime(String mStringStartTime) {
        this.mStringStartTime = mStringStartTime;
    }

    public String getmStringEndTime() {
        return mStringEndTime;
    }

    public void setmStringEndTime(String mStringEndTime) {
        this.mStringEndTime = mStringEndTime;
    }












}

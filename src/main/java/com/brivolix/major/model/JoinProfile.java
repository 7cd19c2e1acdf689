/*
 * Extends the base record with a member's photo URL, call name, degree, majors at three levels,
 * job start, duty and direction, all read from one JSON object. parseJson reuses the base class
 * for id, name and type, then fills each field from its snake_case key through the setter, and the
 * getters return them. Unlike the consult profile, the string fields start as null, so they are
 * non-null only after parseJson has run.
 */
package com.brivolix.major.model;

import java.io.Serializable;

import org.json.JSONObject;

public class JoinProfile extends BaseRecord implements Serializable {
    private int memberId;
    private String photoUrl;
    private String callName;
    private String degree;
    private String bachelorMajor;
    private String masterMajor;
    private String doctorMajor;
    private String jobBegin;
    private String jobDuty;
    private String direction;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * The base class runs first so id, name and type are set; each optString call returns an empty
     * string for an absent key, so after parsing no field here is null, and an absent member_id
     * gives 0.
     */
    @Override
    public void parseJson(JSONObject jsonObject){
        super.parseJson(jsonObject);
        setMemberId(jsonObject.optInt("member_id"));
        setPhotoUrl(jsonObject.optString("photo_url"));
        setCallName(jsonObject.optString("call_name"));
        setDegree(jsonObject.optString("degree"));
        setBachelorMajor(jsonObject.optString("bachelor_major"));
        setMasterMajor(jsonObject.optString("master_major"));
        setDoctorMajor(jsonObject.optString("doctor_major"));
        setJobBegin(jsonObject.optString("job_begin"));
        setJobDuty(jsonObject.optString("job_duty"));
        setDirection(jsonObject.optString("direction"));
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCallName() {
        return callName;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getDegree() {
        return degree;
    }

    public void setBachelorMajor(String bachelorMajor) {
        this.bachelorMajor = bachelorMajor;
    }

    public String getBachelorMajor() {
        return bachelorMajor;
    }

    public void setMasterMajor(String masterMajor) {
        this.masterMajor = masterMajor;
    }

    public String getMasterMajor() {
        return masterMajor;
    }

    public void setDoctorMajor(String doctorMajor) {
        this.doctorMajor = doctorMajor;
    }

    public String getDoctorMajor() {
        return doctorMajor;
    }

    public void setJobBegin(String jobBegin) {
        this.jobBegin = jobBegin;
    }

    public String getJobBegin() {
        return jobBegin;
    }

    public void setJobDuty(String jobDuty) {
        this.jobDuty = jobDuty;
    }

    public String getJobDuty() {
        return jobDuty;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }
}

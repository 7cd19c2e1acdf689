/*
 * Extends the base record with a member id, five intended-major strings and an introduction, all
 * read from one JSON object. parseJson first lets the base class take id, name and type, then
 * fills the rest from snake_case keys, and the getters expose the values. Every field starts at 0
 * or an empty string, so an instance never parsed still returns non-null strings.
 */
package com.brivolix.major.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ConsultProfile extends BaseRecord implements Serializable {
    private int memberId = 0;
    private String intentMajorOne = "";
    private String intentMajorTwo = "";
    private String intentMajorThree = "";
    private String intentMajorFour = "";
    private String intentMajorFive = "";
    private String introduce = "";

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setIntentMajorOne(String intentMajorOne) {
        this.intentMajorOne = intentMajorOne;
    }

    /**
     * Calling super first parses the shared keys before the subclass ones; optInt and optString
     * mean an absent member_id becomes 0 and an absent intent_major_* or introduce key becomes an
     * empty string rather than raising JSONException.
     */
    @Override
    public void parseJson(JSONObject jsonObject){
        super.parseJson(jsonObject);

        setMemberId(jsonObject.optInt("member_id"));
        setIntentMajorOne(jsonObject.optString("intent_major_one"));
        setIntentMajorTwo(jsonObject.optString("intent_major_two"));
        setIntentMajorThree(jsonObject.optString("intent_major_three"));
        setIntentMajorFour(jsonObject.optString("intent_major_four"));
        setIntentMajorFive(jsonObject.optString("intent_major_five"));
        setIntroduce(jsonObject.optString("introduce"));

    }

    public String getIntentMajorOne() {
        return intentMajorOne;
    }

    public void setIntentMajorTwo(String intentMajorTwo) {
        this.intentMajorTwo = intentMajorTwo;
    }

    public String getIntentMajorTwo() {
        return intentMajorTwo;
    }

    public void setIntentMajorThree(String intentMajorThree) {
        this.intentMajorThree = intentMajorThree;
    }

    public String getIntentMajorThree() {
        return intentMajorThree;
    }

    public void setIntentMajorFour(String intentMajorFour) {
        this.intentMajorFour = intentMajorFour;
    }

    public String getIntentMajorFour() {
        return intentMajorFour;
    }

    public void setIntentMajorFive(String intentMajorFive) {
        this.intentMajorFive = intentMajorFive;
    }

    public String getIntentMajorFive() {
        return intentMajorFive;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getIntroduce() {
        return introduce;
    }
}

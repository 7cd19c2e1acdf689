/*
 * Holds one article record filled from a JSON object: parseJson copies the keys article_id,
 * picture_url, title, modify_time and brief into the fields through their setters, and the getters
 * read them back.
 */
package com.brivolix.major.model;

import org.json.JSONObject;

public class Article {
    private int articleId;

    private String pictureUrl;
    private String title;
    private String modifyTime;
    private String brief;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Uses the opt getters, so a missing or mistyped key yields 0 for the id and an empty string
     * for the text fields instead of throwing; before this runs, the string fields are null.
     */
    public void parseJson(JSONObject jsonObject){
        setArticleId(jsonObject.optInt("article_id"));
        setPictureUrl(jsonObject.optString("picture_url"));
        setTitle(jsonObject.optString("title"));
        setModifyTime(jsonObject.optString("modify_time"));
        setBrief(jsonObject.optString("brief"));
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBrief() {
        return brief;
    }
}

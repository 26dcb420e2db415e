/*
 * Mutable holder for one video list entry, built either by the full constructor or empty and then
 * filled through setters, with a readable string form.
 */
package com.ixtavex.ycxf.model;

/**
 * 视频列表的bean
 */
public class VideoBean {
    /**
     * Id and PlayCount are ints; every other field is a String, PostTime included, so no date
     * format is checked here.
     */
    private int Id;
    private String Title;
    private String Speaker;
    private String Intro;
    private String CoverUrl;
    private String PostTime;
    private int PlayCount;

    public VideoBean(int id, String title, String speaker, String intro, String coverUrl, String postTime, int playCount) {
        Id = id;
        Title = title;
        Speaker = speaker;
        Intro = intro;
        CoverUrl = coverUrl;
        PostTime = postTime;
        PlayCount = playCount;
    }

    /**
     * Leaves the strings null and Id and PlayCount at 0.
     */
    public VideoBean() {
    }

    @Override
    public String toString() {
        // Every value is printed inside single quotes, the ints too, so Id 7 shows as Id='7' and a
        // missing title shows as Title='null'.
        return "VideoBean{" +
                "Id='" + Id + '\'' +
                ", Title='" + Title + '\'' +
                ", Speaker='" + Speaker + '\'' +
                ", Intro='" + Intro + '\'' +
                ", CoverUrl='" + CoverUrl + '\'' +
                ", PostTime='" + PostTime + '\'' +
                ", PlayCount='" + PlayCount + '\'' +
                '}';
    }

    public int getPlayCount() {
        return PlayCount;
    }

    public void setPlayCount(int playCount) {
        PlayCount = playCount;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String intro) {
        Intro = intro;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }


    public String getSpeaker() {
        return Speaker;
    }

    public void setSpeaker(String speaker) {
        Speaker = speaker;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }
}

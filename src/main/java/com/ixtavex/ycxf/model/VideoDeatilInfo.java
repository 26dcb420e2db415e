/*
 * Holds the details of one course video: id, title, file size, video address, intro, speaker and
 * duration. It is set either through setters after the empty constructor or all at once through
 * the seven-argument constructor, and toString prints it.
 */
package com.ixtavex.ycxf.model;

public class VideoDeatilInfo {
    //课程id
    private int CoursewareId;
    //课程标题
    private String Title;
    //文件大小
    private float FileSize;
    //视频地址
    private String VideoUrl;
    //课程简介
    private String Intor;
    //主讲人
    private String Speaker;
    //视频时长
    private int CoursewareTime;



    /**
     * Fields stay null, 0 or 0.0f until the setters run.
     */
    public VideoDeatilInfo() {
    }

    public void setCoursewareId(int coursewareId) {
        CoursewareId = coursewareId;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setFileSize(float fileSize) {
        FileSize = fileSize;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public void setIntor(String intor) {
        Intor = intor;
    }

    public void setSpeaker(String speaker) {
        Speaker = speaker;
    }

    public void setCoursewareTime(int coursewareTime) {
        CoursewareTime = coursewareTime;
    }

    public int getCoursewareId() {
        return CoursewareId;
    }

    public String getTitle() {
        return Title;
    }

    public float getFileSize() {
        return FileSize;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public String getIntor() {
        return Intor;
    }

    public String getSpeaker() {
        return Speaker;
    }

    public int getCoursewareTime() {
        return CoursewareTime;
    }


    /**
     * Values are stored in parameter order, and title, videoUrl, intor and speaker are all
     * Strings, so swapping two of them still compiles and stores each in the wrong field.
     */
    public VideoDeatilInfo(int coursewareId, String title, float fileSize, String videoUrl, String intor, String speaker, int coursewareTime) {
        CoursewareId = coursewareId;
        Title = title;
        FileSize = fileSize;
        VideoUrl = videoUrl;
        Intor = intor;
        Speaker = speaker;
        CoursewareTime = coursewareTime;
    }

    @Override
    public String toString() {
        // Numbers print bare and strings inside single quotes, so a file size of 12.5 shows as
        // FileSize=12.5 and a missing speaker as Speaker='null'.
        return "VideoDeatilInfo{" +
                "CoursewareId=" + CoursewareId +
                ", Title='" + Title + '\'' +
                ", FileSize=" + FileSize +
                ", VideoUrl='" + VideoUrl + '\'' +
                ", Intor='" + Intor + '\'' +
                ", Speaker='" + Speaker + '\'' +
                ", CoursewareTime=" + CoursewareTime +
                '}';
    }
}

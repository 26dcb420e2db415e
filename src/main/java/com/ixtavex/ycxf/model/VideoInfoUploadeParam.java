/*
 * Describes one video to be reported for a classroom. It is either built empty and filled through
 * setters or built in one call with all ten values. Every field, times included, is held as a
 * String, so no format, range or link between start and end time is checked here. Because the
 * class is Serializable, whole instances can go through Java serialization, and toString prints
 * each value in quotes.
 */
package com.ixtavex.ycxf.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM derives one from the class structure, so adding,
 * removing or renaming a field changes it and copies serialized earlier will not load.
 */
public class VideoInfoUploadeParam implements Serializable {
    //教室guid
    private String ClassroomGuid;
    //视频标题
    private String Title;
    //视频类型(create创建，upload上传,local本地)
    private String StudyType;
    //视频类型(update创建，录屏，上传文件)
    private String CourseType;
    //视频类型名称
    private String CourseTypeName ;
    //视频源url地址,如果type类型为upload，则此项为视频名称
    private String CourseSource;
    //开始时间
    private String StartTime;
    //结束时间
    private String EndTime;
    //音频时长
    private String StudyTime;
    /**
     * Like the other fields, a free String; nothing here ties it to StudyTime.
     */
    private String MaxTime;

    public VideoInfoUploadeParam() {
    }

    /**
     * All ten parameters are Strings taken by position, so swapping for example startTime and
     * endTime compiles and runs, and each value ends up in the other's field.
     */
    public VideoInfoUploadeParam(String classroomGuid, String title, String studyType, String courseType, String courseTypeName, String courseSource, String startTime, String endTime, String studyTime, String maxTime) {
        ClassroomGuid = classroomGuid;
        Title = title;
        StudyType = studyType;
        CourseType = courseType;
        CourseTypeName = courseTypeName;
        CourseSource = courseSource;
        StartTime = startTime;
        EndTime = endTime;
        StudyTime = studyTime;
        MaxTime = maxTime;
    }

    public String getClassroomGuid() {
        return ClassroomGuid;
    }

    public void setClassroomGuid(String classroomGuid) {
        ClassroomGuid = classroomGuid;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getStudyType() {
        return StudyType;
    }

    public void setStudyType(String studyType) {
        StudyType = studyType;
    }

    public String getCourseType() {
        return CourseType;
    }

    public void setCourseType(String courseType) {
        CourseType = courseType;
    }

    public String getCourseTypeName() {
        return CourseTypeName;
    }

    public void setCourseTypeName(String courseTypeName) {
        CourseTypeName = courseTypeName;
    }

    public String getCourseSource() {
        return CourseSource;
    }

    public void setCourseSource(String courseSource) {
        CourseSource = courseSource;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getStudyTime() {
        return StudyTime;
    }

    public void setStudyTime(String studyTime) {
        StudyTime = studyTime;
    }

    public String getMaxTime() {
        return MaxTime;
    }

    public void setMaxTime(String maxTime) {
        MaxTime = maxTime;
    }

    @Override
    public String toString() {
        // A null field prints as the word null between quotes, for example EndTime='null'.
        return "VideoInfoUploadeParam{" +
                "ClassroomGuid='" + ClassroomGuid + '\'' +
                ", Title='" + Title + '\'' +
                ", StudyType='" + StudyType + '\'' +
                ", CourseType='" + CourseType + '\'' +
                ", CourseTypeName='" + CourseTypeName + '\'' +
                ", CourseSource='" + CourseSource + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", StudyTime='" + StudyTime + '\'' +
                ", MaxTime='" + MaxTime + '\'' +
                '}';
    }
}

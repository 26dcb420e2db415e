/*
 * Serializable request holder for paging a video list: one id string plus page size and page
 * index, with a readable string form.
 */
package com.ixtavex.ycxf.model;

import java.io.Serializable;

/**
 * upload a videolist param
 */
public class VideoListParam implements Serializable {
    private String Ids;
    private int PageSize;
    private int PageIndex;

    /**
     * Leaves Ids null and both page numbers at 0.
     */
    public VideoListParam() {
    }

    public VideoListParam(String ids, int pageSize, int pageIndex) {
        Ids = ids;
        PageSize = pageSize;
        PageIndex = pageIndex;
    }

    public String getIds() {
        return Ids;
    }

    public void setIds(String ids) {
        Ids = ids;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    @Override
    public String toString() {
        // Ids is quoted and the ints are not: with no ids, size 10 and index 1 it prints
        // Ids='null', PageSize=10, PageIndex=1.
        return "VideoListParam{" +
                "Ids='" + Ids + '\'' +
                ", PageSize=" + PageSize +
                ", PageIndex=" + PageIndex +
                '}';
    }
}

package com.valdavio.littleant.utils;

/** Paging state of a list: the page asked for (from 1), the number of pages, rows per page. */
public class Pagination {
    private int pageNo = 1;
    private int pageCount;
    private int pageSize = 20;

    public Pagination() {
    }

    public Pagination(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

package com.valdavio.littleant.modle;

/** A page the user collected (WebViewFragment's 收藏). */
public class Collect {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

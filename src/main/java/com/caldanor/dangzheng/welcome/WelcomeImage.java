/*
 * A plain id and url pair with no checks. Both stay null until set, and nothing here downloads the
 * picture.
 */
package com.caldanor.dangzheng.welcome;

/**
 * A welcome screen picture the server lists: its id and the url it is downloaded from.
 */
public class WelcomeImage {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

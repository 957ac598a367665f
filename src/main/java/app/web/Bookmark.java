/*
 * Holds one bookmark as plain data (an id, the page's url and title, and a long time value),
 * filled either through the all-fields constructor or through the setters after the empty
 * constructor.
 */
package app.web;

/**
 * Entity mapped to table "BOOKMARK": a web page the user bookmarked in the browser.
 */
public class Bookmark {

    /**
     * Boxed so it can stay null until an id is given; time is a primitive and starts at 0 instead.
     */
    private Long id;
    private String url;
    private String title;
    private long time;

    public Bookmark() {
    }

    public Bookmark(Long id, String url, String title, long time) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

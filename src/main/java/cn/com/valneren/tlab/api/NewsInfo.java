/*
 * Holds one news item as plain fields, each with a getter and setter that store and return the
 * value unchanged, with no checks or conversion.
 */
package cn.com.valneren.tlab.api;

/**
 * One news item of news/list, also the row of t_news.
 */
public class NewsInfo {

    /**
     * Numeric id, unlike ShopInfo, which keeps its id as text.
     */
    private int id;
    private String title;
    private String body;
    private String imagePath;
    /**
     * Kept as a String, not an int, so comparisons against a flag value must be made as text.
     */
    private String publishFlg;
    private String url;
    /**
     * Date kept as the raw string; nothing here parses it.
     */
    private String updateDateStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPublishFlg() {
        return publishFlg;
    }

    public void setPublishFlg(String publishFlg) {
        this.publishFlg = publishFlg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateDateStr() {
        return updateDateStr;
    }

    public void setUpdateDateStr(String updateDateStr) {
        this.updateDateStr = updateDateStr;
    }
}

/*
 * Holds the data for one news entry: an image, a title, detail text, a URL, a publish time and a
 * string flag for the read-more icon. It only stores values. The setters and the six-argument
 * constructor keep the given references as they are, with no checks, so any field may be null.
 */
package cn.com.valneren.tlab.menu.news;

import android.graphics.Bitmap;

/******************************************************
 * NewsItem
 ******************************************************/
public class NewsItem {
    // 新闻图标
    private Bitmap newsImage;
    // 新闻标题
    private String newsTitle;
    // 新闻详细
    private String newsDetail;
    // 新闻URL
    private String newsURL;
    // 新闻发布时间
    private String newsTime;
    // 是否显示阅读详细图标
    private String newsShowMore;

    /**
     * Leaves every field null until the setters are called.
     */
    public NewsItem() {
        super();
    }// constructor

    /**
     * Arguments map in order to image, title, detail, URL, time and show-more flag; swapping two
     * of the string arguments still compiles but stores them in the wrong fields.
     */
    public NewsItem(Bitmap newsimage, String newstitle, String newsdetail,
                    String newsurl, String newstime, String newsshowmore) {
        super();
        this.newsImage = newsimage;
        this.newsTitle = newstitle;
        this.newsDetail = newsdetail;
        this.newsURL = newsurl;
        this.newsTime = newstime;
        this.newsShowMore = newsshowmore;
    }// constructor

    public Bitmap getNewsImage() {
        return newsImage;
    }

    public void setNewsImage(Bitmap newsimage) {
        this.newsImage = newsimage;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newstitle) {
        this.newsTitle = newstitle;
    }

    public String getNewsDetail() {
        return newsDetail;
    }

    public void setNewsDetail(String newsdetail) {
        this.newsDetail = newsdetail;
    }//setNewsDetail

    public String getNewsURL() {
        return newsURL;
    }

    public void setNewsURL(String newsurl) {
        this.newsURL = newsurl;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(String newstime) {
        this.newsTime = newstime;
    }

    public String getNewsShowMore() {
        return newsShowMore;
    }

    public void setNewsShowMore(String newsshowmore) {
        this.newsShowMore = newsshowmore;
    }

} // class NewsItem

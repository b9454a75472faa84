package cn.com.valneren.tlab.menu.news;

import android.graphics.Bitmap;

/******************************************************
 * NewsItem
 ******************************************************/
public class NewsItem {
    // 新闻图标
    private Bitmap NewsImage;
    // 新闻标题
    private String NewsTitle;
    // 新闻详细
    private String NewsDetail;
    // 新闻URL
    private String NewsURL;
    // 新闻发布时间
    private String NewsTime;
    // 是否显示阅读详细图标
    private String NewsShowMore;

    public NewsItem() {
        super();
    }// constructor

    public NewsItem(Bitmap newsimage, String newstitle, String newsdetail,
                    String newsurl, String newstime, String newsshowmore) {
        super();
        this.NewsImage = newsimage;
        this.NewsTitle = newstitle;
        this.NewsDetail = newsdetail;
        this.NewsURL = newsurl;
        this.NewsTime = newstime;
        this.NewsShowMore = newsshowmore;
    }// constructor

    public Bitmap getNewsImage() {
        return NewsImage;
    }

    public void setNewsImage(Bitmap newsimage) {
        this.NewsImage = newsimage;
    }

    public String getNewsTitle() {
        return NewsTitle;
    }

    public void setNewsTitle(String newstitle) {
        this.NewsTitle = newstitle;
    }

    public String getNewsDetail() {
        return NewsDetail;
    }

    public void setNewsDetail(String newsdetail) {
        this.NewsDetail = newsdetail;
    }//setNewsDetail

    public String getNewsURL() {
        return NewsURL;
    }

    public void setNewsURL(String newsurl) {
        this.NewsURL = newsurl;
    }

    public String getNewsTime() {
        return NewsTime;
    }

    public void setNewsTime(String newstime) {
        this.NewsTime = newstime;
    }

    public String getNewsShowMore() {
        return NewsShowMore;
    }

    public void setNewsShowMore(String newsshowmore) {
        this.NewsShowMore = newsshowmore;
    }

} // class NewsItem

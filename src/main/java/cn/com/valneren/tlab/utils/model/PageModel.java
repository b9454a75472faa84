/*
 * Holds a fixed page size and a mutable current page number for paged loading. nextPage advances
 * the page, reset returns it to page one, and getOffset derives a record offset from both values.
 */
package cn.com.valneren.tlab.utils.model;

/**
 * 分页模型
 */
public class PageModel {

    /**
     * 当前页码
     */
    public int currentPage;

    /**
     * 页面大小
     */
    public final int pageSize;

    /**
     * 默认页
     */
    public static final int DEFAULT_PAGE = 1;

    public PageModel(int pageSize, int currentPage) {
        this.pageSize = pageSize;
        this.currentPage = currentPage;
    }

    public PageModel(int pageSize) {
        this.pageSize = pageSize;
        this.currentPage = DEFAULT_PAGE;
    }

    /**
     * 获得偏移量
     * @return 偏移量
     */
    public int getOffset(){
        // With pageSize 20, page 1 gives offset 20 and page 3 gives 60.
        return pageSize * currentPage;
    }

    /**
     * 跳转到下一页
     */
    public void nextPage(){
        currentPage++;
    }

    /**
     * 重置分页
     */
    public void reset(){
        currentPage = DEFAULT_PAGE;
    }
}

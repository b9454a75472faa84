package cn.com.valneren.tlab.api;

/**
 * One coupon category of coupon/category, read by Gson: the field names are the JSON keys. A
 * delFlg other than 0 marks a deleted category.
 */
public class CategoryInfo {

    private int id;
    private int parentCategoryId;
    private String categoryName;
    private String description;
    private int displayOrder;
    private String imagePath;
    private int publishFlg;
    private String updateDateStr;
    private int delFlg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getPublishFlg() {
        return publishFlg;
    }

    public String getUpdateDateStr() {
        return updateDateStr;
    }

    public int getDelFlg() {
        return delFlg;
    }
}

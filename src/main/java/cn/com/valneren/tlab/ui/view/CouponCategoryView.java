/*
 * Shows one coupon category tile. Each constructor inflates the layout into this RelativeLayout
 * and binds the icon, description and name views, and setContent then fills them from a
 * CouponCategoryItem. The view also keeps the category name, the name color resource and a type id
 * for callers to read back, for example to restore the original name color after
 * setCategoryNameColor changed it.
 */
package cn.com.valneren.tlab.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

public class CouponCategoryView extends RelativeLayout {
    @Bind(R.id.category_icon)
    ImageView categoryIconView;
    @Bind(R.id.category_desc)
    TextView categoryDescView;
    @Bind(R.id.category_name)
    TextView categoryNameView;
    private String categoryName;
    private int colorRes;
    private int typeId;
    
    public CouponCategoryView(Context context) {
        super(context);
        init();
    }

    public CouponCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CouponCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Passing this as root attaches the inflated views to this layout, so the bound fields are
        // set as soon as any constructor returns.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_coupon_category, this);
        ButterKnife.bind(this, root);
    }
      
    public void setContent(CouponCategoryItem item) {
        categoryIconView.setImageDrawable(item.categoryIcon);
        categoryDescView.setText(item.categoryDesc);
        categoryNameView.setText(item.categoryName);
        categoryName = item.categoryName;
        // Stores the resource id, not a resolved color; the next line resolves it with
        // getResources().getColor.
        colorRes = item.categoryNameColorRes;
        categoryNameView.setTextColor(getContext().getResources().getColor(item.categoryNameColorRes));
    }

    public int getColorRes(){
    	return colorRes;
    }
    
    /**
     * Takes a color value, not a resource id, and changes only the shown text color, so colorRes
     * still holds what setContent stored.
     */
    public void setCategoryNameColor(int color) {
    	categoryNameView.setTextColor(color);
    }
    
    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId){
    	this.typeId = typeId;
    }
 
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Changes only the stored name; the displayed text keeps what setContent set.
     */
    public void setCategoryName(String categoryName){
    	this.categoryName = categoryName;
    }
    
    public static class CouponCategoryItem {
        public String categoryName;
        public int categoryNameColorRes;
        public String categoryDesc;
        public Drawable categoryIcon;

        public CouponCategoryItem(String name, int colorRes, String desc, Drawable icon) {
            categoryName = name;
            categoryNameColorRes = colorRes;
            categoryDesc = desc;
            categoryIcon = icon;
        }
    }
}

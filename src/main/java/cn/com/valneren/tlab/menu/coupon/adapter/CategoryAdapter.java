package cn.com.valneren.tlab.menu.coupon.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.menu.coupon.CouponLruImageCache;
import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/*
 Category Adapter
 */
public class CategoryAdapter extends CursorAdapter {

    // ---------------------- Inner Class ----------------------
    static class ViewHolder { // View holder to store the components in the adapter to improve the performance

        @Bind(R.id.category_img)
        NetworkImageView imageView; // Category image

        @Bind(R.id.category_name)
        TextView nameView; // Category name

        /**
         * Find and store the views
         * @param v Item view
         */
        public ViewHolder(View v) {
            // ButterKnife finds the binder by the class name plus "$$ViewBinder", so renaming this
            // holder requires a binder with the matching name.
            ButterKnife.bind(this, v);
        }

    }

    // ---------------------- Fields ----------------------

    public static final String COUPONS_SUB_PATH = "Category/Images/"; // The path to store the coupon category image in cache

    protected ImageLoader mImageLoader; // loader for the images
    protected AeonApplication mApp; // Application level class
    protected String mImageURL; // base URL for the category images

    // ---------------------- Methods ----------------------

    public CategoryAdapter(Context context) {
        // The adapter starts with no cursor, so it shows no rows until a cursor is swapped in.
        super(context,null);

        // Category images use their own sub-path, separate from the "Coupons/Images/" path that
        // HotCouponAdapter uses.
        CouponLruImageCache cache = CouponLruImageCache.instance(context, COUPONS_SUB_PATH); // create an LRU image cache
        mApp = (AeonApplication) context.getApplicationContext();
        // Every image request in this adapter goes through this one loader, so they share the
        // request queue and the cache.
        mImageLoader = new ImageLoader(mApp.getReqQueue(), cache); // create the image loader backed by the cache
        // Build the image base URL from the API root URL without "api/"
        mImageURL = mApp.getHTTPRootURL().replace("api/", "")
                + mApp.getImagePath();
    }

    /**
     * Inflate a new item view and attach its view holder
     * @param context This context
     * @param cursor Hold the data
     * @param parent The parent view
     * @return The inflated view
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_category, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        return itemView;
    }

    /**
     * Obtain the data from the cursor
     * @param view The inflated view
     * @param context This context
     * @param cursor Hold the data
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This relies on newView having stored the holder as the tag; a view from elsewhere would
        // fail this cast.
        ViewHolder holder = (ViewHolder) view.getTag();
        // The cursor must contain "category_name" and "image_path". If a column is missing,
        // getColumnIndex returns -1 and getString fails.
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("category_name"))); // set the category name
        String imgPath = cursor.getString(cursor.getColumnIndex("image_path")); // obtain the path of the category image
        // If there is no image, show the default image 'coupon_default'
        holder.imageView.setDefaultImageResId(R.drawable.coupon_default);
        // A null path loads nothing and clears a recycled row's URL, so the default image set
        // above applies.
        if (imgPath != null) {
            holder.imageView.setImageUrl(
                    mImageURL + imgPath.replace(".", mApp.getImageSuffix()), // URL
                    mImageLoader); // loader for the images
        } else {
            holder.imageView.setImageUrl(null, mImageLoader);
        }
    }

}

/*
 * Shows hot coupons in a RecyclerView, one item per Intent in the supplied list.
 * onCreateViewHolder inflates each item at a third of the screen width and binds its views through
 * MyViewHolder. onBindViewHolder reads the image path and the two price texts from the Intent's
 * extras and loads the image over the network, with a default image as fallback. It also sets a
 * click listener that opens CouponDetailActivity with those same extras.
 */
package cn.com.valneren.tlab.menu.coupon.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.menu.coupon.CouponLruImageCache;
import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class HotCouponAdapter extends RecyclerView.Adapter<HotCouponAdapter.MyViewHolder> {
    private Context context;// for inflating and intents
    /**
     * Each Intent's extras hold one coupon's image path and price texts; the adapter keeps the
     * caller's list reference and reads it on every bind, count and click.
     */
    private List <Intent> items;
    public static final String COUPONS_SUB_PATH = "Coupons/Images/";// Path of image in the cache

    public HotCouponAdapter(List <Intent> items,Context context) {
        this.items = items;
        this.context = context;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.hotcoupon_icon)
        NetworkImageView couponIconView;
        @Bind(R.id.hotcoupon_origin)
        TextView oriPriceView;
        @Bind(R.id.hotcoupon_discount)
        TextView discountPriceView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_hot_coupon, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(v);
        final ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // Integer division fixes each item at a third of the screen width: for example, a
        // 1080-pixel-wide screen gives 360-pixel items, so three fit across.
        lp.width = parent.getContext().getResources().getDisplayMetrics().widthPixels / 3;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Intent item = items.get(position);
        // Each item's Intent must carry extras, because a null Bundle would fail at the first
        // getString below.
        Bundle extras = item.getExtras();
        //Transfer image to Network image view
        String imgPath = extras.getString("imagePathList");
        holder.couponIconView.setDefaultImageResId(R.drawable.coupon_default);
        // A blank or whitespace-only path loads nothing and clears a recycled holder's URL, so
        // the default image shows.
        if (imgPath != null && imgPath.trim().length() > 0) {
            AeonApplication mApp = (AeonApplication)
                    context.getApplicationContext();
            // The base URL is the API root with "api/" removed, plus the image path; every "." in
            // imgPath, not only the extension's, is then replaced by the image suffix.
            String imageURL = mApp.getHTTPRootURL().replace("api/", "")
                    + mApp.getImagePath();
            CouponLruImageCache cache = CouponLruImageCache.instance(
                    context, COUPONS_SUB_PATH);
            // A loader is built on each bind from the app's request queue and the cache obtained
            // for COUPONS_SUB_PATH.
            ImageLoader imgLoader = new ImageLoader(
                    mApp.getReqQueue(), cache);
            holder.couponIconView.setImageUrl(imageURL+imgPath.replace(".", mApp.getImageSuffix()),imgLoader);
        } else {
            holder.couponIconView.setImageUrl(null, null);
        }
        //Transfer Discount price
        // A missing price clears the text a recycled holder still shows.
        String discountPriceDisplay = extras.getString("DiscountPriceDisplay");
        if (discountPriceDisplay != null) {
            holder.discountPriceView.setText(discountPriceDisplay);
        } else {
            holder.discountPriceView.setText(null);
        }
        //Transfer Original Price
        String strOriPriceDisplay = extras.getString("OriginalPriceDisplay");
        if (strOriPriceDisplay != null) {
            holder.oriPriceView.setText(strOriPriceDisplay);
            // ORing the flag adds the strike-through while keeping the view's other paint flags,
            // which marks the original price as replaced by the discount.
            holder.oriPriceView.setPaintFlags(holder.oriPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.oriPriceView.setText(null);
        }
        //Hot coupon item click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CouponDetailActivity.class);
                // All extras of the bound item are copied, so the detail screen receives the same
                // keys this adapter reads.
                i.putExtras(items.get(position));
                context.startActivity(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Binds coupon rows from a database cursor into list items, each showing a picture, title, prices,
 * barcode, validity period, type label and remaining-use count. newView inflates the item layout,
 * looks up its child views and the cursor's column indexes, and stores them in a ViewHolder set as
 * the view's tag. bindView reads that holder each time a row is shown, including when a view is
 * recycled for another row. A row is drawn in exchange mode when its type is neither
 * COUPONTYPE_NORMAL nor COUPONTYPE_GIFT_CLICK and its use condition is not 2. Images load through
 * a Volley ImageLoader backed by a coupon image cache, at URLs built from the application's root
 * URL and image path.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 优惠券CursorAdapter
 *
 */
public class CouponCursorAdapter extends CursorAdapter {

    /**
     * Sub-path handed to CouponLruImageCache.instance by every constructor, so all three build
     * their loader on the cache for this same path.
     */
    public static final String COUPONS_SUB_PATH = "Coupons/Images/";
    /**
     * Compared against the cursor's "type" column. Only NORMAL and GIFT_CLICK are tested by name,
     * so any other type value, GIFT included, gives exchange mode unless the use condition is 2.
     */
    public static final int COUPONTYPE_NORMAL = 0x00;  // 一般使用模式
    public static final int COUPONTYPE_GIFT = 0x01;  // 用赠品兑换模式
    public static final int COUPONTYPE_GIFT_CLICK = 0x02;  // 点击图片兑换用券

    /**
     * Taken from the context's application. It supplies the request queue, the root URL, the image
     * path and the image suffix.
     */
    protected AeonApplication mApp;
    /**
     * Built once per adapter. bindView appends each row's relative image path to it.
     */
    protected String mImageURL;
    private boolean selectable; // 是否显示多选框
    private boolean history; // 是否显示使用过的图标
    protected ImageLoader mImageLoader;

    /**
     * Caches one list item's child views together with the cursor column indexes used to fill
     * them. An index is -1 when the cursor has no column of that name.
     */
    public final class ViewHolder {
        public NetworkImageView couponPictureImageView;
        public ImageView couponGiftPictureImageView;
        public TextView couponTitleTextView;
        public TextView couponPeriodTextView;
        public TextView discountPriceTextView;
        public TextView originalPriceTextView;
        public ImageView couponTypeImageView;
        public TextView couponTypeNameTextView;
        public TextView couponPeriod2TextView;
        public TextView remainTimesView;
        public TextView unitView;
        public TextView specView;
        public ImageView specialFlgImageView;
        public TextView couponBarcodeView;
        public View barcodeLabelView;
        public ImageView markImageView;
        public int couponPictureIndex;
        public int couponUsedIndex;
        public int couponPeriod1Index;
        public int couponPeriod2Index;
        public int couponTitleIndex;
        public int detailIndex;
        public int discountIndex;
        public int originalIndex;
        public int typeIndex;
        public int couponTypeIndex;
        public int couponTypeNameIndex;
        public int remainTimesIndex;
        public int barcodeIndex;
        public int unitIndex;
        public int specIndex;
        public int specialFlgIndex;
        public CheckBox selectableView;
        public View unitSpecLayout;
    }

    /**
     * Leaves history and selectable false, so rows show no used mark and open the normal detail
     * screen.
     */
    public CouponCursorAdapter(Context context, Cursor c) {
        super(context, c);

        CouponLruImageCache imageCache = CouponLruImageCache.instance(mContext, COUPONS_SUB_PATH);
        mApp = (AeonApplication) context.getApplicationContext();
        mImageLoader = new ImageLoader(mApp.getReqQueue(), imageCache);
        // replace removes every "api/" in the root URL, not only a trailing one, and then the
        // image path is appended.
        mImageURL = mApp.getHTTPRootURL().replace("api/", "")
                + mApp.getImagePath();
    }

    /**
     * With isHistory true, every bound row shows the used mark and its click opens the used-coupon
     * detail intent.
     */
    public CouponCursorAdapter(Context context, Cursor c,boolean isHistory) {
        super(context, c);

        CouponLruImageCache imageCache = CouponLruImageCache.instance(mContext, COUPONS_SUB_PATH);
        mApp = (AeonApplication) context.getApplicationContext();
        mImageLoader = new ImageLoader(mApp.getReqQueue(), imageCache);
        mImageURL = mApp.getHTTPRootURL().replace("api/", "")
                + mApp.getImagePath();
        history = isHistory;
    }

    /**
     * Starts with no cursor, so the list stays empty until a cursor is given to the adapter.
     */
    public CouponCursorAdapter(Context context, boolean selectable) {
        super(context, null);
        this.selectable = selectable;
        CouponLruImageCache imageCache = CouponLruImageCache.instance(mContext, COUPONS_SUB_PATH);
        mApp = (AeonApplication) context.getApplicationContext();
        mImageLoader = new ImageLoader(mApp.getReqQueue(), imageCache);
        mImageURL = mApp.getHTTPRootURL().replace("api/", "")
                + mApp.getImagePath();
    }


    /**
     * Values of the "couponType" column. FA, HH and SSM have no case in the switch in bindView, so
     * rows of those types get no label image or type name.
     */
    protected static final int COUPON_TYPE_FA = 101;
    protected static final int COUPON_TYPE_HH = 102;
    protected static final int COUPON_TYPE_SSM = 103;
    protected static final int COUPON_TYPE_CASH = 201;
    protected static final int COUPON_TYPE_GIFT = 202;
    protected static final int COUPON_TYPE_1 = 301;
    protected static final int COUPON_TYPE_2 = 401;
    protected static final int COUPON_TYPE_3 = 501;
    protected static final int COUPON_TYPE_4 = 601;
    protected static final int COUPON_TYPE_5 = 701;
    protected static final int COUPON_TYPE_6 = 801;
    protected static final int COUPON_TYPE_7 = 901;
    protected static final int COUPON_TYPE_8 = 1001;
    protected static final int COUPON_TYPE_9 = 1101;

    /**
     * Runs only when no recycled view is available. Everything looked up here is reused by each
     * later bindView on this view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.menu_coupon_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.selectableView = (CheckBox) view.findViewById(R.id.coupon_checkbox);
        holder.couponPictureImageView = (NetworkImageView) view.findViewById(R.id.coupon_picture_default);
        // The same drawable is used while loading and on error, and it also stays shown when
        // bindView passes a null URL.
        holder.couponPictureImageView.setDefaultImageResId(R.drawable.coupon_default);
        holder.couponPictureImageView.setErrorImageResId(R.drawable.coupon_default);
        holder.couponGiftPictureImageView = (ImageView) view.findViewById(R.id.coupon_gift_picture);
        holder.couponPeriodTextView = (TextView) view.findViewById(R.id.coupon_period);
        holder.couponTitleTextView = (TextView) view.findViewById(R.id.coupon_title);
        holder.discountPriceTextView = (TextView) view.findViewById(R.id.coupon_discount_price);
        holder.originalPriceTextView = (TextView) view.findViewById(R.id.coupon_original_price);
        holder.couponTypeImageView = (ImageView) view.findViewById(R.id.coupon_type_image);
        holder.couponTypeNameTextView = (TextView) view.findViewById(R.id.coupon_type_name);
        holder.couponPeriod2TextView = (TextView) view.findViewById(R.id.coupon_period2);
        holder.remainTimesView = (TextView) view.findViewById(R.id.coupon_remain_times);
        holder.couponBarcodeView = (TextView) view.findViewById(R.id.coupon_barcode);
        holder.barcodeLabelView = view.findViewById(R.id.coupon_barcode_label);
        // 右边单位和规格
        holder.unitView = (TextView) view.findViewById(R.id.coupon_unit);
        holder.specView = (TextView) view.findViewById(R.id.coupon_spec);
        holder.unitSpecLayout = view.findViewById(R.id.RelativeLayout_coupon_right_unit);
        // 特卖品标志
        holder.specialFlgImageView = (ImageView) view.findViewById(R.id.coupon_special_img);
        holder.markImageView = (ImageView) view.findViewById(R.id.coupon_mark);
        // Indexes come from the cursor given at inflation and are reused for every row later bound
        // into this view, so all cursors given to the adapter need the same column layout.
        holder.couponPictureIndex = cursor.getColumnIndex("image_path_list");
        holder.couponUsedIndex = cursor.getColumnIndex("useConditon");
        holder.couponPeriod1Index = cursor.getColumnIndex("use_date_from");
        holder.couponPeriod2Index = cursor.getColumnIndex("use_date_to");
        holder.couponTitleIndex = cursor.getColumnIndex("coupon_name");
        holder.detailIndex = cursor.getColumnIndex("coupon_explain");
        holder.discountIndex = cursor.getColumnIndex("discount_price_display");
        holder.originalIndex = cursor.getColumnIndex("original_price_display");
        holder.typeIndex = cursor.getColumnIndex("type");
        holder.couponTypeIndex = cursor.getColumnIndex("couponType");
        holder.couponTypeNameIndex = cursor.getColumnIndex("couponTypeName");
        holder.remainTimesIndex = cursor.getColumnIndex("remain_number");
        holder.barcodeIndex = cursor.getColumnIndex("barcode");
        holder.unitIndex = cursor.getColumnIndex("unit");
        holder.specIndex = cursor.getColumnIndex("spec");
        holder.specialFlgIndex = cursor.getColumnIndex("special_flg");

        // bindView reads this tag back and casts it to ViewHolder.
        view.setTag(holder);

        return view;
    }

    /**
     * Fills a view from the cursor's current row. Visibility is set in both branches of most
     * checks, so a recycled view drops the state of its previous row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Every row in history mode shows the used mark.
            if (history) {
                holder.markImageView.setVisibility(View.VISIBLE);
            }
            // 特卖品设定
            Integer specialFlg = cursor.getInt(holder.specialFlgIndex);
            if (specialFlg != null && specialFlg == 1) {
                holder.specialFlgImageView.setVisibility(View.VISIBLE);
            }
            else {
                holder.specialFlgImageView.setVisibility(View.GONE);
            }
            // 设置券的画像
            NetworkImageView couponImageView = holder.couponPictureImageView;
            String imagePath = cursor.getString(holder.couponPictureIndex);

            ImageView couponGiftImageView = holder.couponGiftPictureImageView;
            // The intent is built now from the row the cursor points at. A later click opens this
            // row even after the cursor has moved to other rows.
            final Intent intent;
            if (history) {
                intent = CouponDetailActivity.getStartUsedActivityIntent(context, cursor);
            }
            else {
                intent = CouponDetailActivity.getStartActivityIntent(context, cursor);
            }
            // A new listener replaces the old one on each bind, so a recycled view never opens the
            // coupon it showed before.
            couponImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(intent);
                }
            });
            int type = cursor.getInt(holder.typeIndex);
            int useCondition = cursor.getInt(holder.couponUsedIndex);
            if (couponImageView != null) {
                // Exchange mode check. For example, type 1 with use condition 0 shows the gift
                // picture; the same type with use condition 2 shows the coupon picture, barcode
                // label and remaining count.
                if(type != COUPONTYPE_NORMAL && type != COUPONTYPE_GIFT_CLICK && useCondition != 2){ // 兑换时
                    couponImageView.setVisibility(View.GONE);
                    couponGiftImageView.setVisibility(View.VISIBLE);
                    couponGiftImageView.setImageResource(R.drawable.gift);
                    holder.barcodeLabelView.setVisibility(View.GONE);
                    holder.remainTimesView.setVisibility(View.GONE);
                    holder.unitSpecLayout.setVisibility(View.GONE);
                }
                else { // 用券时
                    couponImageView.setVisibility(View.VISIBLE);
                    couponGiftImageView.setVisibility(View.GONE);
                    // Every "." in the path is replaced by the suffix, not only the extension dot.
                    // With suffix "_m.", "img/c1.png" becomes "img/c1_m.png". A row without a path
                    // gets no URL, so a recycled view shows the default picture, not the last one.
                    couponImageView.setImageUrl(imagePath == null || imagePath.isEmpty() ? null
                            : mImageURL+imagePath.replace(".", mApp.getImageSuffix()), mImageLoader);
                    holder.barcodeLabelView.setVisibility(View.VISIBLE);
                    holder.remainTimesView.setVisibility(View.VISIBLE);
                    holder.unitSpecLayout.setVisibility(View.VISIBLE);
                }
            }

            // 券的名称或赠品的场合显示赠品
            TextView couponTitleTextView = holder.couponTitleTextView;
            // In exchange mode the prize string replaces the title, but only when the row's title
            // is not null.
            String couponTitle = cursor.getString(holder.couponTitleIndex);
            if (couponTitleTextView != null && couponTitle != null) {
                if (type != COUPONTYPE_NORMAL && type != COUPONTYPE_GIFT_CLICK && useCondition != 2) {
                    couponTitleTextView.setText(R.string.coupon_prize);
                }
                else {
                    couponTitleTextView.setText(couponTitle);
                }
            }
            // 单位和规格显示
            holder.unitView.setText(context.getString(R.string.format_coupon_unit, cursor.getString(holder.unitIndex)));
            holder.specView.setText(context.getString(R.string.format_coupon_spec, cursor.getString(holder.specIndex)));

            // 现价
            TextView discountPriceTextView = holder.discountPriceTextView;
            // The price block runs before the coupon-type switch further down, whose cash case can
            // hide both prices again.
            String discountPrice = cursor.getString(holder.discountIndex);
            if (discountPriceTextView != null && discountPrice != null) {
                if(type != COUPONTYPE_NORMAL && type != COUPONTYPE_GIFT_CLICK && useCondition != 2){ // 兑换用券时
                    discountPriceTextView.setVisibility(View.GONE);
                }
                else {
                    discountPriceTextView.setVisibility(View.VISIBLE);
                    discountPriceTextView.setText(discountPrice);
                }
            }
            // 前价
            TextView originalPriceTextView = holder.originalPriceTextView;
            String originalPrice = cursor.getString(holder.originalIndex);
            if (originalPriceTextView != null && originalPrice != null) {
                if(type != COUPONTYPE_NORMAL && type != COUPONTYPE_GIFT_CLICK && useCondition != 2){ // 兑换用券时
                    originalPriceTextView.setVisibility(View.GONE);
                }
                else {
                    // OR-ing the flag adds the strike-through and keeps the view's other paint
                    // flags.
                    originalPriceTextView.setTextSize(11);
                    originalPriceTextView.setVisibility(View.VISIBLE);
                    originalPriceTextView.setText(originalPrice);
                    originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            // 条码，兑换模式时显示礼品明细
            TextView barcodeView = holder.couponBarcodeView;
            // In exchange mode the barcode view shows the gift-detail string instead of a barcode.
            barcodeView.setTextSize(11);
            if (type != COUPONTYPE_NORMAL && type != COUPONTYPE_GIFT_CLICK && useCondition != 2) {
                barcodeView.setText(context.getString(R.string.gift_detail));
            }
            else {
                String barcode = cursor.getString(holder.barcodeIndex);
                if (barcode != null){
                    // Only the first comma-separated barcode is shown, so "a,b,c" shows "a". A
                    // null barcode is passed on to setText unchanged.
                    String[] barcodes = barcode.split(",");
                    if (barcodes.length > 0) {
                        barcode = barcodes[0];
                    }
                }
                barcodeView.setText(barcode);
            }

            // 使用期间
            TextView couponPeriodTextView = holder.couponPeriodTextView;
            String couponFrom = cursor.getString(holder.couponPeriod1Index);
            String couponTo = cursor.getString(holder.couponPeriod2Index);
            // Each date needs at least eight characters. The first four, the next two and the next
            // two are joined by slashes, so "abcdefgh" becomes "abcd/ef/gh", and the two dates are
            // joined by "~".
            if(couponPeriodTextView != null && couponFrom != null && couponTo != null){
                String period =
                         couponFrom.substring(0,4)
                        +"/"+couponFrom.substring(4,6)
                        +"/"+couponFrom.substring(6,8)
                        + "~"
                        + couponTo.substring(0,4)
                        +"/" + couponTo.substring(4,6)
                        +"/" + couponTo.substring(6,8);
                couponPeriodTextView.setTextSize(11);
                couponPeriodTextView.setText(period);
            }

            // 特惠，爽歪歪等标识显示
            ImageView couponTypeImage = holder.couponTypeImageView;
            TextView couponTypeNameTextView = holder.couponTypeNameTextView;
            int couponType = cursor.getInt(holder.couponTypeIndex);
            // -1 marks "no label". Any type without a case leaves it, and that hides both the
            // label image and the type name.
            int imageId = -1; // 图片Id
            switch (couponType) {
                // Cash coupons hide both prices. This runs after the price block above, so it
                // overrides the VISIBLE set there.
                case COUPON_TYPE_CASH:
                    // 现金券显示礼品标识
                    imageId = R.drawable.label_gift;
                    // 不显示原价&现价
                    originalPriceTextView.setVisibility(View.GONE);
                    discountPriceTextView.setVisibility(View.GONE);
                    break;
                case COUPON_TYPE_GIFT:
                    // 礼品
                    imageId = R.drawable.label_gift;
                    break;
                case COUPON_TYPE_1:
                    imageId = R.drawable.label_03;
                    break;
                case COUPON_TYPE_2:
                    imageId = R.drawable.label_04;
                    break;
                case COUPON_TYPE_3:
                    imageId = R.drawable.label_05;
                    break;
                case COUPON_TYPE_4:
                    imageId = R.drawable.label_06;
                    break;
                case COUPON_TYPE_5:
                    imageId = R.drawable.label_07;
                    break;
                case COUPON_TYPE_6:
                    imageId = R.drawable.label_08;
                    break;
                case COUPON_TYPE_7:
                    imageId = R.drawable.label_09;
                    break;
                case COUPON_TYPE_8:
                    imageId = R.drawable.label_10;
                    break;
                case COUPON_TYPE_9:
                    imageId = R.drawable.label_01;
                    break;
            }
            // The type name shows only with a label and only when the column is not null.
            if (imageId != -1){
                couponTypeImage.setVisibility(View.VISIBLE);
                couponTypeImage.setImageResource(imageId);

                String couponTypeName = cursor.getString(holder.couponTypeNameIndex);
                if (couponTypeName != null) {
                    couponTypeNameTextView.setVisibility(View.VISIBLE);
                    couponTypeNameTextView.setTextSize(9);
                    couponTypeNameTextView.setText(couponTypeName);
                }
            }
            else {
                couponTypeImage.setVisibility(View.GONE);
                couponTypeNameTextView.setVisibility(View.GONE);
            }
            TextView couponPeriod2TextView = holder.couponPeriod2TextView;
            // Exchange mode picks the period3 string and other rows get period2. The remaining-use
            // count is then always formatted from the remain_number column into its view.
            if(couponPeriod2TextView != null) {
                couponPeriod2TextView.setTextSize(11);
                if(type != COUPONTYPE_NORMAL && type != COUPONTYPE_GIFT_CLICK && useCondition != 2) {
                    couponPeriod2TextView.setText(R.string.coupon_period3);
                }
                else {
                    couponPeriod2TextView.setText(R.string.coupon_period2);
                }
            }
            // 剩余可用次数
            holder.remainTimesView.setText(
                    context.getString(R.string.format_useable_time, cursor.getString(holder.remainTimesIndex))
            );
        }
    }


}

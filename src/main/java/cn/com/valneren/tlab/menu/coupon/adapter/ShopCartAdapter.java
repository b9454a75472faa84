/*
 * Shows shopping-cart coupon rows from a database cursor and keeps each coupon's selection and use
 * count across rebinds and cursor swaps. When a cursor is swapped in, storeCouponStatus walks its
 * rows into a SparseArray keyed by coupon id, drops coupons the new cursor lacks, and reports the
 * checked count to the registered OnStatusChangeListener. newView inflates a row and caches its
 * views and column indexes in a ViewHolder. bindView then fills the row from the current cursor
 * row and from that coupon's stored status, and wires the checkbox, number picker and delete
 * button back to that same status object. A CouponSelectAllModel posted on the default EventBus,
 * with which both constructors register the adapter, checks or unchecks every stored coupon.
 */
package cn.com.valneren.tlab.menu.coupon.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.CouponUseModel;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.menu.coupon.CouponLruImageCache;
import cn.com.valneren.tlab.menu.coupon.model.CouponSelectAllModel;
import cn.com.valneren.tlab.menu.coupon.model.MoneyStatusModel;
import cn.com.valneren.tlab.menu.coupon.model.ShopcartItemModel;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.view.NumberPicker;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors pass no cursor to the superclass, so rows appear only after swapCursor is
 * given one. bindView reads each row's CouponStatus from couponStatusStorage, which only
 * swapCursor fills.
 */
public class ShopCartAdapter extends CursorAdapter {

	private static final String TAG = ShopCartAdapter.class.getSimpleName();

	/**
	 * Values of the couponType column. bindView's switch maps COUPON_TYPE_1 through COUPON_TYPE_9,
	 * COUPON_TYPE_CASH and COUPON_TYPE_GIFT to label drawables.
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

	public static final int COUPONTYPE_NORMAL = 0;
	public static final int COUPONTYPE_GIFT = 1;
	public static final int COUPONTYPE_GIFT_CLICK = 2;

	/**
	 * Passed to CouponLruImageCache.instance in both constructors.
	 */
	public static final String COUPONS_SUB_PATH = "Coupons/Images/";

	protected AeonApplication mApp;
	protected ImageLoader mImageLoader;
	/**
	 * The app's HTTP root with every "api/" removed, followed by the app's image path. bindView
	 * appends each row's image path to it.
	 */
	protected String mImageURL;

	/**
	 * When true, bindView shows the checkbox, cart layout and delete button, and wires the
	 * checkbox and number picker to the coupon's status. When false, it leaves those views
	 * untouched.
	 */
	private boolean selectable;

	private OnStatusChangeListener onStatusChangeListener;

	/**
	 * Statuses keyed by coupon id, filled and pruned by storeCouponStatus. bindView, the row
	 * listeners and the select-all handler all read or change the same CouponStatus objects, so an
	 * edit made on one row survives rebinding and later swaps.
	 */
	private SparseArray<CouponStatus> couponStatusStorage = new SparseArray<CouponStatus>();

	private MoneyStatus moneyStatus = new MoneyStatus();

	/**
	 * Optional use counts keyed by coupon id. When set, bindView shows "X n" on each row, with n
	 * taken from this array.
	 */
	private SparseArray<CouponUseModel> models;

	/**
	 * The super call sets mContext, which CouponLruImageCache.instance reads, so it must come
	 * first. Registering with EventBus makes onEvent receive CouponSelectAllModel posts from then
	 * on.
	 */
	public ShopCartAdapter(Context context, boolean selectable) {
		super(context, null);
		this.selectable = selectable;

		CouponLruImageCache lruImageCache = CouponLruImageCache.instance(mContext,
				COUPONS_SUB_PATH);
		mApp = (AeonApplication) context.getApplicationContext();
		mImageLoader = new ImageLoader(mApp.getReqQueue(), lruImageCache);
		mImageURL = mApp.getHTTPRootURL().replace("api/", "") + mApp.getImagePath();

		EventBus.getDefault().register(this);
	}

	/**
	 * Same setup as the two-argument constructor, and also keeps models for the use-count label.
	 */
	public ShopCartAdapter(Context context, boolean selectable, SparseArray<CouponUseModel> models) {
		super(context, null);
		this.selectable = selectable;

		CouponLruImageCache lruImageCache = CouponLruImageCache.instance(mContext,
					COUPONS_SUB_PATH);
		mApp = (AeonApplication) context.getApplicationContext();
		mImageLoader = new ImageLoader(mApp.getReqQueue(), lruImageCache);
		mImageURL = mApp.getHTTPRootURL().replace("api/", "") + mApp.getImagePath();

		EventBus.getDefault().register(this);
		this.models = models;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.menu_coupon_list_item, parent,
				false);
		ViewHolder holder = new ViewHolder();

		holder.numberPickerView = (NumberPicker) view.findViewById(R.id.coupon_number_picker);
		holder.selectableView = (CheckBox) view.findViewById(R.id.coupon_checkbox);
		holder.couponPictureImageView = (NetworkImageView) view
				.findViewById(R.id.coupon_picture_default);
		holder.couponPictureImageView.setDefaultImageResId(R.drawable.coupon_default);
		holder.couponPictureImageView.setErrorImageResId(R.drawable.coupon_default);
		holder.couponGiftPictureImageView = (ImageView) view
				.findViewById(R.id.coupon_gift_picture);
		holder.couponPeriodTextView = (TextView) view.findViewById(R.id.coupon_period);
		holder.couponTitleTextView = (TextView) view.findViewById(R.id.coupon_title);
		holder.detailTextView = (TextView) view.findViewById(R.id.coupon_detail);
		holder.discountPriceTextView = (TextView) view.findViewById(R.id.coupon_discount_price);
		holder.originalPriceTextView = (TextView) view.findViewById(R.id.coupon_original_price);
		holder.couponTypeImageView = (ImageView) view.findViewById(R.id.coupon_type_image);
		holder.couponTypeNameTextView = (TextView) view.findViewById(R.id.coupon_type_name);
		holder.couponPeriod2TextView = (TextView) view.findViewById(R.id.coupon_period2);
		holder.couponShopcartLayoutView = view.findViewById(R.id.coupon_shopcart_layout);
		holder.deleteButton = view.findViewById(R.id.coupon_delete);
		holder.numberPicker = (NumberPicker) view.findViewById(R.id.coupon_number_picker);
		holder.remainTimesView = (TextView) view.findViewById(R.id.coupon_remain_times);
		holder.couponUseNumberView = (TextView) view.findViewById(R.id.coupon_use_number);
		holder.clickableView = view.findViewById(R.id.RelativeLayout_coupon_right);
		holder.couponBarcodeView = (TextView) view.findViewById(R.id.coupon_barcode);
		holder.unitView = (TextView) view.findViewById(R.id.coupon_unit);
		holder.specView = (TextView) view.findViewById(R.id.coupon_spec);
		holder.specialFlgImageView = (ImageView) view.findViewById(R.id.coupon_special_img);

		// getColumnIndex returns -1 for a column the cursor lacks.
		holder.remainNumberIndex = cursor.getColumnIndex("remain_number");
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
		holder.couponIdIndex = cursor.getColumnIndex("coupon_id");
		holder.barcodeIndex = cursor.getColumnIndex("barcode");
		holder.unitIndex = cursor.getColumnIndex("unit");
		holder.specIndex = cursor.getColumnIndex("spec");
		holder.specialFlgIndex = cursor.getColumnIndex("special_flg");
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		if (cursor == null) {
			return;
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		int couponId = cursor.getInt(holder.couponIdIndex);
		// Looking the status up by coupon id rather than by position keeps it with the coupon when
		// rows reorder.
		final CouponStatus status = couponStatusStorage.get(couponId);
		cursor.getInt(holder.typeIndex);
		// A special_flg of 1 shows the special marker; any other value hides it.
		Integer specialFlg = cursor.getInt(holder.specialFlgIndex);
		if (specialFlg != null && specialFlg == 1) {
			holder.specialFlgImageView.setVisibility(View.VISIBLE);
		} else {
			holder.specialFlgImageView.setVisibility(View.GONE);
		}
		// Built now, at this row: the cursor has moved on by the time the row is clicked.
		final Intent intent = CouponDetailActivity.getStartActivityIntent(context, cursor);
		// The listener is replaced on every bind, so a recycled view opens the coupon it now
		// shows.
		holder.clickableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});
		// The picker is capped at the remaining count and starts at the stored use count.
		holder.remainTimesView.setText(context.getString(R.string.format_useable_time,
				status.remainNumber));
		holder.numberPickerView.setMaxValue(status.remainNumber);
		holder.numberPickerView.setCurrentValue(status.useNumber);
		holder.unitView.setText(context.getString(R.string.format_coupon_unit,
				cursor.getString(holder.unitIndex)));
		holder.specView.setText(context.getString(R.string.format_coupon_spec,
				cursor.getString(holder.specIndex)));

		if (selectable) {
			holder.selectableView.setVisibility(View.VISIBLE);
			holder.couponShopcartLayoutView.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			// The old listener is removed before setChecked. Otherwise, setting a recycled
			// checkbox would fire the previous coupon's listener and overwrite that coupon's
			// isChecked.
			holder.selectableView.setOnCheckedChangeListener(null);
			if (status.isChecked) {
				holder.selectableView.setChecked(true);
			} else {
				holder.selectableView.setChecked(false);
			}
			// Listeners are attached only after the check state is set, so binding itself reports
			// no change.
			setListener(holder.selectableView, holder.numberPicker, status);
			// Tapping the picture toggles the checkbox, which then goes through the same check
			// listener as a direct tap.
			holder.couponPictureImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.selectableView.toggle();
					
				}
			});
		}
		if (models != null) {
			holder.couponUseNumberView.setVisibility(View.VISIBLE);
			// Looked up by coupon id, the same key used for the statuses.
			holder.couponUseNumberView.setText("X " +models.get(status.couponId).useNumber);	
		}
		// Set whether or not the row is selectable; only the selectable branch above makes the
		// button visible.
		setCouponDeleteListener(holder.deleteButton, status);
		NetworkImageView couponImageView = holder.couponPictureImageView;

		String imagePath = cursor.getString(holder.couponPictureIndex);
		ImageView couponGiftImageView = holder.couponGiftPictureImageView;
		cursor.getInt(holder.couponUsedIndex);
		if (couponImageView != null) {
			couponImageView.setVisibility(View.VISIBLE);
			couponGiftImageView.setVisibility(View.GONE);
			// Every "." in the path is replaced by the image suffix, not just the one before the
			// extension. A row without a path gets no URL, so a recycled view shows the default.
			couponImageView.setImageUrl(imagePath == null || imagePath.length() == 0 ? null
				: mImageURL + imagePath.replace(".", mApp.getImageSuffix()), mImageLoader);
		}
		TextView couponTitleTextView = holder.couponTitleTextView;
		String couponTitle = cursor.getString(holder.couponTitleIndex);
		if (couponTitleTextView != null && couponTitle != null) {
			couponTitleTextView.setText(couponTitle);
		}

		TextView discountPriceTextView = holder.discountPriceTextView;
		String discountPrice = cursor.getString(holder.discountIndex);
		if (discountPriceTextView != null && discountPrice != null) {
			discountPriceTextView.setVisibility(View.VISIBLE);
			discountPriceTextView.setText(discountPrice);
		}

		TextView originalPriceTextView = holder.originalPriceTextView;
		String originalPrice = cursor.getString(holder.originalIndex);
		if (originalPriceTextView != null && originalPrice != null) {
			// Strike-through is OR-ed into the existing paint flags, so other flags are kept.
			originalPriceTextView.setTextSize(11);
			originalPriceTextView.setVisibility(View.VISIBLE);
			originalPriceTextView.setText(originalPrice);
			originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		TextView detailTextView = holder.detailTextView;
		String explain = cursor.getString(holder.detailIndex);
		if (detailTextView != null && explain != null) {
			detailTextView.setTextSize(11);
			detailTextView.setText(explain);
		}

		TextView couponPeriodTextView = holder.couponPeriodTextView;
		String couponFrom = cursor.getString(holder.couponPeriod1Index);
		String couponTo = cursor.getString(holder.couponPeriod2Index);
		// Each date string must have at least 8 characters, or substring throws.
		if (couponPeriodTextView != null && couponFrom != null && couponTo != null) {
			// yyyyMMdd -> yyyy/MM/dd~yyyy/MM/dd
			String period =  couponFrom.substring(0, 4) + "/" +couponFrom.substring(4, 6) + "/" + couponFrom.substring(6, 8)+"~" + couponTo.substring(0, 4)+"/"+ couponTo.substring(4, 6)+"/"+couponTo.substring(6, 8);
			couponPeriodTextView.setTextSize(11);
			couponPeriodTextView.setText(period);
		}

		TextView barcodeView = holder.couponBarcodeView;
		String barcode = cursor.getString(holder.barcodeIndex);
		// Only the first comma-separated barcode is shown, e.g. "123,456" shows "123". A null
		// barcode is passed to setText as null.
		if (barcode != null) {
			String[] barcodes = barcode.split(",");
			if (barcodes.length > 0)
				barcode = barcodes[0];
		}
		barcodeView.setText(barcode);

		ImageView couponTypeImage = holder.couponTypeImageView;
		TextView couponTypeNameTextView = holder.couponTypeNameTextView;
		int couponType = cursor.getInt(holder.couponTypeIndex);

		// -1 means the type has no label, which hides both the type image and the type name.
		int couponTypeImageResId = -1;
		switch (couponType) {
		case COUPON_TYPE_1:
			couponTypeImageResId = R.drawable.label_03;
			break;
		case COUPON_TYPE_2:
			couponTypeImageResId = R.drawable.label_04;
			break;
		case COUPON_TYPE_3:
			couponTypeImageResId = R.drawable.label_05;
			break;
		case COUPON_TYPE_4:
			couponTypeImageResId = R.drawable.label_06;
			break;
		case COUPON_TYPE_5:
			couponTypeImageResId = R.drawable.label_07;
			break;
		case COUPON_TYPE_6:
			couponTypeImageResId = R.drawable.label_08;
			break;
		case COUPON_TYPE_7:
			couponTypeImageResId = R.drawable.label_09;
			break;
		case COUPON_TYPE_8:
			couponTypeImageResId = R.drawable.label_10;
			break;
		case COUPON_TYPE_9:
			couponTypeImageResId = R.drawable.label_01;
			break;
		// Cash coupons also hide both price views, which may have been made visible above when
		// their text was non-null.
		case COUPON_TYPE_CASH:
			couponTypeImageResId = R.drawable.label_gift;
			originalPriceTextView.setVisibility(View.GONE);
			discountPriceTextView.setVisibility(View.GONE);
			break;
		case COUPON_TYPE_GIFT:
			couponTypeImageResId = R.drawable.label_gift;
			break;            
		default:
			break;
		}

		// The type name is shown only when there is a label and the name is non-null. With a label
		// but a null name, the name view keeps its previous visibility and text.
		if (couponTypeImageResId != -1) {
			couponTypeImage.setVisibility(View.VISIBLE);
			couponTypeImage.setImageResource(couponTypeImageResId);
			String couponTypeName = cursor.getString(holder.couponTypeNameIndex);
			if (couponTypeName != null) {
				couponTypeNameTextView.setVisibility(View.VISIBLE);
				couponTypeNameTextView.setTextSize(9);
				couponTypeNameTextView.setText(couponTypeName);
			}
		} else {
			couponTypeImage.setVisibility(View.GONE);
			couponTypeNameTextView.setVisibility(View.GONE);
		}

		TextView couponPeriod2TextView = holder.couponPeriod2TextView;
		if (couponPeriod2TextView != null) {
			couponPeriod2TextView.setTextSize(11);
			couponPeriod2TextView.setText(R.string.coupon_period2);
		}
	}

	/**
	 * The coupon id is captured at bind time. Deleting is left to the listener; the stored status
	 * goes only when a later swapped cursor lacks the coupon.
	 */
	private void setCouponDeleteListener(View deleteButton, final CouponStatus status) {
		final int couponId = status.couponId;
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onStatusChangeListener != null) {
					onStatusChangeListener.onRequestDelete(couponId);
				}
				
			}
		});
	}

	/**
	 * Each bind creates new listener objects bound to this row's status, replacing those of the
	 * coupon the recycled view showed before.
	 */
	private void setListener(CheckBox selectableView, NumberPicker picker, CouponStatus status) {
		picker.setOnValueChangedListener(new ValueChangeListener(status));
		CheckListenerObserver listener = new CheckListenerObserver(status);
		selectableView.setOnCheckedChangeListener(listener);
	}

	/**
	 * Sets every stored status, including coupons not on screen. It then reports the new checked
	 * count and rebinds the visible rows so their checkboxes match.
	 */
	public void onEvent(CouponSelectAllModel model) {
		int count = couponStatusStorage.size();
		for (int i = 0; i < count; i++) {
			CouponStatus status = couponStatusStorage.valueAt(i);
			status.isChecked = model.checked;
		}
		moneyStatus.notifyMoneyChanged();
		notifyDataSetChanged();
	}

	/**
	 * Stored as the row view's tag by newView. Holds the row's views and the column indexes found
	 * in the cursor the view was created with.
	 */
	public final class ViewHolder {

		public int remainNumberIndex;
		public int couponPictureIndex;
		public int couponUsedIndex;
		/**
		 * 有効期限
		 */
		public int couponPeriod1Index;
		public int couponPeriod2Index;
		public int couponTitleIndex;
		public int detailIndex;
		public int discountIndex;
		public int originalIndex;
		/**
		 * Index of the type column, separate from couponTypeIndex, which drives the label switch.
		 */
		public int typeIndex;

		public int couponTypeIndex;
		public int couponTypeNameIndex;
		public int couponIdIndex;

		public int unitIndex;
		public int specIndex;

		public int barcodeIndex;

		public int specialFlgIndex;

		public NumberPicker numberPickerView;
		public CheckBox selectableView;
		public NetworkImageView couponPictureImageView;
		public ImageView couponGiftPictureImageView;
		public TextView couponPeriodTextView;
		public TextView couponTitleTextView;
		public TextView detailTextView;
		public TextView discountPriceTextView;
		public TextView originalPriceTextView;

		/**
		 * クーポン種別情報画像
		 */
		public ImageView couponTypeImageView;
		public TextView couponTypeNameTextView;
		public TextView couponPeriod2TextView;

		public View couponShopcartLayoutView;

		public View deleteButton;
		public NumberPicker numberPicker;
		public TextView remainTimesView;
		public TextView couponUseNumberView;

		public View clickableView;
		public TextView couponBarcodeView;

		public TextView unitView;
		public TextView specView;

		public ImageView specialFlgImageView;

	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// A null cursor skips storeCouponStatus, so the stored statuses and the last reported
		// selection stay as they were. An empty one drops them all and reports no selection.
		if (newCursor != null) {
			storeCouponStatus(newCursor);
		}
		// Statuses are stored before super.swapCursor notifies observers, so each rebind finds a
		// status for every row. storeCouponStatus leaves the cursor after its last row;
		// CursorAdapter moves it to each row's position before binding.
		return super.swapCursor(newCursor);
	}

	/**
	 * Reads rows from the cursor's current position onward; a freshly queried cursor starts before
	 * the first row, so every row is visited. Every status written in one pass shares the same
	 * swapStamp.
	 */
	private void storeCouponStatus(Cursor newCursor) {
		long swapStamp = System.currentTimeMillis();
		while (newCursor.moveToNext()) {
			// Indexes are looked up here from the new cursor itself, not from any holder.
			int couponId = newCursor.getInt(newCursor.getColumnIndex("coupon_id"));
			int remainNumber = newCursor.getInt(newCursor.getColumnIndex("remain_number"));
			double originPrice = newCursor.getDouble(newCursor
					.getColumnIndex("original_price"));
			double discountPrice = newCursor.getDouble(newCursor
					.getColumnIndex("discount_price"));
			// Saving per unit, e.g. original 10.0 and discount 7.5 give 2.5.
			double savedMoney = originPrice - discountPrice;
			CouponStatus status = couponStatusStorage.get(couponId);
			// A coupon seen for the first time starts checked with a use count of 1. A known coupon
			// keeps its check and its chosen count, lowered to the new remaining number if needed,
			// e.g. useNumber 3 with remain_number 2 becomes 2.
			if (status == null) {
				status = new CouponStatus();
				status.useNumber = 1;
				status.isChecked = true;
			} else {
				if (remainNumber < status.useNumber) {
					status.useNumber = remainNumber;
				}
			}

			status.swapStamp = swapStamp;
			status.couponId = couponId;
			status.position = newCursor.getPosition();
			status.discountPrice = discountPrice;
			status.originPrice = originPrice;
			status.savedMoney = savedMoney;
			status.remainNumber = remainNumber;

			// put replaces any entry with the same id. If the cursor repeats a coupon id, one
			// status remains, holding the values of its last row.
			couponStatusStorage.put(status.couponId, status);
		}
		// Pruning must follow the loop so that every coupon in this cursor has already been
		// stamped.
		removeDeletedItems(swapStamp);
		// Reported after pruning, so the checked count excludes removed coupons.
		moneyStatus.notifyMoneyChanged();
	}

	/**
	 * Collects the indexes of statuses whose stamp differs from this pass, meaning coupons absent
	 * from the new cursor, then removes them.
	 */
	private void removeDeletedItems(long swapStamp) {
		List<Integer> indexs = new ArrayList<>();
		int count = couponStatusStorage.size();
		for (int i = 0; i < count; i++) {
			if (couponStatusStorage.valueAt(i).swapStamp != swapStamp) {
				indexs.add(i);
			}
		}
		// remove from the end so earlier indexes stay valid
		for (int i = indexs.size() - 1; i >= 0; i--) {
			couponStatusStorage.removeAt(indexs.get(i));
		}
	}

	/**
	 * Per-coupon state kept across rebinds. swapStamp holds the stamp of the last swap in which the
	 * coupon was present.
	 */
	public static class CouponStatus {
		int couponId;
		int position;
		/**
		 * Chosen count, changed by the picker. It starts at 1 and is lowered to remainNumber on a
		 * swap when it is higher.
		 */
		int useNumber;
		int remainNumber;
		boolean isChecked;
		/**
		 * Per-unit saving: originPrice minus discountPrice.
		 */
		double savedMoney;
		double discountPrice;
		double originPrice;
		long swapStamp;
	}

	/**
	 * Reports selection changes to the listener. notifyMoneyChanged sends only the number of
	 * checked coupons.
	 */
	class MoneyStatus {

		/**
		 * Does nothing without a listener. A listener set later gets no report until the next
		 * change.
		 */
		public void notifyMoneyChanged() {
			if (onStatusChangeListener != null) {
				List<CouponStatus> checkedCoupons = getCheckedCoupons();
				ShopcartItemModel shopcartItemModel = new ShopcartItemModel();
				shopcartItemModel.checkedSize = checkedCoupons.size();
				onStatusChangeListener.onSelectChange(shopcartItemModel);
			}
		}

		/**
		 * Over checked statuses only, the total is the sum of discountPrice times useNumber and
		 * the saving is the sum of savedMoney times useNumber. For example, two units at discount
		 * 7.5 with saving 2.5 give a total of 15.0 and a saving of 5.0.
		 */
		private MoneyStatusModel calculate(List<CouponStatus> models) {
			double currentSavedMoney = 0;
			double currentTotalMoney = 0;
			for (CouponStatus model : models) {
				if (model.isChecked) {
					currentTotalMoney += model.discountPrice * model.useNumber;
					currentSavedMoney += model.savedMoney * model.useNumber;
				}
			}
			return new MoneyStatusModel(currentTotalMoney, currentSavedMoney);
		}
	}

	/**
	 * Scans every stored status, not only the rows on screen.
	 */
	private List<CouponStatus> getCheckedCoupons() {
		List<CouponStatus> checkedStatus = new ArrayList<>();

		int count = couponStatusStorage.size();
		for (int i = 0; i < count; i++) {
			CouponStatus st = couponStatusStorage.valueAt(i);
			if (st.isChecked) {
				checkedStatus.add(st);
			}
		}

		return checkedStatus;
	}

	/**
	 * Builds one CouponUseModel per checked coupon, holding its id and chosen count; the middle
	 * argument is passed as null. Order follows the SparseArray, which keeps keys ascending, so
	 * results come in ascending coupon id.
	 */
	public List<CouponUseModel> getCheckedCouponStatus() {
		List<CouponUseModel> status = new ArrayList<>();

		int count = couponStatusStorage.size();
		for (int i = 0; i < count; i++) {
			CouponStatus st = couponStatusStorage.valueAt(i);
			if (st.isChecked) {
				CouponUseModel model = new CouponUseModel(st.couponId, null, st.useNumber);
				status.add(model);
			}
		}

		return status;
	}

	/**
	 * Writes the picker value into the status. A report is sent only while the coupon is checked.
	 */
	class ValueChangeListener implements NumberPicker.OnValueChangedListener {

		private CouponStatus status;

		public ValueChangeListener(CouponStatus status) {
			this.status = status;
		}

		@Override
		public void onChange(int currentValue, int changeValue) {
			status.useNumber = currentValue;
			if (status.isChecked) {
				moneyStatus.notifyMoneyChanged();
			}
		}
	}

	/**
	 * Every check change, including a toggle from tapping the picture, updates the status and
	 * reports the new checked count.
	 */
	class CheckListenerObserver implements CompoundButton.OnCheckedChangeListener {

		private CouponStatus status;

		public CheckListenerObserver(CouponStatus status) {
			this.status = status;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			status.isChecked = isChecked;
			moneyStatus.notifyMoneyChanged();
		}
	}

	/**
	 * onSelectChange receives the checked count after swaps, select-all, and checkbox or
	 * checked-coupon picker changes. onRequestDelete receives the coupon id of a tapped delete
	 * button.
	 */
	public interface OnStatusChangeListener {
		public void onSelectChange(ShopcartItemModel shopcartItemModel);
		public void onRequestDelete(int id);
	}

	/**
	 * Only one listener is held. Setting another replaces it, and setting null stops all reports.
	 */
	public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
		this.onStatusChangeListener = onStatusChangeListener;
	}
}

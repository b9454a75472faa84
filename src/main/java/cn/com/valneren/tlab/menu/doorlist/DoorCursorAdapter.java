/*
 * Binds rows of a shop cursor into list items inflated from menu_door_item. newView inflates each
 * row once and caches its child views and the cursor's column indexes in a ViewHolder stored as
 * the view's tag. bindView runs each time a row is shown or reused; it reads that tag and copies
 * the name, address and distance strings into the cached views.
 */
package cn.com.valneren.tlab.menu.doorlist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;

public class DoorCursorAdapter extends CursorAdapter {

    private Context mContext;

    /**
     * The context is kept so bindView can resolve the address label string from resources.
     */
    public DoorCursorAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.menu_door_item, parent, false);

        DoorCursorAdapter.ViewHolder holder = new DoorCursorAdapter.ViewHolder();
        holder.storeNameTextView = (TextView)v.findViewById(R.id.door_title);
        holder.storeAddressTextView = (TextView)v.findViewById(R.id.store_address);
        holder.distanceTextView = (TextView)v.findViewById(R.id.door_distance);
        holder.storeAddressImageView = (ImageView)v.findViewById(R.id.store_address_image);

        // Column indexes are looked up once per inflated view, so every later cursor bound to it
        // must have the same columns; getColumnIndex gives -1 for a missing one.
        holder.storeNameIndex = cur.getColumnIndex("shop_name");
        holder.storeAddressIndex = cur.getColumnIndex("address");
        holder.distanceIndex = cur.getColumnIndex("distance_str");

        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cur) {

        // A null cursor leaves the row exactly as inflated or last bound.
        if (cur == null)
            return;

        DoorCursorAdapter.ViewHolder holder = (DoorCursorAdapter.ViewHolder)v.getTag();

        TextView storeNameTextView = holder.storeNameTextView;
        String storeNameStr = cur.getString(holder.storeNameIndex);
        // A null column value leaves the view's current text untouched instead of clearing it.
        if(storeNameStr != null)
            storeNameTextView.setText(storeNameStr);

        TextView storeAddressTextView = holder.storeAddressTextView;
        String storeAddressStr = cur.getString(holder.storeAddressIndex);
        // The address is shown after a label string taken from resources.
        if(storeAddressStr != null)
            storeAddressTextView.setText(mContext.getString(R.string.stroe_address) + storeAddressStr);

        TextView distanceTextView = holder.distanceTextView;
        String distanceStr = cur.getString(holder.distanceIndex);
        if(distanceStr != null)
            distanceTextView.setText(distanceStr);
    }

    /**
     * Per-row cache attached as the view's tag, so bindView needs neither findViewById nor
     * getColumnIndex.
     */
    public final class ViewHolder {
        public TextView storeNameTextView;
        public TextView storeAddressTextView;
        public ImageView storeAddressImageView;
        public TextView distanceTextView;

        public int storeNameIndex;
        public int storeAddressIndex;
        public int distanceIndex;
    }
}

/*
 * Caches the shop list in the shop table. addShopList replaces the whole table with the given list
 * in one bulk insert. getShopList reads back the rows that have both coordinates and turns each
 * one into a ShopInfo. Both methods use the same column names, so adding a field means changing
 * both loops.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.ShopInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopProvider extends BaseProvider{
    public ShopProvider(Context context){
        super(context,AeonDB.Shop.SHOP_URI);
    }

    public void addShopList(List<ShopInfo> shopInfoList){
        // The old rows are removed first, so the table mirrors the given list exactly and nothing
        // is merged.
        deleteTable();
        int nDataCount = shopInfoList.size();
        // The array is sized to the list, one ContentValues per shop, in list order.
        ContentValues[] values = new ContentValues[nDataCount];

        for (int i = 0; i < nDataCount; i++) {
            ShopInfo item = shopInfoList.get(i);
            ContentValues value = new ContentValues();
            value.put("shop_id", item.getShopId());
            value.put("shop_cd", item.getShopCd());
            value.put("shop_name", item.getShopName());
            value.put("address", item.getAddress());
            value.put("latitude", item.getLatitude());
            value.put("longitude", item.getLongitude());
            // The distance getter's value is stored in the distance_str column and read back into
            // setDistance.
            value.put("distance_str", item.getDistance());
            value.put("business_time", item.getBusinessTime());
            value.put("tel", item.getTel());
            value.put("groupBuyingTel", item.getGroupBuyingTel());
            value.put("update_date_str", item.getUpdateDateStr());

            values[i]=value;
        }

        // A single bulkInsert call hands all rows to the provider at once; an empty list passes a
        // zero-length array.
        mContentResolver.bulkInsert(mUri, values);
    }

    public List<ShopInfo> getShopList(){
        List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();

        // Shops missing a latitude or a longitude are filtered out, so this can return fewer shops
        // than addShopList stored.
        Cursor c = mContentResolver.query(mUri, null,
                "latitude is not null and longitude is not null",null, null);

        // A null cursor or zero rows leaves the list empty, so callers always receive a list,
        // never null.
        if (c != null) {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    ShopInfo shopInfo = new ShopInfo();
                    shopInfo.setShopId(c.getString(c.getColumnIndex("shop_id")));
                    shopInfo.setShopCd(c.getString(c.getColumnIndex("shop_cd")));
                    shopInfo.setShopName(c.getString(c.getColumnIndex("shop_name")));
                    shopInfo.setAddress(c.getString(c.getColumnIndex("address")));
                    shopInfo.setLatitude(c.getString(c.getColumnIndex("latitude")));
                    shopInfo.setLongitude(c.getString(c.getColumnIndex("longitude")));
                    shopInfo.setDistance(c.getString(c.getColumnIndex("distance_str")));
                    shopInfo.setBusinessTime(c.getString(c.getColumnIndex("business_time")));
                    shopInfo.setTel(c.getString(c.getColumnIndex("tel")));
                    shopInfo.setGroupBuyingTel(c.getString(c.getColumnIndex("groupBuyingTel")));
                    shopInfo.setUpdateDateStr(c.getString(c.getColumnIndex("update_date_str")));
                    shopInfoList.add(shopInfo);
                }
            }
        }
        if(c != null){
            c.close();
        }
        return shopInfoList;
    }
}

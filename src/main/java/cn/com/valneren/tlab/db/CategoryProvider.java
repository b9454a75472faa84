/*
 * Reads and writes category rows through the content resolver at the category URI. getCategory
 * lists the children of a parent id, and addList replaces stored rows with the ones received,
 * dropping those flagged as deleted.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryProvider extends BaseProvider {
    public static final int ID_CATEGORY_ROOT = 0;

    public CategoryProvider(Context context) {
        super(context, AeonDB.Category.URI_CATEGORY);
    }

    /**
     * Returns the children of pid ordered by category_id. Only the id is filled into each
     * CategoryInfo, and a null cursor yields an empty list.
     */
    public List<CategoryInfo> getCategory(int pid) {
        Cursor cursor = mContentResolver.query(mUri, null, "parent_category_id =? ", new String[]{String.valueOf(pid)}, "category_id");
        List<CategoryInfo> infos = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo info = new CategoryInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                infos.add(info);
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * Each incoming id is deleted first, so a resent category replaces its old row instead of
     * adding a second one. When getDelFlg is nonzero, the delete stands, no row is built and that
     * array slot stays null.
     */
    public void addList(List<CategoryInfo> categoryInfoList) {

        ContentValues[] contentValues = new ContentValues[categoryInfoList.size()];
        for (int i = 0; i < categoryInfoList.size(); i++) {
            CategoryInfo cInfo = categoryInfoList.get(i);
            mContentResolver.delete(mUri, "category_id=?", new String[]{String.valueOf
                    (cInfo.getId())});
            if (cInfo.getDelFlg() != 0) {
                continue;
            }
            ContentValues value = new ContentValues();
            value.put("category_id", cInfo.getId());
            value.put("category_name", cInfo.getCategoryName());
            value.put("parent_category_id", cInfo.getParentCategoryId());
            value.put("image_path", cInfo.getImagePath());
            value.put("publish_flg", cInfo.getPublishFlg());
            value.put("update_date_str", cInfo.getUpdateDateStr());
            value.put("description", cInfo.getDescription());
            value.put("display_order", cInfo.getDisplayOrder());
            contentValues[i] = value;
        }
        // Every kept row is inserted in one bulkInsert call after the loop finishes.
        mContentResolver.bulkInsert(mUri, contentValues);
    }
}

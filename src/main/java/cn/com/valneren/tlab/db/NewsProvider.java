/*
 * Stores news items along with a per-item clicked_show_more flag. addNewsList replaces rows by
 * news_id but keeps a stored flag of 1, and getNewsList maps rows back to NewsInfo. The remaining
 * methods read, set or reset the flag through the base single-column helpers.
 */
package cn.com.valneren.tlab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.valneren.tlab.api.NewsInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsProvider extends BaseProvider {

	public NewsProvider(Context context) {
		super(context, AeonDB.News.NEWS_URI);
	}


	public void addNewsList(List<NewsInfo> newsInfoList) {

		ContentValues[] contentValues = new ContentValues[newsInfoList.size()];
		for (int i = 0; i < newsInfoList.size(); i++) {
			NewsInfo nInfo = newsInfoList.get(i);
			// The flag is read before the row is deleted, so a refresh keeps a 1. Any other value
			// the helper returns becomes 0.
			int clicked = queryIntValue("clicked_show_more", "news_id=?", new String[]{String.valueOf(nInfo.getId())});
			if (clicked != 1) {
				clicked = 0;
			}
			mContentResolver.delete(mUri, "news_id=?", new String[]{String.valueOf
					(nInfo.getId())});
			ContentValues value = new ContentValues();
			value.put("news_id", nInfo.getId());
			value.put("title", nInfo.getTitle());
			value.put("body", nInfo.getBody());
			value.put("image_path", nInfo.getImagePath());
			value.put("publish_flg", nInfo.getPublishFlg());
			value.put("url", nInfo.getUrl());
			value.put("update_data_str", nInfo.getUpdateDateStr());
			value.put("clicked_show_more", clicked);
			contentValues[i] = value;
		}
		// All rows go in through one bulkInsert after each matching old row has been removed.
		mContentResolver.bulkInsert(mUri, contentValues);
	}

	/**
	 * Returns every row in provider order, or an empty list for a null or empty cursor.
	 * clicked_show_more is not copied into NewsInfo, and the date comes from update_data_str, the
	 * same column that addNewsList writes.
	 */
	public List<NewsInfo> getNewsList() {
		List<NewsInfo> responseList = new ArrayList<NewsInfo>();
		Cursor c = mContentResolver.query(mUri, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				NewsInfo newsInfo = new NewsInfo();
				newsInfo.setId(c.getInt(c.getColumnIndex("news_id")));
				newsInfo.setTitle(c.getString(c.getColumnIndex("title")));
				newsInfo.setBody(c.getString(c.getColumnIndex("body")));
				newsInfo.setImagePath(c.getString(c.getColumnIndex("image_path")));
				newsInfo.setPublishFlg(c
						.getString(c.getColumnIndex("publish_flg")));
				newsInfo.setUrl(c.getString(c.getColumnIndex("url")));
				newsInfo.setUpdateDateStr(c.getString(c
						.getColumnIndex("update_data_str")));
				newsInfo.setUpdateDateStr(c.getString(c
						.getColumnIndex("update_data_str")));

				responseList.add(newsInfo);
			}
		}
		if (c != null) {
			c.close();
		}
		return responseList;
	}

	public int getClickedShowMore(int newsId) {
		String[] args = {String.valueOf(newsId)};
		return queryIntValue("clicked_show_more",
						"news_id=?",
						args);
	}

	public void updateClickedShowMore(int newsId, int clicked) {
		String[] args = {String.valueOf(newsId)};
		updateValue("clicked_show_more", clicked, "news_id=?",
				args);
	}

	/**
	 * Passes no selection or arguments, unlike updateClickedShowMore.
	 */
	public void resetClickedShowMoreStatus() {
		updateValue("clicked_show_more", 0);
	}
}

/*
 * Exposes the news table through the base content provider unchanged.
 */
package cn.com.valneren.tlab.db;

public class NewsContentProvider extends BaseContentProvider {

	public NewsContentProvider() {
		super(AeonDB.News.TABLE_NAME, AeonDB.NEWS_CLASSNAME, AeonDB.NEWS_PATH);
	}

}

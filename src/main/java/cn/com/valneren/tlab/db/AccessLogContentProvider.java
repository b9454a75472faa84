/*
 * Hands BaseContentProvider the access log table name, provider name and path.
 */
package cn.com.valneren.tlab.db;

/**
 * AccessLog 的ContentProvider
 */
public class AccessLogContentProvider extends BaseContentProvider {

	public AccessLogContentProvider() {
		super(AeonDB.AccessLog.TABLE_NAME, AeonDB.ACCESSLOG_CLASSNAME, AeonDB.ACCESSLOG_PATH);
	}

}

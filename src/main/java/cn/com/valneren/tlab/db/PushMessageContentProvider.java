/*
 * Exposes the push message table through the base content provider unchanged.
 */
package cn.com.valneren.tlab.db;

public class PushMessageContentProvider extends BaseContentProvider {

	public PushMessageContentProvider() {
		super(AeonDB.PushMessage.TABLE_NAME, AeonDB.PUSHMESSAGE_CLASSNAME,
				AeonDB.PUSHMESSAGE_PATH);
	}
}

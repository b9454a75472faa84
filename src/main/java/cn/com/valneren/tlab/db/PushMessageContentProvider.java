package cn.com.valneren.tlab.db;

public class PushMessageContentProvider extends BaseContentProvider {

	public PushMessageContentProvider() {
		super("t_pushmessage", "pushmessagecontentprovider",
				"pushmessage");
	}
}

package cn.com.valneren.tlab.db;

public class NewsContentProvider extends BaseContentProvider {

	public NewsContentProvider() {
		super("t_news", "newscontentprovider", "news");
	}

}

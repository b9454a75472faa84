package cn.com.valneren.tlab.utils;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

/**
 * Volley's HttpStack over the shared Apache client of HttpClientHelper.
 */
public class ExtHttpClientStack extends HttpClientStack {

	public ExtHttpClientStack(HttpClient client) {
		super(client);
	}
}

/*
 * Volley HTTP stack that keeps HurlStack's request handling but opens every connection through
 * OkHttp.
 */
package com.albelio.orange;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

//Volley 的 HttpStack, 经 OkHttp 打开连接
public class OkHttpStack extends HurlStack {
	/**
	 * One OkHttpClient is shared by all requests made through this stack.
	 */
	private final OkUrlFactory factory = new OkUrlFactory(new OkHttpClient());

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return factory.open(url);
	}
}

package com.selvivo.qszj.utils;

import android.content.Context;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求. The reply body reaches the handler as a String in obj, with the caller's what; any
 * failure is sent as what 0.
 */
public class VolleyUtils {
	private static RequestQueue queue;
	private static Context queueContext;

	private static synchronized RequestQueue getQueue(Context context) {
		Context app = context.getApplicationContext();
		// One queue per application; a new application (a new process or test) gets a new one.
		if (queue == null || queueContext != app) {
			if (queue != null) {
				queue.stop();
			}
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return queue;
	}

	/**
	 * GET, url 已包含参数
	 */
	public static void stringGet(Context context, Handler handler, String url, int what) {
		getQueue(context).add(new Utf8Request(Request.Method.GET, url, handler, what, null));
	}

	/**
	 * POST, 表单参数
	 */
	public static void stringPost(Context context, int what, Handler handler, String url,
			Map<String, String> params) {
		getQueue(context).add(new Utf8Request(Request.Method.POST, url, handler, what, params));
	}

	/**
	 * Reads the body as UTF-8 whatever the response's charset says, since the replies carry
	 * Chinese text.
	 */
	private static class Utf8Request extends StringRequest {
		private final Map<String, String> params;

		Utf8Request(int method, String url, final Handler handler, final int what,
				Map<String, String> params) {
			super(method, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					handler.obtainMessage(what, response).sendToTarget();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(0);
				}
			});
			this.params = params;
			setShouldCache(false);
			// A POST is not sent twice: a retry could repeat an order or a payment.
			setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			return Response.success(new String(response.data, StandardCharsets.UTF_8),
					HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}

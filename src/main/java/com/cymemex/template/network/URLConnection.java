/*
 * Queues POST requests to one server and sends them one at a time through a shared singleton.
 * addRequestData appends to requestList and calls request, which starts a ConnectionAsyncTask for
 * the head only when isResponseComplete shows nothing is in flight. When the task finishes,
 * onPostExecute releases the flag, removes the head, hands the response to the caller's target and
 * selector through MethodInvoker, and calls request again for the next entry. A failed request is
 * retried once before it is dropped.
 */
package com.cymemex.template.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cymemex.beans.BaseActivity;
import com.cymemex.template.json.JsonWriter;
import com.cymemex.template.utils.MethodInvoker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class URLConnection {
	private static URLConnection instance;

	public static URLConnection getInstance() {
		if(instance==null) instance = new URLConnection();
		return instance;
	}

	/**
	 * Request URLs are appended to this, so callers pass a path; the system property overrides the
	 * default.
	 */
	private final String BASE_URL = System.getProperty("cymemex.baseUrl", "http://server.example:30300/fileup/beans/");
	/**
	 * Index 0 is the request being sent or next to send; it leaves the list only once its response
	 * is handled or it is skipped as cancelled.
	 */
	private ArrayList<RequestData> requestList;
	/**
	 * True when no request is in flight; request does nothing while it is false.
	 */
	private boolean isResponseComplete;
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
	    @Override
	    public boolean verify(String hostname, SSLSession session) {
	        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    }
	};

	private URLConnection() {
		requestList = new ArrayList<RequestData>();
		isResponseComplete = true;
	}

	private void addRequestData(RequestData data) {
		requestList.add(data);
		request();
	}

	public void addRequestData(String urlString, Map<String, Object> body, boolean isJson, Object target, String selector) {
		RequestData data = new RequestData();
		data.setUrl(urlString);
		data.setBody(body);
		data.setTarget(target);
		data.setSelector(selector);
		data.setCancel(false);
		data.setJson(isJson);
		addRequestData(data);
	}

	public void addRequestData(String urlString, Map<String, Object> body, Object target, String selector) {
		addRequestData(urlString, body, true, target, selector);
	}

	private void request() {
		if(isResponseComplete) {
			if(requestList.size() != 0) {
				RequestData data = requestList.get(0);
				// Cancelled entries at the head are dropped one after another; for [A cancelled,
				// B], A is removed and B is started.
				if(data.isCancel()) {
					requestList.remove(0);
					request();
				}else {
					new ConnectionAsyncTask(data).execute();
				}
			}
		}
	}

	/**
	 * Matches by substring, so "user" cancels both "user/list" and "getuser", and only entries
	 * that have a target. Cancelling the head releases the flag, so the next request call drops it
	 * and starts the following entry while its task may still be running.
	 */
	public void removeRequestFromUrl(String url) {
		if(requestList.size() != 0) {
			synchronized(this) {

				RequestData currentRequestData = requestList.get(0);
				for(RequestData data : requestList) {
					if(data.getTarget() != null && data.getUrl() != null && data.getUrl().contains(url)) {
						data.setCancel(true);
						if(currentRequestData == data) {
							isResponseComplete = true;
						}
					}
				}
			}
		}
	}



	public String makeParameter(String key, String value) {
		// Only the value is encoded; e.g. ("name", "a b") gives "name=a+b".
		return key + "=" + URLEncoder.encode(value);
	}

	public String makeParameter(Map<String, Object> map) {
		if(map != null) {
			Iterator<String> keyList = map.keySet().iterator();

			StringBuilder sb = new StringBuilder();
			while(keyList.hasNext()) {
				String key = keyList.next();
				sb.append("&");
				// String.valueOf turns a null value into "null"; {a=1, b=x} gives "a=1&b=x" in map
				// iteration order.
				sb.append(makeParameter(key, String.valueOf(map.get(key))));
			}

			String param = sb.toString();
			// Drop the leading "&".
			return param.isEmpty() ? param : param.substring(1, param.length());
		}
		return "";
	}

	public void alertNetworkError() {
		CCDirector.sharedDirector().getOpenGLView().getHandler().post(new Runnable() {
			@Override
			public void run() {
				final BaseActivity activity = (BaseActivity) CCDirector.sharedDirector().getActivity();
				new AlertDialog.Builder(activity)
				.setMessage("Network error.\nPlease restart game.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.exit();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return false;
					}

				}).show();
			}
		});
	}

	public boolean isResponseComplete() {
		return isResponseComplete;
	}

	public void setResponseComplete(boolean isResponseComplete) {
		this.isResponseComplete = isResponseComplete;
	}

	public class ConnectionAsyncTask extends AsyncTask<Void, String, String> {
		/**
		 * Stays 0 when an exception comes before a response, which onPostExecute treats as a
		 * failure.
		 */
		private int responseCode;
		private final RequestData data;

		public ConnectionAsyncTask(RequestData data) {
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Counts attempts at this request; responseFail reads it to allow one retry.
			data.setRequestCount(data.getRequestCount()+1);
			isResponseComplete = false;
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				conn = createURLConnection(data);

				String result = null;
				if(conn != null) {
					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

					if(data.isJson()) {
						// The whole body becomes one form field: JSON text from JsonWriter,
						// URL-encoded as UTF-8; a null body sends just "params=".
						wr.write("params=" + (data.getBody() != null ? URLEncoder.encode(new JsonWriter(data.getBody()).toString(), "UTF-8") : ""));
					}else {
						wr.write(makeParameter(data.getBody()));
					}
					wr.flush();

					// getResponseCode sends the request, so the body must be written and flushed
					// first.
					responseCode = conn.getResponseCode();
					if(responseCode != HttpURLConnection.HTTP_OK) {
						wr.close();
						conn.disconnect();
					}else {
						result = getResult(conn);
						wr.close();
						conn.disconnect();
					}
				}
				return result != null ? result.toString() : null;

			} catch (Exception e) {
				e.printStackTrace();
				if(conn != null) conn.disconnect();
			}
			return null;
		}

		private HttpURLConnection createURLConnection(RequestData data) throws IOException {
			URL url;
			HttpURLConnection conn = null;
			url = new URL(BASE_URL+data.getUrl());

			conn = (HttpURLConnection) url.openConnection();
			if(url.getProtocol().toLowerCase().equals("https")) {
				conn = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection)conn).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
			}

			if(conn == null) {
				conn = null;
			}else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setConnectTimeout(20000);
				conn.setUseCaches(false);
			}
			return conn;
		}

		private String getResult(HttpURLConnection conn) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder result = new StringBuilder();
				String line = null;

				// readLine drops line breaks, so a multi-line response arrives joined into one
				// line.
				while((line=br.readLine()) != null) {
					result.append(line);
				}
				br.close();
				return result.toString();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A cancelled request already dropped from the queue leaves the queue to the one now running.
			if(data.isCancel() && !requestList.contains(data)) return;
			// Released before handling so the request calls below can start the next entry.
			isResponseComplete = true;
			// A non-200 code, including 0 after an exception, goes to the retry logic; a 200 whose
			// body could not be read shows the restart dialog.
			if(responseCode != HttpURLConnection.HTTP_OK) {
				responseFail();
			}else {
				if(result == null) {
					alertNetworkError();
				}else {
					responseProcess(result);
				}
			}
		}

		private void responseProcess(String result) {
			if(requestList.size() == 0) {
				request();
			}else {
				requestList.remove(data);
				if(!data.isCancel() && data.getTarget() != null && data.getSelector() != null) {
					// A CCNode target gets the callback only while it is running; any other target
					// always gets it.
					if(!(data.getTarget() instanceof CCNode) || ((CCNode)data.getTarget()).isRunning()) {
						new MethodInvoker(data.getTarget(), data.getSelector(), 0L, result).execute();
					}
				}
				request();
			}
		}

		private void responseFail() {

			// Retry the first failure; on a repeated failure notify and move on.
			RequestData data = requestList.get(0);
			// A count of 1 resends the head; above 1 a toast is shown and null goes to
			// responseProcess, which removes the entry, hands null to its selector and moves on.
			if(data.getRequestCount() > 1) {
				Toast.makeText(CCDirector.sharedDirector().getActivity(), "네트워크 상태를 확인해주세요.", Toast.LENGTH_SHORT).show();
				responseProcess(null);
			}else {
				request();
			}
		}

	}
}

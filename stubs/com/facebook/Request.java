// Stand-in for com.facebook.Request of the Facebook Android SDK 3.x: a Graph call that the stand-in
// account (StandInAccount) answers on the main looper, as the SDK's callbacks arrive there.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response;
				try {
					response = StandInAccount.get().answer(session, graphPath, parameters, httpMethod);
				} catch (Exception e) {
					Log.w("Request", "no answer for " + graphPath, e);
					// Any failure becomes status 500 with no reply; the SDK's Response would also
					// carry a FacebookRequestError, which this stub lacks.
					response = new Response(null, 500, null);
				}
				if (callback != null) callback.onCompleted(response);
			}
		});
	}
}

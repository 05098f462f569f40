/*
 * Plain holder with one getter and one setter per field and no checks or logic. Every field starts
 * as null, false or 0, and only its own setter changes it.
 */
package com.cymemex.template.network;

import java.util.Map;

/**
 * One queued request of URLConnection: where it goes, what it sends, whom it answers and how often
 * it has been tried.
 */
public class RequestData {
	private String url;
	/**
	 * Holds the caller's map by reference, in the form that JsonWriter takes.
	 */
	private Map<String, Object> body;
	private Object target;
	private String selector;
	private boolean cancel;
	private boolean json;
	/**
	 * Nothing here increments the count; only setRequestCount changes it.
	 */
	private int requestCount;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Map<String, Object> getBody() {
		return body;
	}
	public void setBody(Map<String, Object> body) {
		this.body = body;
	}
	public Object getTarget() {
		return target;
	}
	public void setTarget(Object target) {
		this.target = target;
	}
	public String getSelector() {
		return selector;
	}
	public void setSelector(String selector) {
		this.selector = selector;
	}
	public boolean isCancel() {
		return cancel;
	}
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	public boolean isJson() {
		return json;
	}
	public void setJson(boolean json) {
		this.json = json;
	}
	public int getRequestCount() {
		return requestCount;
	}
	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}
}

/*
 * Fills in BaseDialogLayer from a message and callback names. The four-argument overloads give the
 * two-button OK/Cancel form; the three-argument ones set only the center selector, for one OK
 * button. The message can be a String or an Android string resource id.
 */
package com.cymemex.beans.common;

import android.content.res.Resources;

import org.cocos2d.nodes.CCDirector;

public class CommonAlertDialog extends BaseDialogLayer {

	public CommonAlertDialog() {

	}
	
	/**
	 * The object is handed to the OK selectors when a button is pressed.
	 */
	public CommonAlertDialog(Object d) {
		data =d;
	}

	private void setContent(Object message, Object target, String leftOkSelector, String rightCancelSelector, String centerOkSelector) {
		setTarget(target);
		setSelector(leftOkSelector, rightCancelSelector, centerOkSelector);

		// The int overloads arrive here boxed as Integer and are resolved through the activity's
		// Resources; any other value is cast to String.
		if (message instanceof Integer) {
			setMessage(getResources().getString((Integer) message));
		} else {
			setMessage((String) message);
		}

	}

	public void setContent(String message, Object target,
			String leftOkSelector, String rightCancelSelector) {
		setContent(message, target, leftOkSelector, rightCancelSelector, null);
	}

	public void setContent(int message, Object target, String leftOkSelector,
			String rightCancelSelector) {
		setContent(message, target, leftOkSelector, rightCancelSelector, null);
	}

	public void setContent(String message, Object target,
			String centerOkSelector) {
		setContent(message, target, null, null,centerOkSelector);
	}

	public void setContent(int message, Object target, String centerOkSelector) {
		setContent(message, target, null, null, centerOkSelector);
	}

	private Resources getResources() {
		return CCDirector.sharedDirector().getActivity().getResources();
	}
	
}

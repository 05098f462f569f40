// Stands in for cocos2d-android's org.cocos2d.protocols.CCRGBAProtocol: nodes with a colour and an opacity.
package org.cocos2d.protocols;

import org.cocos2d.types.ccColor3B;

/**
 * Colour and opacity accessors only.
 */
public interface CCRGBAProtocol {
	public void setColor(ccColor3B color);

	public ccColor3B getColor();

	public void setOpacity(int opacity);

	public int getOpacity();
}

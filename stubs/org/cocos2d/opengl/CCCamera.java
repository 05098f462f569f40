// Stands in for cocos2d-android's org.cocos2d.opengl.CCCamera: a node's eye and centre; no view matrix is applied.
package org.cocos2d.opengl;

/**
 * Eye and centre are only stored, then read back through each array's first slot.
 */
public class CCCamera {
	private float centerX, centerY, centerZ;
	private float eyeX, eyeY, eyeZ = 1.1920929E-7f;

	public void getCenter(float[] x, float[] y, float[] z) {
		x[0] = centerX;
		y[0] = centerY;
		z[0] = centerZ;
	}

	public void getEye(float[] x, float[] y, float[] z) {
		x[0] = eyeX;
		y[0] = eyeY;
		z[0] = eyeZ;
	}

	public void setCenter(float x, float y, float z) {
		centerX = x;
		centerY = y;
		centerZ = z;
	}

	public void setEye(float x, float y, float z) {
		eyeX = x;
		eyeY = y;
		eyeZ = z;
	}
}

/*
 * Render texture whose drawing only sets up an alpha test that discards fragments with alpha at or
 * below 0.7. visit runs the inherited pass, during which draw turns the test on, and then switches
 * it off again so later nodes are not affected.
 */
package com.cymemex.cocos2d.opengl;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCRenderTexture;

public class DLRenderTexture extends CCRenderTexture {
	
	
    public static DLRenderTexture renderTexture(int width, int height)
    {
        return new DLRenderTexture(width, height);

    }
    
    
	protected DLRenderTexture(int width, int height) {
		super(width, height);
	}


    @Override
    public void visit(GL10 gl)
    {
    	super.visit(gl);
        gl.glDisable(GL10.GL_ALPHA_TEST);
    }
    
    @Override
    public void draw(GL10 gl)
    {
    	// only enables the alpha test; the texture itself is not drawn here
    	gl.glEnable(GL10.GL_ALPHA_TEST);
    	
    	gl.glAlphaFunc(GL10.GL_GREATER,(float) 0.7);

    }
}

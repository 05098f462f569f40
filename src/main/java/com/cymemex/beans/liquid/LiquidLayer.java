/*
 * Holds the liquid drops and their trail sprites in two sprite batches and renders both into a
 * window-sized off-screen texture each frame instead of straight to the screen. addChild routes
 * Liquid and LiquidElement nodes into the matching batch, and any other node attaches normally.
 * The render texture is created on the first draw while the layer is visible and running, and
 * cleanup releases both batches.
 */
package com.cymemex.beans.liquid;

import com.cymemex.cocos2d.opengl.DLRenderTexture;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class LiquidLayer extends CCNode {

    private static final String LIQUID_IMAGE = "blurry_blob04.png";
    private static final String LIQUID_ELEMENT_IMAGE = "blurry_blob12.png";

    /** CCSpriteSheetに登録するLiquidの最大数 */
    private static final int BATCH_CAPACITY = 50;

    private DLRenderTexture renderTextureB;

    private CCSpriteSheet liquidBatch;
    private CCSpriteSheet liquidElementBatch;

    public LiquidLayer() {
        CGSize winSize = CCDirector.sharedDirector().winSize();
        setContentSize(winSize);
        setAnchorPoint(CGPoint.make(0.5F, 0.5F));
        setRelativeAnchorPoint(false);

        // Room for 50 drops; the element batch holds 50 times LIQUID_ELEMENT_COUNT so every drop's
        // full trail fits.
        liquidBatch = CCSpriteSheet.spriteSheet(CCTextureCache.sharedTextureCache().addImage(LIQUID_IMAGE), BATCH_CAPACITY);
        liquidElementBatch = CCSpriteSheet.spriteSheet(
                CCTextureCache.sharedTextureCache().addImage(LIQUID_ELEMENT_IMAGE, 20, 20),
                BATCH_CAPACITY * Liquid.LIQUID_ELEMENT_COUNT);
    }

    @Override
    public void cleanup() {
        clearBatch();
        super.cleanup();
    }

    private void clearBatch() {
        if (liquidBatch != null) {
            liquidBatch.removeAllChildren(true);
            // The fields are set to null so a second cleanup skips them.
            liquidBatch = null;
        }
        if (liquidElementBatch != null) {
            liquidElementBatch.removeAllChildren(true);
            liquidElementBatch = null;
        }
    }

    @Override
    public CCNode addChild(CCNode child, int z, int tag) {
        if (child instanceof Liquid) {
            // Drops go into their batch rather than under this node, so they are drawn only when
            // draw visits the batch.
            return liquidBatch.addChild(child, z, tag);
        } else if (child instanceof LiquidElement) {
            return liquidElementBatch.addChild(child, z, tag);
        }
        return super.addChild(child, z, tag);
    }

    @Override
    public void draw(GL10 gl) {
        // Nothing is rendered while hidden or off stage, and the render texture is not created
        // until then.
        if (!getVisible() || !isRunning()) {
            return;
        }
        if (renderTextureB == null) {
            CGSize winSize = CCDirector.sharedDirector().winSize();
            renderTextureB = DLRenderTexture.renderTexture((int) winSize.width, (int) winSize.height);
            renderTextureB.setPosition(winSize.width / 2, winSize.height / 2);
            // The render texture is not a Liquid, so it attaches as a normal child and shows what
            // was drawn into it.
            addChild(renderTextureB);
        }
        // Clearing to transparent each frame stops last frame's drops from lingering.
        renderTextureB.clear(0.0F, 0.0F, 0.0F, 0.0F);
        renderTextureB.begin();
        // Drops are drawn first, so trail sprites appear on top of them inside the texture.
        liquidBatch.visit(gl);
        liquidElementBatch.visit(gl);
        renderTextureB.end();
    }

    public CCSpriteSheet getLiquidBatch() {
        return liquidBatch;
    }

    public CCSpriteSheet getLiquidElementBatch() {
        return liquidElementBatch;
    }

    /**
     * After removal the next draw creates a fresh render texture.
     */
    public void removeRenderTexture() {
        if (renderTextureB != null) {
            renderTextureB.removeSelf();
            renderTextureB = null;
        }
    }
}

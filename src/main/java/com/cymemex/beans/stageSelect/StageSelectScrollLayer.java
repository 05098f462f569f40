/*
 * Scrolls the stage-select pages. After each snap, it tells its parent StageSelectScene which
 * page, by tag, is showing. On every move, it hides pages whose world bounds fall outside the clip
 * rect. It takes sprite sheets out of its cell list so they are neither snap targets nor hidden.
 */
package com.cymemex.beans.stageSelect;

import com.cymemex.cocos2d.extensions.scroll.FGScrollLayer;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGRect;

public class StageSelectScrollLayer extends FGScrollLayer {

    public StageSelectScrollLayer(CGRect clipRect, int direction, boolean isSliding) {
    	
        super(clipRect, direction, isSliding);
    }

    @Override
    protected CCNode moveToCell() {
    	
        CCNode cell = super.moveToCell();
        // The parent must be a StageSelectScene, since the cell tag is passed on as the page
        // number.
        StageSelectScene scene = (StageSelectScene)getParent();
        scene.updatePageFlag(cell.getTag());
        return cell;
    }
    
    @Override
    public void setPosition(float x, float y){
    	super.setPosition(x, y);
    	
    	for(final CCNode n : cellList) {
			
    		// Visibility is decided by comparing the page's world-space bounding box with the clip
    		// rect.
    		final CGRect r = n.getBoundingBoxInWorld();
    		n.setVisible(CGRect.intersects(r, clipNode.getClipRect()));
		}
    }
    
    @Override
	public CCNode addChild(CCNode child, int z, int tag) {
		
		final CCNode n = super.addChild(child, z, tag);
		if (child instanceof CCSpriteSheet) {
			
		    // The sprite sheet holds sprites for every page, so it is removed from the cell list
		    // to keep it from being treated as a page.
		    cellList.remove(child);
		}
		
		return n;
	}
}

/*
 * Shows the stage-select screen: horizontally scrolling pages of stage tiles, a row of page dots,
 * back and shop buttons, an invite bar, and a total-star counter. onEnter loads the stageCell
 * sprite frames and creates the shared sprite sheet before building the pages, because each
 * StageSelectCell draws its digits and stars into that sheet through getBatchNode. onExit removes
 * the sheet again. The sheet is placed inside the scroll layer above the pages so its sprites move
 * with them. Page dots are tagged 101, 102 and so on; updatePageFlag lights one of them at start
 * and again whenever the scroll layer snaps to a page.
 */
package com.cymemex.beans.stageSelect;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.facebook.InviteBar;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.shop.ShopScene;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class StageSelectScene extends CCScene {

	private static final int TAG_SCROLL = 10;
	private static final int TAG_PAGE_FLAG = 100;
	private static final int TAG_BUTTON_BACK = 1000;
	private static final int TAG_BUTTON_SHOP = 1001;

	/**
	 * Three star slots per stage, each possibly doubled by a lit overlay, give max stage × 3 × 2.
	 * The value is computed once, when the class loads.
	 */
	private static final int kBatchCapacity = GamePlayManager.getInstance().getMaxStage() * 3 * 2;

	/**
	 * The field is static so that StageSelectCell can reach it; each onEnter replaces it with a
	 * new sheet.
	 */
	private static CCSpriteSheet batchNode;

	public static CCSpriteSheet getBatchNode() {
		
		return batchNode;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("level/stageCell.plist");
		// This must come before initPage, because the cells look up these frames and add sprites
		// to this sheet.
		batchNode = CCSpriteSheet.spriteSheet("level/stageCell.png", kBatchCapacity);
		
		GamePlayManager.getInstance().playBackground();
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		CCSprite bg = new CCSprite("level/level_bg.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(bg);
		
		initPage();
		initPageFlag();
		initPageFlagFirst();
		initButton();
		initMyStats();
	}

	@Override
	public void onExit() {
		
		batchNode.removeSelf();
		
		super.onExit();
	}

	private void initPage() {

		CGSize winSize = CCDirector.sharedDirector().winSize();

		int page = getPageCount();

		CGRect clipRect = CGRect.make(CGPoint.zero(), winSize);
		
		StageSelectScrollLayer scrollLayer = new StageSelectScrollLayer(clipRect, StageSelectScrollLayer.SCROLL_DIRECTION_HORIZONTAL, false);
		scrollLayer.setTag(TAG_SCROLL);
		scrollLayer.setBounces(true);
		// A z-order of Integer.MAX_VALUE draws the sheet's sprites above every page;
		// StageSelectScrollLayer keeps the sheet out of its list of pages.
		scrollLayer.addChild(batchNode, Integer.MAX_VALUE);

		for (int i = 0; i < page; ++i) {

			// Page i starts at stage i × 10 + 1, so page 0 starts at 1 and page 1 starts at 11.
			int begin = (i * StageSelectPageLayer.PAGE_CELL_COUNT) + 1;

			StageSelectPageLayer pageLayer = new StageSelectPageLayer(begin);
			// Page tags start at 1, matching the dot numbering that updatePageFlag receives from
			// the scroll layer.
			pageLayer.setTag(i + 1);
			pageLayer.setAnchorPoint(CGPoint.zero());
			pageLayer.setPosition(winSize.width * i, 0);
			
			scrollLayer.addChild(pageLayer);
		}

		addChild(scrollLayer);
		// The content width is one window width per page, so the scroll range covers every page.
		scrollLayer.setContentSize(CGSize.make(winSize.width * page, winSize.height));
	}

	private void initPageFlag() {
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		CCSprite flagBg = new CCSprite("level/level_paging_bg.png");
		flagBg.setAnchorPoint(0.5f, 1);
		flagBg.setPosition(winSize.width / 2, winSize.height - 360);
		addChild(flagBg);
		
		int page = getPageCount();
		CCTexture2D flagTex = CCTextureCache.sharedTextureCache().addImage("level/level_paging_off.png");
		// 25-point margins on each side plus the dots and 15-point gaps: with 3 pages and a
		// 20-point dot, the width is 50 + 60 + 30 = 140. The background is stretched horizontally
		// to this width.
		float bgWidth = 50 + (flagTex.getWidth() * page) + ((page - 1) * 15);
		flagBg.setScaleX(bgWidth / flagBg.getContentSize().width);
		
		// The first dot starts 25 points inside the left edge of the stretched background.
		float offsetX = flagBg.getPosition().x - (bgWidth / 2) + 25;
		for (int i = 0; i < page; ++i) {
			CCSprite flag = new CCSprite(flagTex);
            flag.setTag(i + TAG_PAGE_FLAG + 1);
            flag.setAnchorPoint(0, 0.5f);
            flag.setPosition(offsetX, flagBg.getPosition().y - (flagBg.getContentSize().height / 2));
            addChild(flag);
            
            offsetX += flag.getContentSize().width + 15;
        }
    }
    
    private void initPageFlagFirst() {
    	
    	CGSize winSize = CCDirector.sharedDirector().winSize();
    	int stage;
    	
    	// With no current stage, the highest stage whose star value is not -1 is chosen, falling
    	// back to 1. For example, stars on stages 1 to 7 give stage 7.
    	if(GamePlayManager.getInstance().getCurrStageInfo() == null) {
        	
        	int maxStage = GamePlayManager.getInstance().getMaxStage();
        	stage = 1;
        	
        	for(int i = stage;i <= maxStage;i++) {
        		
        		int currentStar = GamePlayManager.getInstance().getStar(i);
        		if(currentStar != -1) {
        			stage = Math.max(i, stage);
        		}
        	}
        } else {
        	
        	stage = GamePlayManager.getInstance().getCurrStageInfo().getStage();
        }
    	
    	StageSelectScrollLayer scrollLayer = (StageSelectScrollLayer)getChildByTag(TAG_SCROLL);
    	
    	// Stage 23 gives zero-based page 2, so the content shifts left by two window widths and
    	// dot 3 is lit.
    	int currentPage = (stage - 1) / StageSelectPageLayer.PAGE_CELL_COUNT;
		scrollLayer.setContentOffset(CGPoint.ccp(-winSize.width * (currentPage), 0));
		
		updatePageFlag(currentPage + 1);
    }
	
    private void initButton(){
    	String[] normalFiles = {"com/com_btn_back_nor.png", "level/level_btn_shpo_nor.png"};
		String[] selectedFiles = {"com/com_btn_back_press.png", "level/level_btn_shpo_press.png"};
		CGPoint[] pos = {CGPoint.ccp(10, 402), CGPoint.ccp(640, 402)};
		int[] tags = {TAG_BUTTON_BACK, TAG_BUTTON_SHOP };

		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		for(int i = 0;i < tags.length;i++) {
			FGButtonImageFile button = new FGButtonImageFile(normalFiles[i], selectedFiles[i], this, "onClickButton");
			button.setAnchorPoint(0,1);
			button.setPosition(pos[i].x, winSize.height - pos[i].y);
			// Each button uses its tag as its z-order too; onClickButton tells the two buttons
			// apart by tag.
			addChild(button, tags[i], tags[i]);
		}
    	
    	InviteBar invite = InviteBar.getInstance();
    	invite.init();
    	invite.start();
    	addChild(invite);
    }
    
    public void initMyStats() {
    	
    	CGSize winSize = CCDirector.sharedDirector().winSize();
    	
    	CCSprite bg = new CCSprite("level/level_stat_bg.png");
    	bg.setAnchorPoint(0.5f, 1f);
    	bg.setPosition(winSize.width / 2, winSize.height - 16);
    	addChild(bg);
    	
    	CGSize bgSize = bg.getContentSize();
    	
    	CCSprite starSprite = new CCSprite("com/com_stat_ico_star.png"); 
		starSprite.setAnchorPoint(0, .5f); 
		starSprite.setPosition(20,bgSize.height/2); 
		bg.addChild(starSprite); 
		
		CGSize labelDimensions = CGSize.make(bgSize.width - starSprite.getContentSize().width - 40, starSprite.getContentSize().height);
		
		GamePlayManager playMgr = GamePlayManager.getInstance();
		
		int myStars = playMgr.getAllMyStars();
		// Shown as earned over possible stars; for example, 17/90 with 30 stages.
		String starText =  myStars+"/"+playMgr.getMaxStage()*3;
		
		CCLabel starLabel = CCLabel.makeLabel(starText, labelDimensions, CCLabel.TextAlignment.CENTER, "font/Cookies.ttf", 24);
    	
		starLabel.setAnchorPoint(0.5f, .5f);
		starLabel.setPosition(bgSize.width / 2, bgSize.height / 2);
    	bg.addChild(starLabel);
    }
    
    public void onClickButton(Object sender){
    	
    	GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
    	
    	FGButton button = (FGButton)sender;
    	button.setEnabled(false);
    	CCDirector director = CCDirector.sharedDirector();
		
		// Only the back and shop tags are handled; any other tag leaves the button disabled and
		// the scene unchanged.
		switch(button.getTag()) {
		
			case TAG_BUTTON_BACK:
				director.replaceScene(CCFadeTransition.transition(0.3f, new MainMenuScene(), ccColor3B.ccBLACK));
				break;
				
			case TAG_BUTTON_SHOP: 
				director.replaceScene(CCFadeTransition.transition(0.2f, new ShopScene(), ccColor3B.ccBLACK));
		}
    }
    
    public void updatePageFlag(int page) {
        
    	// Every dot is reset to off, then the one for the 1-based page is lit; page must be
    	// between 1 and the page count for that dot to exist.
    	for(int i=0; i<getPageCount(); ++i) {
    		
    		((CCSprite)getChildByTag(i + TAG_PAGE_FLAG + 1)).setTexture("level/level_paging_off.png", true);
    	}
    	
        ((CCSprite)getChildByTag(page + TAG_PAGE_FLAG)).setTexture("level/level_paging_on.png", true);
    }

    private int getPageCount() {
    	
        // Rounding up gives a partly filled last page: 25 stages give 2.5, which becomes 3 pages.
        double page = ((double) GamePlayManager.getInstance().getMaxStage() / StageSelectPageLayer.PAGE_CELL_COUNT); 
        
        return (int)Math.ceil(page);
    }
}

/*
 * Lays out one page of stage tiles, two rows of five, starting at the stage number given to the
 * constructor. While the boolean preference "stageType" is true (the default when it is absent), a
 * playable StageSelectCell appears only for stage 1 and for stages whose star value is not -1;
 * every other stage gets a lock image. When the preference is false, every stage is playable.
 * Layout stops at the first stage with no stage info, so the last page may be only partly filled.
 */
package com.cymemex.beans.stageSelect;

import android.app.Activity;

import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class StageSelectPageLayer extends CCNode {

	private static final int FIRST_STAGE = 1;
	private static final int ROW = 2;
	private static final int COL = 5;
	/**
	 * Stages per page; StageSelectScene also uses this for the page count and for each page's
	 * first stage.
	 */
	public static final int PAGE_CELL_COUNT = ROW * COL;

	private int begin;

	public StageSelectPageLayer(int begin) {
		this.begin = begin;

		CGSize winSize = CCDirector.sharedDirector().winSize();
		setContentSize(winSize);
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setRelativeAnchorPoint(false);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		init();
	}

	private void init() {

		Activity a = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(a);

		String type = "stageType";
		boolean isLock = sp.getBoolean(type, true);

		CGSize winSize = CCDirector.sharedDirector().winSize();
		CGPoint offset = CGPoint.ccp(85, 104); // row offset
		for (int i = 0; i < ROW; ++i) {

			CGSize cellSize = CGSize.getZero();
			for (int j = 0; j < COL; ++j) {

				// begin itself is advanced, so after layout it holds the stage number following
				// the last one placed.
				int stage = begin++;

				if (GamePlayManager.getInstance().getStageInfo(stage) == null) {
					// The return ends the whole page layout, not just the current row.
					return;
				}
				
				boolean isUnlocked = false;
				
				if (isLock) {
					
					if ((stage == FIRST_STAGE) || GamePlayManager.getInstance().getStar(stage) != -1) {
						isUnlocked = true;
					}
				} else {
					isUnlocked = true;
				}
				
				if (isUnlocked) {
					
					StageSelectCell cell = new StageSelectCell(stage);
					cell.setAnchorPoint(0, 1);
					cell.setPosition(offset.x, winSize.height - offset.y);
					addChild(cell);

					// The last tile's size is kept so the next row can be spaced by its height.
					cellSize = cell.getContentSize();
					offset.x += cell.getContentSize().width + 10; // col offset
					
				} else {
					
					String file = "level/stageCell/level_box_lock.png";
					CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
					
					CCSprite lock = new CCSprite(frame);
					lock.setAnchorPoint(0, 1);
					lock.setPosition(offset.x, winSize.height - offset.y);
					addChild(lock);
					
					cellSize = lock.getContentSize();
					offset.x += lock.getContentSize().width + 10;
				}
			}

			// x is reset for the next row and y moves down; with 100-point tiles, the second row's
			// top sits 104 + 100 + 14 = 218 points below the top of the window.
			offset = CGPoint.ccp(85, 104); // begin offset
			offset.y += cellSize.height + 14; // cell height
		}
	}
}

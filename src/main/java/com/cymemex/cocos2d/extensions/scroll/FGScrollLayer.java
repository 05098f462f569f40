/*
 * Scrolls a clipped row or column of cells: every child added becomes a cell in cellList, the
 * content size is rebuilt from the cells, and the layer's own position is the scroll offset. A
 * press inside the clip rectangle is first offered to child layers with targeted handlers. Once
 * the finger travels 30 points on a scrolling axis, the layer cancels those claims and drags
 * itself, clamped to the bounds widened by a bounce inset. On release it either decelerates frame
 * by frame from the last step or snaps to a cell with an animated move. Offset changes go through
 * setContentOffset, which locks the fixed axis and then either sets the position, loops cells and
 * notifies the listener, or runs a CCMoveTo while a scheduled callback does that work each frame.
 */
package com.cymemex.cocos2d.extensions.scroll;

import android.view.MotionEvent;

import com.cymemex.cocos2d.nodes.FGClipNode;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * スクロールレイヤーの基底クラス
 */
public class FGScrollLayer extends CCLayer{

	/**
	 * Seconds taken by every animated offset change; it is public and not final, so changing it
	 * affects all instances.
	 */
	public static float BOUNCE_DURATION = 0.35f;
	
	// Cell移動デフォルトアライン
	/** 移動Cellアライン：左 */
	public static final int MOVE_TO_CELL_ALIGN_LEFT = 0;
	/** 移動Cellアライン：右 */
	public static final int MOVE_TO_CELL_ALIGN_RIGHT = 1;
	/** 移動Cellアライン：中央 */
	public static final int MOVE_TO_CELL_ALIGN_CENTER = 2;
	/** 移動Cellアライン：上 */
	public static final int MOVE_TO_CELL_ALIGN_TOP = 3;
	/** 移動Cellアライン：下 */
	public static final int MOVE_TO_CELL_ALIGN_BOTTOM = 4;
	/** スクロールディレクション：水平 */
	public static final int SCROLL_DIRECTION_HORIZONTAL = 1;
	/** スクロールディレクション：垂直 */
	public static final int SCROLL_DIRECTION_VERTICAL = 2;
	/** スクロールディレクション：双方向 */
	public static final int SCROLL_DIRECTION_BOTH = 3;

	/** ドラッグ開始判定値 */
	public static final float MIN_TOUCH_LENGTH_TO_DRAGGING = 30.0f;
	/** Cell変更判定ドラッグ幅 */
	private static final float MIN_TOUCH_LENGTH_TO_CHANGE_CELL = 100.0f;
	
	/**
	 * Method names handed to schedule and unschedule; each names a public method of this class
	 * that takes the frame delta.
	 */
	private static final String SCHEDULER_ANIMATE_SCROLL = "performedAnimatedScroll";
	protected static final String SCHEDULER_DECELERATE_SCROLLING = "decelerateScrolling";	
	
	/**
	 * scrollDistance starts at this value on both axes, and deceleration stops once the squared
	 * step length is at most sqrt of this, which is 1.
	 */
	private static final float SCROLL_DEACCEL_DIST = 1.0f;
	/**
	 * Per-frame decay of the remaining step: a 20-point step becomes 19, then 18.05, and so on.
	 */
	private static final float SCROLL_DEACCEL_RATE = 0.95f;
	/** 境界のブレ幅 */
	private static final float INSET_RATIO = 0.3f;

	
	/**
	 * Reference point in GL coordinates for drag deltas; it stays at the press point until
	 * dragging starts and is (-1, -1) after a press outside the clip.
	 */
	private CGPoint touchPoint;
	/** 押下した地点 */
	private CGPoint touchBeganPosition;
	/** 移動量 */
	protected CGPoint scrollDistance;
	
	/** スクロール方向 (垂直, 水平) */
	protected int direction;
	/** スライドかCellごと移動か */
	private boolean isSliding;
	/** スナップしたCellがタッチを受け持つためScrollLayerへのタッチを無効化 */
	private boolean isScrollLock;
	/** ドラッグ中 */
	private boolean isDragging;
	/** 上下がブレるかブレないか */
	private boolean isBounces;
	/** ループするかどうか */
	private boolean isLooping;
	/** 自動フォーカス */
	private boolean isAutoFocusing;
	/** タッチに反応したSprite一覧 */
	private ArrayList<CCLayer> hasClaimedHandlers;
	/**
	 * When null, no visibility callbacks are posted.
	 */
	private OnScrollListener scrollListener;

	/**
	 * Cells sorted by position on the scroll axis by the sort methods, so the order can differ
	 * from getChildren.
	 */
	protected ArrayList<CCNode> cellList;
	/**
	 * Holds the clip rectangle with its origin in the parent's space; visit clips drawing with it
	 * and getClipRect converts it to world space.
	 */
	protected FGClipNode clipNode;
	
	/**
	 * マージン
	 */
	private float margin;

	/**
	 * スクロールレイヤー<br>
	 * @see:setAutoContentSize()の実行時、コンテンツがクリップ枠より小さいとスクロールロックされる。
	 *
	 * @param clipRect
	 * @param direction
	 * @param isSliding
	 */
	public FGScrollLayer(CGRect clipRect, final int direction, final boolean isSliding){

		setIsTouchEnabled(true);

		this.clipNode = new FGClipNode(clipRect);
		this.direction = direction;
		this.isSliding = isSliding;
		// Snapping handles only one axis, so a two-way layer must slide; the check runs only when
		// Java assertions are enabled.
		assert (isSliding || direction != SCROLL_DIRECTION_BOTH) : "FGScrollLayer direction==SCROLL_DIRECTION_BOTH, Surely sliding.";

		this.isScrollLock = false;
		this.isDragging = false;
		this.isBounces = true;
		this.isLooping = false;
		this.isAutoFocusing = true;

		this.cellList = new ArrayList<CCNode>();
		this.scrollListener = null;
		this.margin = 0f;

		// Non-zero until the first press zeroes it, so early offset changes count as movement in
		// the loop and moveToCell checks.
		this.scrollDistance = CGPoint.ccp(SCROLL_DEACCEL_DIST, SCROLL_DEACCEL_DIST);
	}

	/**
	 * 登録されたCCTouchDispatcherを基のものから@see:addTargetedDelegate()に変更。
	 * 各Cellに実装したCCTouchを優先的に適用しないと、Cell Sprite上で
	 * ScrollLayerにタッチが移りspriteに対するタッチ処理ができない。
	 */
	@Override
	protected void registerWithTouchDispatcher() {
		// Removing first avoids a double registration. Lower priority values are served first and
		// true swallows claimed touches, so this layer sees presses before its cells and relays
		// them itself.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE + 1, true);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Registered again after super.onEnter so the targeted registration holds every time the
		// layer enters.
		registerWithTouchDispatcher();
		// The offset is reset to zero before the content size is rebuilt from the cells, which
		// also recomputes the scroll lock.
		setContentOffset(maxContainerOffset());
		setAutoContentSize();
	}

	@Override
	public void onExit() {
		// Both scheduled callbacks stop so neither keeps moving the layer after it leaves.
		unschedule(SCHEDULER_DECELERATE_SCROLLING);
		unschedule(SCHEDULER_ANIMATE_SCROLL);
		super.onExit();
	}

	/** Cellの追加を監視し、追加Cellの大きさから、レイヤー全体の大きさを再構築 */
	@Override
	public CCNode addChild(CCNode child, int z, int tag) {
		CCNode n = super.addChild(child, z, tag);
		// Every child, cell or not, joins cellList and the list is re-sorted by position, so the
		// position must be set before adding; while not running, onEnter rebuilds the size
		// instead.
		cellList.add(child);
		ascendingSortList(); // TODO 重そう
		if(isRunning()){
			setAutoContentSize();
		}
		return n;
	}

	/**
	 * CCNodeのsetContentSizeをOverWriteして、isScrollLockを更新
	 */
	@Override
	public void setContentSize(float width, float height) {
		super.setContentSize(width, height);
		// Needed because this can run before the constructor assigns clipNode.
		if(clipNode==null) return;
		switch (direction) { // do nothing SCROLL_DIRECTION_BOTH
		case SCROLL_DIRECTION_HORIZONTAL:
			// Content no larger than the clip locks scrolling; e.g. content 300 wide in a 320 clip
			// sets isScrollLock, so touches only reach cells.
			isScrollLock = (width <= getClipRect().size.width);
			break;
		case SCROLL_DIRECTION_VERTICAL:
			isScrollLock = (height <= getClipRect().size.height);
			break;
		}
	}

	/** タッチ押下 */
	@Override
	public boolean ccTouchesBegan(MotionEvent e) {
		boolean retVal = false;
		if(getVisible()){
			// Screen coordinates have a top-left origin; convertToGL flips them into the
			// bottom-left space that getClipRect uses.
			touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY()));
			if(!isContainsTouchPoint(touchPoint)){
				// Returning false for a press outside the clip leaves the touch unclaimed.
				touchPoint = CGPoint.ccp(-1, -1);
			}else{
				// A fresh list per press collects the cells that accept it, so later moves and the
				// release reach only them.
				hasClaimedHandlers = new ArrayList<CCLayer>();
				delegateTouchesBegan(e, this);
				// moveToCell measures the total drag from this press position.
				touchBeganPosition = getPosition();
				// Zeroed so a tap without a drag carries no leftover momentum.
				scrollDistance = CGPoint.zero();
				retVal = true;
			}
		}
		return retVal;
	}

	/** ドラッグ */
	@Override
	public boolean ccTouchesMoved(MotionEvent e) {
		boolean retVal = false;
		if(getVisible()){
			// 各Cellに実装したCCTouchEventに送信
			delegateTouchesMoved(e);
			CGPoint newTouchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(e.getX(), e.getY()));
			CGPoint touchDiff = CGPoint.ccpSub(newTouchPoint, touchPoint);
			// touchDiff already holds the movement since the old reference; moving the reference
			// now makes the next event measure only its own step.
			if(isDragging || isStartedDragging(touchDiff)) touchPoint = newTouchPoint;

			if(!isScrollLock){
				// Until dragging starts, touchPoint stays at the touch start, so the 30-point
				// threshold applies to the distance from there, however slow the drag. Once
				// dragging starts, claimed cells get a cancel and the handler list is cleared.
				if (!isDragging && isStartedDragging(touchDiff)) {
					isDragging = true;
					delegateTouchesCancelled(e); // Selected Cell => Cancel
				}
				// Moves that leave the clip rectangle keep dragging but no longer scroll.
				if(isDragging && isContainsTouchPoint(newTouchPoint)){
					// Stops a running snap or bounce so it does not fight the finger.
					stopAllActions();
					restoreOffsetByDirection(touchDiff, CGPoint.zero());
					CGPoint oldPos = CGPoint.ccpAdd(getPosition(), touchDiff);
					// scrollDistance becomes the movement actually applied: with max x 96 and
					// position 80, a +30 step gives 110, clamped to 96, so posDiff.x is -14 and
					// scrollDistance.x is 16.
					CGPoint newPos = tuningOffset(oldPos, getInsetSize());
					CGPoint posDiff = CGPoint.ccpSub(newPos, oldPos);
					scrollDistance = CGPoint.ccpAdd(touchDiff, posDiff);
					setContentOffset(newPos);
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * Only the scrolling axis counts, so a horizontal layer ignores vertical motion of any length;
	 * two-way layers start on either axis.
	 */
	private boolean isStartedDragging(CGPoint diff) {
		boolean ret = false;
		switch (direction) {
		case SCROLL_DIRECTION_HORIZONTAL:
			ret = Math.abs(diff.x) >= MIN_TOUCH_LENGTH_TO_DRAGGING ;
			break;
		case SCROLL_DIRECTION_VERTICAL:
			ret = Math.abs(diff.y) >= MIN_TOUCH_LENGTH_TO_DRAGGING ;
			break;
		default:
			ret = Math.abs(diff.x) >= MIN_TOUCH_LENGTH_TO_DRAGGING
							|| Math.abs(diff.y) >= MIN_TOUCH_LENGTH_TO_DRAGGING;
			break;
		}
		return ret;
	}

	/** タッチリリース */
	@Override
	public boolean ccTouchesEnded(MotionEvent e) {
		if(getVisible()){
			delegateTouchesEnded(e);
			// Cells get the release first. A sliding layer starts deceleration from
			// scrollDistance; after a tap it is zero, so the first frame stops at once and may
			// snap to a cell.
			isDragging = false;
			if(!isScrollLock){
				if(isSliding){
					schedule(SCHEDULER_DECELERATE_SCROLLING);	// ドラッグがなくても呼ばれてしまうかも
				}else{
					moveToCell();
				}
			}
		}
		return false;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		// Only the drag flag is cleared; claimed cells are not told and the offset stays where it
		// is.
		isDragging = false;
		return false;
	}

	/* タッチイベント用ヘルパー */

	private void delegateTouchesBegan(MotionEvent e, CCNode parent) {
		// Depth-first: a node's children are offered the press before the node itself, and every
		// accepting layer is collected, so several can claim one press.
		for (CCNode n : parent.getChildren()) {
			final List<CCNode> children = n.getChildren();
			if(children != null && children.size() != 0){
				delegateTouchesBegan(e, n);
			}
			if(n instanceof CCLayer){
				CCLayer layer = ((CCLayer)n);
				// A layer takes part only if it has its own targeted registration.
				if (CCTouchDispatcher.sharedDispatcher().getTargetedTouchHandler(layer) != null
						&& layer.ccTouchesBegan(e)) {
					hasClaimedHandlers.add(layer);
				}
			}
		}
	}

	private void delegateTouchesMoved(MotionEvent e) {
		// hasClaimedHandlers is created in ccTouchesBegan, so these helpers rely on a press inside
		// the clip having come first.
		for(CCLayer h : hasClaimedHandlers){
			h.ccTouchesMoved(e);
		}
	}

	private void delegateTouchesEnded(MotionEvent e) {
		for(CCLayer h : hasClaimedHandlers){
			h.ccTouchesEnded(e);
		}
	}

	private void delegateTouchesCancelled(MotionEvent e) {
		for(CCLayer h : hasClaimedHandlers){
			h.ccTouchesCancelled(e);
		}
		// Cleared so the rest of the drag and the release skip the cancelled cells.
		hasClaimedHandlers.clear();
	}

	/** 外枠にクリップ処理を施す */
	@Override
	public void visit(GL10 gl) {
		// The layer and all its children draw between begin and end, so clipNode's clip applies to
		// all of them.
		clipNode.begin(gl);
		super.visit(gl);
		clipNode.end(gl);
	}

	/**
	 * 外枠座標系でのタッチポイント判定と
	 * 座標変換を一挙に解決
	 */
	private boolean isContainsTouchPoint(CGPoint touch){
		// The point must already be in GL world coordinates to match getClipRect.
		return CGRect.containsPoint(getClipRect(), touch);
	}

	/** コンテンツの移動と限界値検知の実行ポイント */
	public void setContentOffset(CGPoint offset){
		setContentOffset(offset, false);
	}

	/** コンテンツの移動と限界値検知の実行ポイント */
	public void setContentOffset(CGPoint offset, boolean animated) {
		// offset is changed in place: its fixed axis is copied from the current position, so a
		// horizontal layer never moves vertically.
		lockOffsetByDirection(offset, getPosition());
		if(animated){
			// On the animated path, looping and the listener run each frame from
			// performedAnimatedScroll instead.
			setContentOffset(offset, BOUNCE_DURATION);
		}else{
			setPosition(offset);
			// The sign of scrollDistance decides which way loopCells chains cells.
			if(isLooping && !CGPoint.equalToPoint(scrollDistance, CGPoint.zero())){
				loopCells(scrollDistance);
			}
			runScrollListener();
		}
	}

	private void runScrollListener(){
		if(scrollListener != null){
			// Posted to the view's handler, so the callbacks run later on the UI thread and read
			// the child list then, under its lock.
			CCDirector.sharedDirector().getOpenGLView().getHandler().post(new Runnable() {
				@Override
				public void run() {
					List<CCNode> children = getChildren();
					synchronized (children) {
						final CGRect clipRect = getClipRect(); // 世界座標系
						for (CCNode node : children) {
							final CGRect nodeRect = node.getBoundingBoxInWorld(); // 世界座標系
							// Each child gets one callback per run: visible when its world bounds
							// overlap the clip at all, otherwise inVisible.
							if (CGRect.intersects(clipRect, nodeRect)) {
								scrollListener.visible(node);
							} else {
								scrollListener.inVisible(node);
							}
						}
					}
				}
			});
		}
	}

	public void setContentOffset(CGPoint offset, float dt){
		// After dt seconds the sequence calls stoppedAnimatedScroll by name, which ends the
		// per-frame updates scheduled below.
		CCFiniteTimeAction scroll = CCMoveTo.action(dt, offset);
		CCFiniteTimeAction expire = CCCallFunc.action(this, "stoppedAnimatedScroll");
		runAction(CCSequence.actions(scroll, expire));
		schedule(SCHEDULER_ANIMATE_SCROLL);
	}

	public void performedAnimatedScroll(float dt){
		// A drag ends the updates, but this call still does its loop and listener work.
		if(isDragging){
			unschedule(SCHEDULER_ANIMATE_SCROLL);
		}
		if(isLooping && !CGPoint.equalToPoint(scrollDistance, CGPoint.zero()))
			loopCells(scrollDistance);
		runScrollListener();
	}

	public void stoppedAnimatedScroll(){
		unschedule(SCHEDULER_ANIMATE_SCROLL);
	}

	public void relocateContainer(boolean animated){
		// Clamps with no inset, so an overshoot of 40 past max x animates back to max; nothing
		// moves when already inside.
		CGPoint oldPos = getPosition();
		CGPoint newPos = tuningOffset(oldPos, CGSize.zero());
		if(!CGPoint.equalToPoint(newPos, oldPos)){
			setContentOffset(newPos, animated);
		}
	}

	/**
	 * 座標変換を実行し、@see：relocateContainer()としてまとめることを検討の余地あり
	 * @param originalPos	移動地点
	 * @param inset			設定ブレ幅
	 * @return				その場に留まるならoriginalPosを返し、限界値以上であれば、@param inset分だけブレ幅をもたせた新しい移動地点が返ってくる。
	 */
	private CGPoint tuningOffset(CGPoint originalPos, CGSize inset) {
		// Looping content has no bounds, so the position passes through unchanged.
		if(!isLooping){
			CGPoint max = maxContainerOffset(inset);
			CGPoint min = minContainerOffset(inset);
			// Each axis is clamped between bounds that include the inset; e.g. clip 320, content
			// 1000 and inset 96 allow x from -776 to 96.
			CGPoint newPos = originalPos.copy();
			newPos.x = Math.min(newPos.x, max.x);
			newPos.x = Math.max(newPos.x, min.x);
			newPos.y = Math.min(newPos.y, max.y);
			newPos.y = Math.max(newPos.y, min.y);
			restoreOffsetByDirection(newPos, originalPos);
			originalPos = newPos;
		}
		return originalPos;
	}

	/** 現在は何もしない */
	private void restoreOffsetByDirection(CGPoint pos, CGPoint restorePos) {
	}

	/** scroll offset lock */
	private void lockOffsetByDirection(CGPoint pos, CGPoint restorePos){
		switch(direction){
		case SCROLL_DIRECTION_HORIZONTAL:
			// pos is changed in place from restorePos on the fixed axis; two-way layers keep both
			// axes.
			pos.y = restorePos.y;
			break;
		case SCROLL_DIRECTION_VERTICAL:
			pos.x = restorePos.x;
			break;
		default:
			// do nothing...
		}
	}

	public CGPoint maxContainerOffset(CGSize inset){
		// The upper bound is zero plus the inset on each axis.
		final CGPoint p = CGPoint.zero();
		p.x += inset.width;
		p.y += inset.height;
		return p;
	}

	public CGPoint maxContainerOffset(){
		return maxContainerOffset(CGSize.zero());
	}

	public CGPoint minContainerOffset(CGSize inset){
		final CGSize clipSize = getClipRect().size;
		final CGSize contentSize = getContentSize();
		// The lower bound is clip size minus content size, e.g. 320 - 1000 = -680, lowered by the
		// inset. Content smaller than the clip puts it above the upper bound, and tuningOffset
		// applies it last, so it wins.
		final CGPoint p = CGPoint.ccp(clipSize.width-contentSize.width, clipSize.height-contentSize.height);
		p.x -= inset.width;
		p.y -= inset.height;
		return p;
	}

	public CGPoint minContainerOffset(){
		return minContainerOffset(CGSize.zero());
	}

	/** 外枠を考慮した配置位置限界修正 */
	private CGSize getInsetSize(){
		// With bouncing on, the overshoot allowed is 30% of the clip size per axis, e.g. 96 for
		// 320; with it off, the bounds are hard.
		CGSize s = null;
		if(!isBounces){
			s = CGSize.zero();
		}else{
			s = getClipRect().size;
			s.width *= INSET_RATIO;
			s.height *= INSET_RATIO;
		}
		return s;
	}

	/* 慣性スクロール */

	public void decelerateScrolling(float dt) {
		// A new drag stops deceleration and takes over the position.
		if (isDragging) {
			unschedule(SCHEDULER_DECELERATE_SCROLLING);
			// TODO 速度を計算して、オブジェクトを移動させるのみにする
		} else {
			// The step is applied and clamped, cut by any clamp, then decayed: a step of 20 that
			// hits a bound after 5 becomes 5, then 4.75.
			CGPoint oldPos = CGPoint.ccpAdd(getPosition(), scrollDistance);
			CGPoint newPos = tuningOffset(oldPos, getInsetSize());
			CGPoint posDiff = CGPoint.ccpSub(newPos, oldPos);
			scrollDistance = CGPoint.ccpAdd(scrollDistance, posDiff);
			scrollDistance = CGPoint.ccpMult(scrollDistance, SCROLL_DEACCEL_RATE);
			setContentOffset(newPos);
			// 限界値到達の遅さ改善のためisLimitPosition()使う
			boolean isLimit = isLimitPosition(newPos,getInsetSize());
			// Stops when the step is at most 1 point long or the position sits on an inset bound
			// on a scrolling axis.
			if(( // スクロールが遅くなった時
				CGPoint.ccpLengthSQ(scrollDistance) <= Math.sqrt(SCROLL_DEACCEL_DIST))
				|| isLimit){
				unschedule(SCHEDULER_DECELERATE_SCROLLING);
				// Animates an overshoot back inside the zero-inset bounds; auto focus snaps to a
				// cell only when stopped away from a bound.
				relocateContainer(true);
				if(!isLimit){
					if(isAutoFocusing){
						moveToCell();
					}
				}
			}
		}
	}

	private boolean isLimitPosition(CGPoint p, CGSize inset) {
		boolean ret = false;
		// Looping layers never report a limit.
		if(!isLooping){
			final CGPoint maxInset = maxContainerOffset(inset);
			final CGPoint minInset = minContainerOffset(inset);
			// Exact float comparison works because tuningOffset clamps to exactly these values.
			// Only the scrolling axes count; the locked one never moves and may sit at a bound.
			if((direction != SCROLL_DIRECTION_VERTICAL && (p.x == maxInset.x
					|| p.x == minInset.x))
					|| (direction != SCROLL_DIRECTION_HORIZONTAL && (p.y == maxInset.y
					|| p.y == minInset.y))){
				ret = true;
			}
		}
		return ret;
	}

	/* 画面中央Cell検知 */

	/**
	 * ドラッグによって移動したとき、画面中央にCellが位置するように
	 * 自動的に移動し、フォーカスしたCellを返す。
	 * ただし、スナップCellを維持し続けてしまっている場合判定不能になる可能性あり。
	 * 範囲判定内に画面中央が含まれるか否か 🔗方向に依存しないRectのヒットのみではなく、点のヒットも判定したい。<br>
	 *
	 * @return フォーカスしたCell
	 */
	protected CCNode moveToCell() {
		// diff is the layer's total movement since the press, so a press must have set
		// touchBeganPosition first.
		final CGPoint diff = CGPoint.ccpSub(getPosition(), touchBeganPosition); // 押下時からの移動量
		// Starts from the cell under the clip centre, or 0 when none contains it.
		int currCellNumber = getCellNumberByPosition(getClipRectCenterPoint()); // 現在位置Cell番号を予定
		/* isChangedCellは移動幅でおおよそのCell番号を特定、
		 * diffはCell連動でなく、ドラッグ移動によって正確に号を採取するので、
		 * ドラッグ中結果が正反対の可能性あり。しかし、基本移動Cell幅をコントロールする条件は
		 * isChangedCellを使い、Cell番号自体はdiffで判定。*/
		if(isChangedCell(diff)){
			// Only a snapping layer whose move is between a quarter and half the clip size steps
			// one cell, against the drag and within list bounds; with clip 320 a drag of -100 on x
			// goes to the next cell, while -60 or -200 keep the current one.
			switch(direction){
			case SCROLL_DIRECTION_HORIZONTAL:
				if(diff.x < 0){ // 次のCell
					if(currCellNumber != cellList.size()-1) currCellNumber++;
				}else if(diff.x > 0){ // 前のCell
					if(currCellNumber != 0) currCellNumber--;
				}
				break;
			case SCROLL_DIRECTION_VERTICAL:
				if(diff.y < 0){ // 次のCell
					if(currCellNumber != cellList.size()-1) currCellNumber++;
				}else if(diff.y > 0){ // 前のCell
					if(currCellNumber != 0) currCellNumber--;
				}
				break;
			}
		}
		// The list must hold at least one cell here.
		final CCNode cell = cellList.get(currCellNumber);
		moveToCell(cell, MOVE_TO_CELL_ALIGN_CENTER);
		return cell;
	}

	/** @param p	包含かの検索ポイント
	 * 			唯一のCellSizeが大きいとき、ヒット判定を先に拾ったLayerにする */
	protected int getCellNumberByPosition(CGPoint p){
		// First match in list order wins, so overlapping cells resolve to the lowest index; a miss
		// returns 0, not -1.
		for(int i = 0; i < cellList.size(); i++){
			CCNode node = cellList.get(i);
			if (node.isContainsPoint(p)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 移動幅がClipSize/4以上ClipSize/2未満の場合trueを返す。
	 * ただし移動アニメーションを試行中ScrollLockしないと、DefaultScrollでディレイが発生する。（Test必須）
	 */
	private boolean isChangedCell(CGPoint diff){
		boolean result = false;
		// Always false for sliding layers and for two-way layers.
		if(!isSliding){
			CGSize clipSize = getClipRect().size;
			switch(direction){
			case SCROLL_DIRECTION_HORIZONTAL:
				if(Math.abs(diff.x) >= clipSize.width / 4 && Math.abs(diff.x) < clipSize.width / 2){
					result = true;
				}
				break;
			case SCROLL_DIRECTION_VERTICAL:
				if(Math.abs(diff.y) >= clipSize.height / 4 && Math.abs(diff.y) < clipSize.height / 2){
					result = true;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * 選ばれたCellを指定のアライン位置に移動させる。<br>
	 * 基本選ばれたCellは変更されない<br>
	 *
	 * @param n : フォーカスしたいCell
	 * @param align : MOVE_TO_CELL_ALIGN_LEFT, MOVE_TO_CELL_ALIGN_RIGHT, MOVE_TO_CELL_ALIGN_CENTER, MOVE_TO_CELL_ALIGN_TOP, MOVE_TO_CELL_ALIGN_BOTTOM
	 * @param animate : アニメーションするかどうか
	 */
	protected void moveToCell(CCNode n, int align, boolean animate){
			// クリップ領域の枠座標系
			final CGRect rect = n.getBoundingBoxInWorld(); // 世界座標系
			// Both rectangles are in world space, so their difference is how far the layer must
			// move to line up the chosen edge or centre of the cell with the clip's.
			final CGRect clipRect = getClipRect(); // 世界座標系

			CGPoint p1 = null;
			CGPoint p2 = null;
			switch(align){
			case MOVE_TO_CELL_ALIGN_RIGHT: // 前提：Cell内のAnchorPointがLeftBottom
			case MOVE_TO_CELL_ALIGN_TOP:   // 前提：Cell内のAnchorPointがLeftBottom
				p1 = CGPoint.ccp(CGRect.maxX(clipRect), CGRect.maxY(clipRect)); // 右上
				p2 = CGPoint.ccp(CGRect.maxX(rect), CGRect.maxY(rect)); // 右上
				break;
			case MOVE_TO_CELL_ALIGN_CENTER: // 前提：Cell内のAnchorPointがCenter
				p1 = CGPoint.ccp(CGRect.midX(clipRect), CGRect.midY(clipRect)); // 中心
				p2 = CGPoint.ccp(CGRect.midX(rect), CGRect.midY(rect)); // 中央
				break;
			case MOVE_TO_CELL_ALIGN_LEFT: // 前提：Cell内のAnchorPointがLeftBottom
			case MOVE_TO_CELL_ALIGN_BOTTOM:   // 前提：Cell内のAnchorPointがLeftBottom
				p1 = CGPoint.ccp(CGRect.minX(clipRect), CGRect.minY(clipRect)); // 左下
				p2 = CGPoint.ccp(CGRect.minX(rect), CGRect.minY(rect)); // 左下
				break;
			}
			// E.g. clip centre x 160 and cell centre x 400 give diff.x -240, so the layer moves
			// 240 left.
			CGPoint diff = CGPoint.ccpSub(p1, p2);

			final CGPoint oldPos = getPosition();
			final CGPoint newPos = CGPoint.ccpAdd(oldPos, diff);
			restoreOffsetByDirection(newPos, oldPos);
			// With momentum and no lock, the full jump becomes scrollDistance, so looping during
			// the move chains cells in its direction.
			if(!CGPoint.equalToPoint(scrollDistance, CGPoint.zero()) && !isScrollLock){
				restoreOffsetByDirection(diff, CGPoint.zero());
				scrollDistance = diff;
			}
			// No clamping here, so the target can lie outside the usual bounds.
			setContentOffset(newPos, animate);
	}

	protected void moveToCell(CCNode n, int align){
		moveToCell(n, align, true);
	}

	public CCNode moveToPrevCell(){
		// With no cell under the centre, index 0 counts as current; null is returned at the first
		// cell, with no move.
		final int currIndex = getCellNumberByPosition(getClipRectCenterPoint());
		CCNode prevCell = null;
		if (currIndex == 0) {
			// 1番目の選択時
		} else {
			prevCell = getCellByIndex(currIndex - 1);
			moveToCell(prevCell, MOVE_TO_CELL_ALIGN_CENTER);
		}
		return prevCell;
	}

	public CCNode moveToNextCell(){
		final int currIndex = getCellNumberByPosition(getClipRectCenterPoint());
		CCNode nextCell = null;
		// Returns null and stays put at the last cell.
		if(currIndex == (getCellSize()-1)){
			// 最終選択時
		}else{
			nextCell = getCellByIndex(currIndex + 1);
			moveToCell(nextCell, MOVE_TO_CELL_ALIGN_CENTER);
		}
		return nextCell;
	}

	/** @return クリップ領域枠の座標系の中心 */
	protected CGPoint getClipRectCenterPoint() {
		final CGRect r = getClipRect();
		final CGSize s = r.size;
		// Origin plus half the size: origin (0, 100) and size 320x480 give (160, 340).
		final CGPoint p = r.origin.copy();
		p.x += s.width / 2f;
		p.y += s.height / 2f;
		return p;
	}

	/* ループ機能 */

	/**
	　@param distance 総移動量。
	 */
	protected void loopCells(CGPoint distance) {
		if(cellList.isEmpty()) return;
		// Movement toward negative or zero counts as increasing: cells sort ascending and those
		// before the first visible one move past the last. Positive movement sorts descending and
		// moves them before it. Two-way layers leave 0 and take the descending branch.
		int increase = 0; // 増加(1)か減少(-1)か
		switch (direction) {
		case SCROLL_DIRECTION_HORIZONTAL:
			increase = distance.x <= 0 ? 1 : -1;
			break;
		case SCROLL_DIRECTION_VERTICAL:
			increase = distance.y <= 0 ? 1 : -1;
			break;
		}
		if(increase > 0){
			ascendingSortList(); // 昇順（最初を基準に）方向巡回してきている場合
		}else{
			descendingSortList(); // 降順（最終を基準に）方向巡回してきている場合
		}

		// With no visible cell the index is -1 and nothing moves.
		final int standardIndex = getLoopingStandardIndex();
		CCNode target = cellList.get(cellList.size() - 1);
		for (int i = 0; i < standardIndex; i++) {
			final CCNode n = cellList.get(i);
			final CGPoint p = CGPoint.ccpSub(target.getPosition(), target.getAnchorPointInPixels());
			CGSize s = target.getContentSize();
			if(increase > 0){
				// Places n just past target: target at x 300 with anchor 50 and width 100, n
				// anchor 50 and margin 10 give 250 + 100 + 50 + 10 = 410.
				p.x += s.width + n.getAnchorPointInPixels().x + margin;
				p.y += s.height + n.getAnchorPointInPixels().y + margin;
			}else{
				p.x = p.x - n.getContentSize().width + n.getAnchorPointInPixels().x - margin;
				p.y = p.y - n.getContentSize().height + n.getAnchorPointInPixels().y - margin;
			}
			restoreOffsetByDirection(p, n.getPosition());
			// Both axes are computed above; this keeps the fixed axis at the cell's current value.
			lockOffsetByDirection(p, n.getPosition());
			n.setPosition(p);
			// Each moved cell becomes the anchor for the next, keeping them in a row.
			target = n;
		}
	}

	/** ループ状態からCellの位置を再計算する基準を算出 */
	protected int getLoopingStandardIndex() {
		final CGRect r = getClipRect();
		for(int i = 0; i < cellList.size(); i++){
			final CCNode node = cellList.get(i);
			// The first cell in current list order whose world bounds overlap the clip is
			// returned; -1 when none do.
			if(CGRect.intersects(r, node.getBoundingBoxInWorld())){
				return i;
			}
		}
		return -1;
	}

	/** Removed Cell Position を基準に全体のCellの座標を更新 */
	@Override
	public void removeChild(CCNode child, boolean cleanup) {
		// Only children found in cellList are removed, from the node tree too; others are ignored.
		scrollDistance = CGPoint.zero();
		ascendingSortList();
		int index = cellList.indexOf(child);
		if(index != -1){
			cellList.remove(child);
			// The cells that followed the removed one shift back by its size plus margin; removing
			// the last cell shifts nothing.
			pushCell(child.getContentSize(), index, -1);
			setAutoContentSize();
			// When the rest fits inside the clip, it is aligned to the first cell's left edge with
			// animation.
			if(isScrollLock){
				if(!cellList.isEmpty()){
					moveToCell(cellList.get(0), MOVE_TO_CELL_ALIGN_LEFT);
				}
			}
			super.removeChild(child, cleanup);
		}
	}

	/** 最初に追加した時とフォーカスに入っている時、基準位置は先頭になる。 */
	public void addChildToScrollHead(CCNode child) {
		// An empty list inserts at 0; otherwise at the first visible cell, and the cell then at
		// that index is aligned to the clip's left.
		int index = 0;
		if(!cellList.isEmpty()){
			ascendingSortList();
			index = getLoopingStandardIndex();
		}
		addChildlToScroll(child, index);
		moveToCell(cellList.get(index), MOVE_TO_CELL_ALIGN_LEFT);
	}

	/**
	 * 各Cellのposition Based の昇順ソートを踏まえ、<br>
	 * 指定されたIndexのCellの位置にChildをAddし、以降のCellを後ろへずらす。
	 * <br><br>
	 * <b>ソートされていない場合、どこへ追加されるかは不定</b>
	 *
	 * @param child 追加するチャイルド
	 * @param index 追加する基準位置
	 */
	public void addChildlToScroll(CCNode child, int index){
		// An empty list resets the offset and puts the child at the clip's world bottom-left,
		// keeping its own value on the fixed axis.
		scrollDistance = CGPoint.zero();
		CGPoint p;
		if (cellList.isEmpty()) {
			setContentOffset(CGPoint.zero());
			CGRect clipRect = getClipRect();
			p = CGPoint.ccp(CGRect.minX(clipRect), CGRect.minY(clipRect));
			lockOffsetByDirection(p, child.getPosition());
		} else {
			ascendingSortList();
			final CCNode n = cellList.get(index);
			// The child takes the bottom-left corner of the cell at index, offset by its own
			// anchor, and that cell and all after it move forward by the child's size plus margin.
			p = CGPoint.ccpSub(n.getPosition(), n.getAnchorPointInPixels());
			p = CGPoint.ccpAdd(p, child.getAnchorPointInPixels());
			pushCell(child.getContentSize(), index, 1);
		}
		child.setPosition(p);
		// addChild appends and re-sorts, so the child lands among the cells by its position.
		addChild(child);
	}

	/* Cellの追加削除後UI再構築 */

	protected void pushCell(final CGSize size, int start, int mode) {
		pushCell(size, start, cellList.size()-1, mode);
	}

	protected void pushCell(final CGSize size, int start, int end, int mode) {
		// size is changed in place: margin is added, then mode sets the direction, 1 forward and
		// -1 back; width 100, margin 10 and mode -1 move each cell -110 on x.
		size.width += margin;
		size.height += margin;
		size.width *= mode;
		size.height *= mode;
		for(int i = start; i <= end; i++){
			final CCNode n = cellList.get(i);
			CGPoint p = n.getPosition();
			p.x += size.width;
			p.y += size.height;
			// Both axes are shifted above; this restores the fixed axis.
			lockOffsetByDirection(p, n.getPosition());
			n.setPosition(p);
		}
	}

	/** Cellの大きさからコンテンツサイズを再計算 */
	protected void setAutoContentSize() {
		// Looping first re-chains cells as if moving forward. The scroll-axis size is the sum of
		// cell sizes plus one margin each, e.g. three 100-wide cells with margin 10 give 330;
		// two-way layers keep both sizes.
		CGSize s = CGSize.zero();
		final float margin = this.margin;
		if(isLooping){
			loopCells(CGPoint.zero());
		}
		for(CCNode n : cellList){
			s.width += n.getContentSize().width + margin;
			s.height += n.getContentSize().height  + margin;
		}
		switch(direction){
		case SCROLL_DIRECTION_HORIZONTAL:
			setContentSize(s.width, getContentSize().height);
			break;
		case SCROLL_DIRECTION_VERTICAL:
			setContentSize(getContentSize().width, s.height);
			break;
		}
	}

	/** バブルソート */
	public void ascendingSortList() {
		// Bubble sort on the scroll-axis coordinate that swaps only on strictly greater, so equal
		// cells keep their order; two-way layers compare 0 with 0 and never swap.
		for (int i = 0; i < cellList.size(); i++) {
			for (int j = 1; j < cellList.size() - i; j++) {
				float v1 = 0, v2 = 0;
				switch (direction) {
				case SCROLL_DIRECTION_HORIZONTAL:
					v1 = cellList.get(j - 1).getPosition().x;
					v2 = cellList.get(j).getPosition().x;
					break;
				case SCROLL_DIRECTION_VERTICAL:
					v1 = cellList.get(j - 1).getPosition().y;
					v2 = cellList.get(j).getPosition().y;
					break;
				}
				if (v1 > v2) {
					CCNode t = cellList.get(j - 1);
					cellList.set(j - 1, cellList.get(j));
					cellList.set(j, t);
				}
			}
		}
	}

	/**
	 * The same pass with the comparison reversed, largest coordinate first.
	 */
	public void descendingSortList() {
		for (int i = 0; i < cellList.size(); i++) {
			for (int j = 1; j < cellList.size() - i; j++) {
				float v1 = 0, v2 = 0;
				switch (direction) {
				case SCROLL_DIRECTION_HORIZONTAL:
					v1 = cellList.get(j - 1).getPosition().x;
					v2 = cellList.get(j).getPosition().x;
					break;
				case SCROLL_DIRECTION_VERTICAL:
					v1 = cellList.get(j - 1).getPosition().y;
					v2 = cellList.get(j).getPosition().y;
					break;
				}
				if (v1 < v2) {
					CCNode t = cellList.get(j - 1);
					cellList.set(j - 1, cellList.get(j));
					cellList.set(j, t);
				}
			}
		}
	}

	/**
	 * Holds until the content size next changes on a one-axis layer, which recomputes the lock.
	 */
	public void setScrollLock(boolean isScrollLock) {
		this.isScrollLock = isScrollLock;
	}

	/**
	 * 境界のブレ調整（ブレ幅はクリップ領域の大きさ×INSET_RATIO）
	 * @param isBounces true=ブレる/false=ブレない
	 */
	public void setBounces(boolean isBounces) {
		this.isBounces = isBounces;
	}

	/**
	 * 無限スクロール設定。<br>
	 * 無限スクロールはAddChildにより内容物がソートされることとCellNumber検索時の誤差によって
	 * 必ずしも完全ではないため、慎重に使う必要あり。
	 * @param isLooping true=無限スクロール/false=有限スクロール
	 */
	public void setLooping(boolean isLooping) {
		// tuningOffset and isLimitPosition stop clamping while set; cells are rearranged on the
		// next offset change or size rebuild.
		this.isLooping = isLooping;
	}

	public void setAutoFocusing(boolean isAutoFocusing){
		this.isAutoFocusing = isAutoFocusing;
	}

	/**
	 * pushCell, loopCells and setAutoContentSize add it after each cell; changing it does not move
	 * existing cells.
	 */
	public void setMargin(float margin){
		this.margin = margin;
	}

	public void setOnScrollListener(OnScrollListener listener){
		this.scrollListener = listener;
	}

	public int getCellSize(){
		return cellList.size();
	}

	public CCNode getCellByIndex(int i){
		return cellList.get(i);
	}

	/** @return 世界座標系のクリップ領域 */
	public CGRect getClipRect(){
		// The origin is converted from the parent's space to world space and the size kept, so the
		// layer needs a parent first.
		CGRect r = clipNode.getClipRect();
		CGSize s = r.size;
		CGPoint p = r.origin;
		return CGRect.make(getParent().convertToWorldSpace(p), s);
	}

	/**
	 * カリングアルゴリズムを作って、カスタムした方がいいかも
	 */
	public static interface OnScrollListener{
		/**
		 * Called on the UI thread after each offset change, once per child, by whether its bounds
		 * overlap the clip.
		 */
		public void visible(CCNode node);
		public void inVisible(CCNode node);
	}

}

/*
 * Bottom bar that slides in from time to time to prompt a Facebook login or to invite a friend for
 * an item reward. init rebuilds the contents from the session state: a login prompt, or an invite
 * for one friend or for all friends. start, the hide and show selectors and their callbacks form a
 * timer cycle: visible for hideScheduleTime seconds, slide down 84 points, rebuild, wait
 * showScheduleTime seconds, slide back up. The cycle shares the show flag and lastTime, and
 * changeInviteBtn cuts it short after an invite is sent.
 */
package com.cymemex.beans.facebook;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.facebook.Session;
import com.cymemex.alienjaya.R;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class InviteBar extends CCNode {
	private FriendDAO friendDAO;
	private static InviteBar instance = null;
	private String itemId;
	private String itemName;
	/**
	 * Reward shown in the invite text; changeItem always sets the balloon item with a count of 1.
	 */
	private int itemCnt;
	private static final String BALLON_ITEM_ID = "item001";

	/**
	 * Tags let changeInviteBtn find and remove the invite and refresh buttons.
	 */
	private final int TAG_BUTTON_FACEBOOK_INVITE = 1;
	private final int TAG_BUTTON_FACEBOOK_REFRESH = 2;

	/**
	 * Time in milliseconds when the bar was last shown; checkTime measures the hidden wait from
	 * it.
	 */
	private long lastTime;
	/**
	 * True while the bar is up at y 0; hide and show act only when it holds the opposite value, so
	 * a second call does nothing.
	 */
	private boolean show;
	/**
	 * Only the first start call shows the bar at once; later calls go through checkTime.
	 */
	private boolean first = true;

	/**
	 * Seconds the bar stays visible, and seconds from the last showing to the next one.
	 */
	private float hideScheduleTime = 120f;
	private float showScheduleTime = 180f;


	private InviteBar(){
		init();
	}

	public static InviteBar getInstance(){
		if(instance == null){
			instance = new InviteBar();
		}
		return instance;
	}

	/**
	 * Expects Session.getActiveSession() to be non-null, since its state is read without a check.
	 * The background goes in first so text and buttons draw over it.
	 */
	public void init(){
		removeAllChildren(true);
		Session activeSession = Session.getActiveSession();

		initBg();
		if(!activeSession.getState().isOpened()){
			initLoginBtn();
		}else{
			initFriendInvite(false);
		}
	}

	/**
	 * The first call places the bar at (130,0), visible, and arms the hide timer; each later call
	 * restarts from the hidden position through checkTime.
	 */
	public void start(){

		if(!first){
			checkTime();
		}else{
			first = false;
			show = true;
			setAnchorPoint(0,0);
			setPosition(130,0);
			lastTime = System.currentTimeMillis();
			schedule("hideInviteBar",hideScheduleTime);
		}
	 }


	/**
	 * Snaps the bar hidden, then shows it again once showScheduleTime seconds have passed since
	 * lastTime. Example: shown 100 s ago gives sec 100, so showInviteBar is scheduled after 180 -
	 * 100 = 80 s; at 200 s it shows at once.
	 */
	public void checkTime(){
		float ms = System.currentTimeMillis() - lastTime;
		float sec = ms/1000f;
		show = false;
		setPosition(130,-84);
		if(sec >= showScheduleTime){
			showInviteBar(0f);
		}else{
			float delay = showScheduleTime -sec;
			schedule("showInviteBar",delay);
		}
	 }

	/**
	 * Unschedules itself first because a cocos2d schedule repeats, so this runs once per cycle.
	 * The move takes 0.3 s, and hideCallback runs only after it ends.
	 */
	public void hideInviteBar(float dt){
		  unschedule("hideInviteBar");
		  if(show){
		  CCMoveTo move = CCMoveTo.action(0.3f, CGPoint.make(getPosition().x,-84));

		  CCCallFunc f = CCCallFunc.action(this, "hideCallback");
		  CCAction action = CCSequence.actions(move,f);

		  runAction(action);
		  }
	 }

	 /**
	  * Rebuilds the contents while hidden, so the next showing reflects the current session and a
	  * newly chosen friend, then waits showScheduleTime seconds.
	  */
	 public void hideCallback(){
		 show = false;
		 init();
		 schedule("showInviteBar",showScheduleTime);
	 }

	 public void showInviteBar(float dt){
		  unschedule("showInviteBar");
		  if(!show){
		  CCMoveTo move = CCMoveTo.action(0.3f, CGPoint.make(getPosition().x,0));

		  CCCallFunc f = CCCallFunc.action(this, "showCallback");
		  CCAction action = CCSequence.actions(move,f);

		  runAction(action);
		  }
	 }

	 /**
	  * Records the show time that checkTime measures from, and arms the next hide.
	  */
	 public void showCallback(){
		 show = true;
		 lastTime = System.currentTimeMillis();
		 schedule("hideInviteBar",hideScheduleTime);
	 }


	private void initBg(){
		CCSprite bg = new CCSprite("facebook/com_bottom_pop.png");
		bg.setAnchorPoint(0, 0);
		bg.setPosition(0,0);
		addChild(bg);
	}

	private void initLoginBtn(){
		addLoginText();
		addLoginBtn();
	}

	private void addLoginText(){
		Activity ctx = CCDirector.sharedDirector().getActivity();
		Resources r = ctx.getResources();

		CCLabel loginText1 = CCLabel.makeLabel(r.getString(R.string.facebook_invite_login_1) + " ", "font/Cookies.ttf", 18);
		loginText1.setColor(ccColor3B.ccWHITE);
		loginText1.setAnchorPoint(0, 0);
		loginText1.setPosition(15, 40);
		addChild(loginText1);

		CCLabel loginText2 = CCLabel.makeLabel(r.getString(R.string.facebook_invite_login_2) + " ", "font/Cookies.ttf", 18);
		loginText2.setColor(ccColor3B.ccc3(255, 240, 0));
		loginText2.setAnchorPoint(0, 0);
		// Labels on one line are chained: each x is 15 plus the widths of the labels before it,
		// and the appended spaces keep the words apart. The fourth label starts a second line at y
		// 20.
		loginText2.setPosition(15+ loginText1.getContentSize().width, 40);
		addChild(loginText2);

		CCLabel loginText3 = CCLabel.makeLabel(r.getString(R.string.facebook_invite_login_3) + " ", "font/Cookies.ttf", 18);
		loginText3.setColor(ccColor3B.ccWHITE);
		loginText3.setAnchorPoint(0, 0);
		loginText3.setPosition(15+ loginText1.getContentSize().width + loginText2.getContentSize().width,40);
		addChild(loginText3);

		CCLabel loginText4 = CCLabel.makeLabel(r.getString(R.string.facebook_invite_login_4) + " ", "font/Cookies.ttf", 18);
		loginText4.setColor(ccColor3B.ccWHITE);
		loginText4.setAnchorPoint(0, 0);
		loginText4.setPosition(15, 20);
		addChild(loginText4);
	}

	private void addLoginBtn(){
		String normal = "facebook/com_btn_fb_connect_nor.png";
		String sellected = normal.replace("nor", "press");
		FGButtonImageFile selectFacebookBtn = new FGButtonImageFile(
				normal,
				sellected,
				FacebookHandler.getInstance(),
				"onClickFacebookLogin");
		selectFacebookBtn.setAnchorPoint(0,0);
		selectFacebookBtn.setPosition(396,10);
		addChild(selectFacebookBtn);
	}

	/**
	 * Values for addInviteBtn's friendType: invite one friend, or post to all friends.
	 */
	private int oneFriend = 1;
	private int allFriend = 2;

	private void initFriendInvite(boolean isRefresh){
		//友達情報取得
		if(isRefresh){
			// On refresh, FacebookHandler is asked for the friend after the current one; otherwise
			// a friend is fetched anew.
			friendDAO = FacebookHandler.getInstance().getNextFriend(friendDAO);
		}else{
			friendDAO = FacebookHandler.getInstance().getFriend();
		}
		changeItem();
		//30%の確率で全友達向けを表示（リフレッシュ時は個別表示）
		int rnd = (int)(Math.random()*100) +(isRefresh?30:00);

		if(rnd < 30){
			makeAllFriendLabel();
		}else{
			// Without a friend there is no name or uid to show, so the all-friend form is used.
			if(friendDAO == null){
				makeAllFriendLabel();
			}else{
				makeLabel(friendDAO.getName(),friendDAO.getPic());
			}

		}

	}

	/**
	 * 全友達にメッセージを送る場合
	 */
	private void makeAllFriendLabel(){
		addInviteText();
		addInviteBtn(allFriend);
	}
	private void changeItem(){
		Activity ctx = CCDirector.sharedDirector().getActivity();
		Resources r = ctx.getResources();

		itemId = BALLON_ITEM_ID;
		itemName = r.getString(R.string.facebook_invite_balloon);
		itemCnt = 1;
	}

	/**
	 * Text and buttons are added at once; the 68x68 picture follows only if the download yields a
	 * bitmap while the bar is still running.
	 */
	private void makeLabel(String first, final String url){

		ImageDownloadAsyncTask task = new ImageDownloadAsyncTask(
				url,
				new ImageDownloadAsyncTask.DownloadCompleteListener(){
					public void onComplete(Bitmap b) {
						if(b != null)
						{
							if(InviteBar.this.isRunning()){
								final int w = 68;
								final int h = 68;

								CCTextureCache tc = CCTextureCache.sharedTextureCache();
								CCTexture2D bmp = tc.addImage(b, url,w,h);
								addPic(bmp);
							}
						}
					}
				});
		task.execute();
		addInviteText(first);
		addInviteBtn(oneFriend);

	}

	/**
	 * 全友達にメッセージを送る場合のテキスト
	 */
	public void addInviteText(){
		Activity ctx = CCDirector.sharedDirector().getActivity();
		Resources r = ctx.getResources();

		CCLabel labelText1 = CCLabel.makeLabel(r.getString(R.string.facebook_invite_feed_1),
				"font/Cookies.ttf", 18);
		labelText1.setColor(ccColor3B.ccWHITE);
		labelText1.setAnchorPoint(0,0);
		labelText1.setPosition(100,48);
		addChild(labelText1);

		CCLabel labelText2 = CCLabel.makeLabel(r.getString(R.string.facebook_invite_feed_2),
				"font/Cookies.ttf", 18);
		labelText2.setColor(ccColor3B.ccWHITE);
		labelText2.setAnchorPoint(0,0);
		labelText2.setPosition(100,18);
		addChild(labelText2);

		//アイテム名表示
		CCLabel labelText3 = CCLabel.makeLabel(" " + itemName + "X" + itemCnt ,
				"font/Cookies.ttf", 18);
		labelText3.setColor(ccColor3B.ccc3(255, 240, 0));
		labelText3.setAnchorPoint(0,0);
		// The yellow item label follows the second line; with itemCnt 1 it reads a space,
		// itemName, then "X1".
		labelText3.setPosition(100 +labelText2.getContentSize().width ,18);
		addChild(labelText3);

	}

	/**
	 * 特定の友達にメッセージを送る場合のテキスト
	 */
	public void addInviteText(String first){
		Activity ctx = CCDirector.sharedDirector().getActivity();
		Resources r = ctx.getResources();

		CCLabel labelText1 = CCLabel.makeLabel(String.format("%s %s", r.getString(R.string.facebook_invite_apprequest_1),first),
				"font/Cookies.ttf", 18);
		labelText1.setColor(ccColor3B.ccWHITE);
		labelText1.setAnchorPoint(0,0);
		labelText1.setPosition(100,48);
		addChild(labelText1);

		CCLabel labelText2 = CCLabel.makeLabel(r.getString(R.string.facebook_invite_apprequest_2),
				"font/Cookies.ttf", 18);
		labelText2.setColor(ccColor3B.ccWHITE);
		labelText2.setAnchorPoint(0,0);
		labelText2.setPosition(100,18);
		addChild(labelText2);

		//アイテム名表示
		CCLabel labelText3 = CCLabel.makeLabel(" " + itemName + "X" + itemCnt ,
				"font/Cookies.ttf", 18);
		labelText3.setColor(ccColor3B.ccc3(255, 240, 0));
		labelText3.setAnchorPoint(0,0);
		labelText3.setPosition(100 +labelText2.getContentSize().width ,18);
		addChild(labelText3);

	}

	/**
	 * 招待ボタン（特定の友達の場合はリロードボタンも追加）
	 */
	public void addInviteBtn(int friendType){
		String normal = "facebook/com_btn_invite_s_nor-hd.png";
		String sellected = normal.replace("nor", "press");
		FGButtonImageFile selectFacebookBtn;

		// A single-friend invite calls this bar's onClickFacebookInvite, which needs friendDAO,
		// and adds a refresh button; the all-friend form sends the tap to
		// FacebookHandler.feedInvite.
		if(friendType == oneFriend){
			selectFacebookBtn = new FGButtonImageFile(
					normal,
					sellected,
					this,
					"onClickFacebookInvite");
			//リロードボタン
			String normal2 = "facebook/com_btn_reload_nor-hd.png";
			String sellected2 = normal2.replace("nor", "press");
			FGButtonImageFile selectFacebookBtn2 = new FGButtonImageFile(
					normal2,
					sellected2,
					this,
					"refreshFriend");
			selectFacebookBtn2.setAnchorPoint(0,0);
			// The refresh button sits at 366 plus the invite button's width, while the invite
			// button itself is at x 361.
			float x = 366 +selectFacebookBtn.getContentSize().width;
			selectFacebookBtn2.setPosition(x,8);
			selectFacebookBtn2.setTag(TAG_BUTTON_FACEBOOK_REFRESH);
			addChild(selectFacebookBtn2);

		}else{
			selectFacebookBtn = new FGButtonImageFile(
					normal,
					sellected,
					FacebookHandler.getInstance(),
					"feedInvite");
		}

		selectFacebookBtn.setAnchorPoint(0,0);
		selectFacebookBtn.setPosition(361,8);
		selectFacebookBtn.setTag(TAG_BUTTON_FACEBOOK_INVITE);
		addChild(selectFacebookBtn);
	}


	/**
	 * Wired up only from makeLabel, so friendDAO is non-null when this button exists.
	 */
	public void onClickFacebookInvite(Object sender){
		FacebookHandler.getInstance().apprequests(
				friendDAO.getUid()
				);
	}

	public void addPic(CCTexture2D bmp){
		CCSprite pic = new CCSprite(bmp);
		pic.setAnchorPoint ( 0, 0 );
		pic.setPosition( 12, 8 );
		addChild(pic);
	}

	/**
	 * Replaces the buttons with a confirmation image and cancels every pending show or hide. After
	 * 1 s, hideInviteBar slides the bar down if it is shown, and its callback rebuilds the bar and
	 * schedules the next showing.
	 */
	public void changeInviteBtn(){
		this.removeChildByTag(TAG_BUTTON_FACEBOOK_INVITE, true);
		this.removeChildByTag(TAG_BUTTON_FACEBOOK_REFRESH, true);
		CCSprite pic = new CCSprite("facebook/com_btn_invite_ok.png");
		pic.setAnchorPoint ( 0, 0 );
		pic.setPosition( 366, 20 );
		addChild(pic);
		unscheduleAllSelectors();
		schedule("hideInviteBar", 1f);
	}

	public void refreshFriend(Object sender){

		// Keeps the timers running and rebuilds only the contents, adding the background back
		// first.
		removeAllChildren(true);
		initBg();
		initFriendInvite(true);
	}

	public FriendDAO getFriendDAO() {
		return friendDAO;
	}

	public String getItemId() {
		return itemId;
	}

	public int getItemCnt() {
		return itemCnt;
	}


	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

}

/*
 * Holds app-wide constants: a release/debug mode flag, the key strings for stored values such as
 * points, gems, items, the chosen character, stage stars, the sound setting and review and invite
 * counters, the font asset path and the fallback font name, and the 800x480 layout size the
 * screens are designed for.
 */
package com.cymemex.beans.config;

/**
 * MODE can name MODE_RELEASE before its declaration because the reference is qualified by the
 * class, and both are compile-time constants, so MODE is 1. FONT is an asset file path, while
 * FONT_DEFAULT is a font family name.
 */
public class GameConfig {
	/** 表示モード */
	public static final int MODE = GameConfig.MODE_RELEASE;
	/** リリースモード */
	public static final int MODE_RELEASE = 1;
	/** デバッグモード */
	public static final int MODE_DEBUG = 2;

	/** PREFERENCES 得点のキー */
	public static final String SHARED_PREFERENCES_POINT_KEY = "point";
	/** PREFERENCES ジェムのキー */
	public static final String SHARED_PREFERENCES_GEM_KEY = "gem";

	/** PREFERENCES 実装したアイテムのキー */
	public static final String SHARED_PREFERENCES_ITEM_KEY = "item";

	/** PREFERENCES 選択キャラのキー */
	public static final String SHARED_PREFERENCES_SELECT_CHARACTER_KEY = "character";

	/** 選択キャラの初期値 */
	public static final String SHARED_PREFERENCES_SELECT_CHARACTER_DEFAULT_VALUE = "char001";

	/** ステージの解放タイプ */
	public static final String SHARED_PREFERENCES_STAGE_LOCK_TYPE = "stageType";

	/** PREFERENCES 解放されているキャラ一覧のキー */
	public static final String SHARED_PREFERENCES_SHOP_UNLOCK_CHARACTER_KEY = "unlockCharacter";

	/** ステージの星獲得情報ステージ数のキー */
	public static final String SHARED_PREFERENCES_STAGE_STAR_INFO_KEY = "stageStarInfo";

	/** 効果音のON/OFF */
	public static final String SHARED_PREFERENCES_SOUND_EFFECT_KEY = "soundEffect";

	/** 以前の現在時間 */
	public static final String SHARED_PREFERENCES_LAST_CURRENT_TIME = "lastCurrentTime";

	/** フォントのファイル名. */
	public final static String FONT = "font/Cookies.ttf";
	/** デフォルトフォント */
	public final static String FONT_DEFAULT = "DroidSans";

	/** PREFERENCES レビューを後回しにした回数のキー */
	public static final String SHARED_PREFERENCES_LATER_REVIEW_COUNT = "laterReviewCount";

	/** PREFERENCES レビューを書いたことがあるかどうかのフラグ */
	public static final String SHARED_PREFERENCES_IS_WRITTEN_REVIEW = "isWrittenReview";

	/** PREFERENCES 最初のゲームオーバーかどうか */
	public static final String SHARED_PREFERENCES_IS_FIRST_GAME_OVER = "isfirstgameOver";

	/** 基本のサイズ定義. */
	/** デフォルトの画面サイズ(横). */
	public static final int SUPPOSED_WIN_WIDTH = 800;
	/** デフォルトの画面サイズ(縦). */
	public static final int SUPPOSED_WIN_HEIGHT = 480;

	/** PREFERENCES 犬を招待した回数のキー */
	public static final String SHARED_PREFERENCES_FACEBOOK_DOG_CNT = "facebookDogCnt";

	/** PREFERENCES 既に招待した犬一覧のキー */
	public static final String SHARED_PREFERENCES_FACEBOOK_INVITE_LIST = "facebookInviteList";

	/** PREFERENCES 初めてのログインのキー */
	public static final String SHARED_PREFERENCES_FACEBOOK_FIRST_LOGIN = "facebookFirstLogin";
	
}

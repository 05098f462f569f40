/*
 * Holds shared numeric constants: a physics scale factor and int codes for object types, tutorial
 * actions, path types and move types.
 */
package com.cymemex.beans.define;

public class Define {

	public static final float PTM_RATIO = 32.0f;
	
	public static final int OBJECT_TYPE_BEAKER = 0;
	/**
	 * Each group chains from the previous member and starts at 0, so OBJECT_TYPE_TUTORIAL resolves
	 * to 6. Inserting a member renumbers every later one in its group.
	 */
	public static final int OBJECT_TYPE_MOVE_BAR = OBJECT_TYPE_BEAKER + 1;
	public static final int OBJECT_TYPE_BOUND = OBJECT_TYPE_MOVE_BAR + 1;
	public static final int OBJECT_TYPE_VALVE = OBJECT_TYPE_BOUND + 1;
	public static final int OBJECT_TYPE_RAISER = OBJECT_TYPE_VALVE + 1;
	public static final int OBJECT_TYPE_TELEPORT = OBJECT_TYPE_RAISER + 1;
	public static final int OBJECT_TYPE_TUTORIAL = OBJECT_TYPE_TELEPORT + 1;
	
	public static final int TUTORIAL_ACTION_FADE_TO = 0;
	public static final int TUTORIAL_ACTION_ROTATE_TO = 1;
	public static final int TUTORIAL_ACTION_MOVE_BY = 2;
	
	public static final int PATH_TYPE_BODY = 0;
	public static final int PATH_TYPE_LIMIT_LINE = PATH_TYPE_BODY + 1;
 
	public static final int OBJECT_MOVE_TYPE_NONE = 0;
	public static final int OBJECT_MOVE_TYPE_DRAG = OBJECT_MOVE_TYPE_NONE + 1;
	public static final int OBJECT_MOVE_TYPE_AUTO = OBJECT_MOVE_TYPE_DRAG + 1;

}

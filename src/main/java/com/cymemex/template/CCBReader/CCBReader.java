/*
 * Decodes a binary ccbi document into a cocos2d node tree with its keyframe animations. The static
 * nodeGraph and scene entry points build a reader over the file bytes. readFile then reads, in
 * this fixed order, the header, a table of strings, the sequence list and a recursive node graph,
 * and every later string is an index into that table. All read methods share one cursor
 * (currentByte and currentBit), so each value must be read in exactly the order it was written,
 * even when it is not applied. Nested documents are read by child readers that share one map of
 * animation managers; nodeGraph then attaches each manager to its root as user data and calls
 * didLoadFromCCB through the tree.
 */
package com.cymemex.template.CCBReader;

import android.util.Log;

import com.cymemex.template.utils.MethodInvoker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.types.ccColor4F;
import org.cocos2d.utils.ContentHelper;

public class CCBReader {
	/**
	 * The whole document, read front to back through the shared cursor.
	 */
	private byte[] bytes;	
	/**
	 * Index of the next unread byte in bytes.
	 */
	private int currentByte;
	/**
	 * Bit position 0 to 7 inside bytes[currentByte], counted from the least significant bit
	 * upwards; it is non-zero only while a bit-coded integer is being read.
	 */
	private int currentBit;
	/**
	 * Object used as the target of block and control properties whose target code is
	 * kCCBTargetTypeOwner; it is handed unchanged to readers of nested documents.
	 */
	private Object owner;
	/**
	 * Strings of the document in file order. readCachedString looks them up by index, so it stays
	 * null until readStringCache has run.
	 */
	private ArrayList<String> stringCache;
	/**
	 * Optional map from sprite file name to a replacement name, applied before any sprite frame is
	 * loaded; null means names are used as written.
	 */
	private HashMap<String, String> framePatterns;
	/**
	 * Animation manager of this document. It gets the root node, the sequences, per-node keyframes
	 * and base values, and its rootContainerSize is the size the root is laid out against.
	 */
	public CCBAnimationManager actionManager;
	/**
	 * Map shared with every nested reader and keyed by the hashCode string of each root node, so
	 * the caller of readFile can find all managers after the read.
	 */
	private HashMap<String, CCBAnimationManager> actionManagers;
	/**
	 * Sprite sheet plists this reader has already added to the shared frame cache, so each sheet
	 * is added once per reader.
	 */
	private Set<String> loadedSpriteSheets;
	/**
	 * Names of properties that have keyframes on the node being read. readNodeGraphParent sets it
	 * before that node's properties and clears it to null afterwards, so readProperty only sees it
	 * set while a node is being read.
	 */
	private Set<String> animatedProps;	
	
	
	/**
	 * Platform byte of a property: only All and IOS lead to the value being applied, and a Mac
	 * property is read and dropped.
	 */
	static final int kCCBPlatformAll = 0;
	static final int kCCBPlatformIOS = 1;
	static final int kCCBPlatformMac = 2;

	/**
	 * The only version readHeader accepts.
	 */
	static final int kCCBVersion = 3;

	/**
	 * Property type codes read by readProperty and readKeyframe; each code decides how many values
	 * follow in the stream.
	 */
	static final int kCCBPropTypePosition = 0;
	static final int kCCBPropTypeSize = 1;
	static final int kCCBPropTypePoint = 2;
	static final int kCCBPropTypePointLock = 3;
	static final int kCCBPropTypeScaleLock = 4;
	static final int kCCBPropTypeDegrees = 5;
	static final int kCCBPropTypeInteger = 6;
	static final int kCCBPropTypeFloat = 7;
	static final int kCCBPropTypeFloatVar = 8;
	static final int kCCBPropTypeCheck = 9;
	static final int kCCBPropTypeSpriteFrame = 10;
	static final int kCCBPropTypeTexture = 11;
	static final int kCCBPropTypeByte = 12;
	static final int kCCBPropTypeColor3 = 13;
	static final int kCCBPropTypeColor4FVar = 14;
	static final int kCCBPropTypeFlip = 15;
	static final int kCCBPropTypeBlendmode = 16;
	static final int kCCBPropTypeFntFile = 17;
	static final int kCCBPropTypeText = 18;
	static final int kCCBPropTypeFontTTF = 19;
	static final int kCCBPropTypeIntegerLabeled = 20;
	static final int kCCBPropTypeBlock = 21;
	static final int kCCBPropTypeAnimation = 22;
	static final int kCCBPropTypeCCBFile = 23;
	static final int kCCBPropTypeString = 24;
	static final int kCCBPropTypeBlockCCControl = 25;
	static final int kCCBPropTypeFloatScale = 26;

	/**
	 * Target codes for block properties: the document root node or the owner passed in.
	 */
	static final int kCCBTargetTypeNone = 0;
	static final int kCCBTargetTypeDocumentRoot = 1;
	static final int kCCBTargetTypeOwner = 2;

	/**
	 * Easing codes of a keyframe; only the cubic and elastic ones carry an extra float option.
	 */
	static final int kCCBKeyframeEasingInstant = 0;
	static final int kCCBKeyframeEasingLinear = 1;

	static final int kCCBKeyframeEasingCubicIn = 2;
	static final int kCCBKeyframeEasingCubicOut = 3;
	static final int kCCBKeyframeEasingCubicInOut = 4;

	static final int kCCBKeyframeEasingElasticIn = 5;
	static final int kCCBKeyframeEasingElasticOut = 6;
	static final int kCCBKeyframeEasingElasticInOut = 7;

	static final int kCCBKeyframeEasingBounceIn = 8;
	static final int kCCBKeyframeEasingBounceOut = 9;
	static final int kCCBKeyframeEasingBounceInOut = 10;

	static final int kCCBKeyframeEasingBackIn = 11;
	static final int kCCBKeyframeEasingBackOut = 12;
	static final int kCCBKeyframeEasingBackInOut = 13;

	//Values inside a float or position value
	static final int kCCBFloat0 = 0;
	static final int kCCBFloat1 = 1;
	static final int kCCBFloatMinus1 = 2;
	static final int kCCBFloat05 = 3;
	static final int kCCBFloatInteger = 4;
	static final int kCCBFloatFull = 5;

	//Types of animatable properties
	static final int kCCBAnimPropTypeOther = 0;
	static final int kCCBAnimPropTypePosition = 1;
	static final int kCCBAnimPropTypeScale = 2;
	static final int kCCBAnimPropTypeRotation = 3;
	static final int kCCBAnimPropTypeOpacity = 4;
	static final int kCCBAnimPropTypeDisplayFrame = 5;
	static final int kCCBAnimPropTypeColor = 6;
	static final int kCCBAnimPropTypeVisible = 7;
	
	 /**
	  * Maps the hashCode string of each loaded root node to the node itself. The map is static, so
	  * it is shared by every reader; nodeGraph takes each entry out again once it has used it.
	  */
	 public static HashMap<String,CCNode> nodes = new HashMap<String,CCNode>();
	
	/**
	 * Builds a reader positioned at the start of data. rootContainerSize defaults to the window
	 * size, and callers that lay the document out against another size overwrite it before
	 * readFile.
	 */
	public CCBReader(byte[] data, Object owner, HashMap<String, String> framePatterns)
	{
		this.framePatterns = framePatterns;
		
		actionManager = new CCBAnimationManager();

		bytes = data;
		currentByte = 0;
		currentBit = 0;
		loadedSpriteSheets = new HashSet<String>();
		this.owner = owner;
		
		actionManager.rootContainerSize = CCDirector.sharedDirector().winSize();
	}

	/*
	 * Read a byte
	 */
	private byte readByte()
	{
		// Bytes are signed in Java, so callers mask with 0xff wherever a value from 0 to 255 is
		// meant.
		byte byteValue = bytes[currentByte];
		currentByte++;
		return byteValue;
	}

	/*
	 * Read a boolean
	 */
	private boolean readBool()
	{
		// Any non-zero byte is true.
		return (readByte() != 0);
	}

	/*
	 * Read a UTF8 encoded string
	 */
	private String readUTF8()
	{
		// The length is a two-byte big-endian prefix: for example 0x01 0x02 gives 258 bytes. It is
		// read byte by byte, so the cursor must already be byte aligned, which the final alignBits
		// of readInt ensures.
		int b0 = readByte() & 0xff;
		int b1 = readByte() & 0xff;
		int numBytes = b0 << 8 | b1;
		
		byte[] utf8Bytes = new byte[numBytes];
		for (int i = 0; i < numBytes; i++)
		{
			utf8Bytes[i] = bytes[currentByte + i];
		}
		
		String str = null;
		try {
			// If decoding fails, the exception is logged and null is returned, but the cursor
			// still moves past the bytes.
			str = new String( utf8Bytes, "UTF8");
		} catch (Exception e) {
			Log.d("d1", "readUTF8 Exception");
		}
		currentByte += numBytes;
		return str;
	}
	
	/*
	 * Gets a bit from the bit buffer, moving on to the next byte after the eighth bit
	 */
	private boolean getBit()
	{
	    boolean bit = false;
	    // Bits are taken from the least significant end: with currentBit 0 the mask is 1, and with
	    // 7 it is 128.
	    byte byteValue = bytes[currentByte];
	    if((1 << currentBit & byteValue) != 0) {
	        bit = true;
	    } else {
	    	bit = false;
	    }
	    currentBit++;
	    
	    // After the eighth bit the cursor moves on to the next byte.
	    if(currentBit >= 8) {
	        currentBit = 0;
	        currentByte++;
	    }
	    
	    return bit;
	}
	
	/*
	 * Align bits to the start of the next byte boundary
	 */
	private void alignBits()
	{
	    // The remaining bits of a partly read byte are skipped; a cursor that is already aligned
	    // is left as it is.
	    if(currentBit != 0) {
	        currentBit = 0;
	        currentByte++;
	    }
	}
	
	/*
	 * Read a signed or unsigned integer from the bit buffer
	 */
	private int readInt(boolean pSigned)
	{
		// Integers are stored as a run of zero bits ended by a one bit, followed by as many
		// further bits as there were zeros, most significant first. For example the bits 0,0,1,0,1
		// give numBits 2, then current 0b01, then with the restored top bit 0b101 = 5, which is 4
		// unsigned.
		int numBits = 0;
		while (!getBit())
		{
			numBits++;
		}
		
		long current = 0;
		for (int a = numBits - 1; a >= 0; a--)
		{
			if (getBit())
			{
				current |= (1 << a);
			}
		}
		
		// Restores the one bit that ended the zero run as the top bit, so a lone 1 bit decodes to
		// current 1 and current is never 0.
		current |= (1 << numBits);
		
		int num;
	    // Signed values carry the sign in the lowest bit: an odd current gives current/2 and an
	    // even one gives -(current/2), so 1, 2, 3, 4 and 5 decode to 0, -1, 1, -2 and 2.
	    if(pSigned) {
	        int s = (int) (current % 2);
	        
	        if(s != 0) {
	            num = (int) (current / 2);
	        } else {
	            num = (int) ((-current) / 2);
	        }
	    } else {
	        // Unsigned values are current minus 1, so the shortest encoding, a single 1 bit,
	        // stands for 0.
	        num = (int) (current - 1);
	    }
		
		// Every integer ends on a byte boundary, so a following readByte or readUTF8 starts on a
		// whole byte.
		alignBits();
		return num;
	}

	private float readFloat()
	{
		// A tag byte picks a common constant, a bit-coded signed integer or four raw bytes.
		int type = readByte();
		float f;

		switch (type)
		{
			case kCCBFloat0:
				f = 0;
				break;
			case kCCBFloat1:
				f = 1;
				break;
			case kCCBFloatMinus1:
				f = -1;
				break;
			case kCCBFloat05:
				f = 0.5f;
				break;
			case kCCBFloatInteger:
				f = readInt(true);
				break;
			case kCCBFloatFull:
				byte[] floatBytes = new byte[4];
				// The four bytes are reversed into floatBytes because ByteBuffer reads big-endian,
				// so the file holds the float in little-endian order.
				for(int i = 3; i >= 0; i--) {
					floatBytes[i] = bytes[currentByte + ( 3 - i)];
				}
				
				ByteBuffer buffer = ByteBuffer.wrap(floatBytes);
				f = tuningFloat(buffer.getFloat());
				
				currentByte += 4;
				break;
			// Any other tag is handled like kCCBFloatFull and also consumes four bytes.
			default :
				floatBytes = new byte[4];
				for(int i = 3; i >= 0; i--) {
					floatBytes[i] = bytes[currentByte + ( 3 - i)];
				}
				
				buffer = ByteBuffer.wrap(floatBytes);
				f = tuningFloat(buffer.getFloat());
				
				currentByte += 4;
				break;
			
		}

		return f;
	}

	private float tuningFloat(float f) {
		// Rounds to six decimal places: 0.1234567 becomes round(123456.7) = 123457, which gives
		// 0.123457.
		int i = Math.round(f * 1000000);
		return i/1000000f;
	}
	private String readCachedString()
	{
		// Needs stringCache to be filled by readStringCache; an index past its end throws
		// IndexOutOfBoundsException.
		int n = readInt(false);
		return stringCache.get(n);
	}

	/**
	 * Reads one property record (type, name, platform, value) and applies the value to node when
	 * allowed. Values are read before setProp is checked, so the cursor ends on the next record
	 * even when nothing is applied. parent supplies the container size for relative values, and
	 * isExtraProp marks the properties read after the regular ones.
	 */
	private void readProperty(CCNode node, CCNode parent, boolean isExtraProp)
	{
		int type = readInt(false);
		String name = readCachedString();
		
		boolean setProp = false;
		// readByte is signed, but the platform codes are 0 to 2, so no mask is needed.
		int platform = readByte();
		if(platform == kCCBPlatformAll)
			setProp = true;
		if(platform== kCCBPlatformIOS)
			setProp = true;
		
		// For a CCBFile whose nested document is already loaded, extra properties go to the nested
		// root, and only names that root listed as its own extra properties are applied. This
		// needs the kCCBPropTypeCCBFile property to have set ccbFile first; readNodeGraphParent
		// reads extra properties after all regular ones.
		if (node instanceof CCBFile)
		{
			CCBFile ccbNode = (CCBFile)node;
			if (ccbNode.ccbFile != null && isExtraProp)
			{
				node = ccbNode.ccbFile;
				Set extraPropsNames = (Set)node.getUserData();
				setProp &= extraPropsNames.contains(name);
			}
		}
		else if (isExtraProp && node == actionManager.rootNode)
		{
			// On this document's root node, the names of extra properties are collected in its
			// user data so that a parent document embedding this one can check them. readFile with
			// cleanUp true clears these sets again.
			Set extraPropNames = (Set)node.getUserData();
			if (extraPropNames == null)
			{
				extraPropNames = new HashSet<String>();
				node.setUserData(extraPropNames);
			}
			extraPropNames.add(name);
		}
		
		if( type == kCCBPropTypePosition ) {
			float x = readFloat();
			float y = readFloat();
			int positionType = readInt(false);
			
			// The container size is asked for even when the value is not applied.
			CGSize containerSize = actionManager.containerSize(parent);
			if(setProp) {
				CGPoint pt = CGPoint.ccp(x, y);
				CCBRelativePositioning.setRelative(node, pt, positionType, containerSize, name);
				
			    if (animatedProps.contains(name)) {
			        // The animation base value holds x, y and positionType as strings, in that
			        // order.
			        ArrayList<String> baseValue = new ArrayList<String>();
			        baseValue.add(""+x);
			        baseValue.add(""+y);
			        baseValue.add(""+positionType);
			        actionManager.setBaseValue(baseValue, node, name);
			    }
			}
		
		} else if( type == kCCBPropTypePoint || type == kCCBPropTypePointLock ) {
			float x = readFloat();
			float y = readFloat();
			
		    if(setProp) {
		    	CGPoint pt = CGPoint.ccp(x, y);
		        // Only anchorPoint is applied; other point names are logged.
		        if(name.equals("anchorPoint")) {
		        	node.setAnchorPoint(pt);
		        } else {
		        	Log.d("d1", "FIXME [readProperty] kCCBPropTypePoint || kCCBPropTypePointLock name = "+ name + " :: anchorPoint");
		        }
		    }
		} else if( type == kCCBPropTypeSize ) {
			float w = readFloat();
			float h = readFloat();
			int sizeType = readInt(false);
			
			CGSize containerSize = actionManager.containerSize(parent);
		    if(setProp) {
		    	CGSize size = CGSize.make(w, h);
		        CCBRelativePositioning.setRelative(node, size, sizeType, containerSize, name);
		    }
			
		} else if( type == kCCBPropTypeScaleLock ) {
			float x = readFloat();
			float y = readFloat();
			int scaleType = readInt(false);
			
			if (setProp) {
				CCBRelativePositioning.setRelative(node, x, y, scaleType, name);
				
			    if (animatedProps.contains(name)) {
			        ArrayList<String> baseValue = new ArrayList<String>();
			        baseValue.add(""+x);
			        baseValue.add(""+y);
			        baseValue.add(""+scaleType);
			        actionManager.setBaseValue(baseValue, node, name);
			    }
			}
			
		} else if( type == kCCBPropTypeFloatScale ){
			float f = readFloat();
			int scaleType = readInt(false);
			
			if (setProp) {
				CCBRelativePositioning.setRelative(node, f, scaleType, name);
			}
			
		} else if( type == kCCBPropTypeDegrees || type == kCCBPropTypeDegrees ) {
			// Rotation is the only degree property applied; when it is animated, its base value is
			// the float as a string.
			float f = readFloat();
		    if (setProp) {
		    	String value = ""+f;
		    	if (name.equals("rotation")) {
		    		node.setRotation(f);
		    	} else {
		    		Log.d("d1", "FIXME [readProperty] kCCBPropTypeDegrees || kCCBPropTypeDegrees name = "+ name + " :: rotation");
		    	}
			    if (animatedProps.contains(name)) {
			        actionManager.setBaseValue(value, node, name);
			    }
		    }
			
		} else if (type == kCCBPropTypeFloatVar ) {
			// Both floats are consumed only to keep the stream in step.
			readFloat();
			readFloat();
			if(setProp) {
				String nameVar = String.format("%sVar", name);
				Log.d("d1", "FIXME [readProperty] kCCBPropTypeFloatVar name = "+ name + ", nameVar = "+ nameVar);
			}
			
		} else if( type == kCCBPropTypeFloat || type == kCCBPropTypeFloat ) {
			float f = readFloat();
			
		    if (setProp) {
		        String value = ""+ f;
		        if (name.equals("rotation")) {
		        	node.setRotation(f);
		        } else {
		        	Log.d("d1", "FIXME [readProperty] kCCBPropTypeDegrees || kCCBPropTypeDegrees name = "+ name + " :: rotation");
		        }
			    if (animatedProps.contains(name)) {
			        actionManager.setBaseValue(value, node, name);
			    }
		    }
		    
		} else if( type == kCCBPropTypeInteger || type == kCCBPropTypeIntegerLabeled ) {
			// Read signed, so negative tags and z orders can be stored.
			int n = readInt(true);
			if (setProp) {
				if (name.equals("tag")) {
					node.setTag(n);
				} else if (name.equals("zOrder")) {
					node.setZOrder(n);
				} else {
					Log.d("d1", "FIXME [readProperty] kCCBPropTypeInteger || kCCBPropTypeIntegerLabeled name = "+ name + " :: tag | zOrder");
				}
			}
			   
		} else if( type == kCCBPropTypeSpriteFrame ) {
		    // The sheet and the file name are two cached strings; an empty file name applies
		    // nothing.
		    String spriteSheet = readCachedString();
		    String spriteFile = readCachedString();
		    
		    if (framePatterns != null) {
		    	spriteFile = replaceString(spriteFile, framePatterns);
		    }
		    
		    if (setProp && !spriteFile.equals("")) {
		    	CCSpriteFrame spriteFrame;
		    	// Without a sheet, the whole texture becomes the frame, with bounds from 0,0 to
		    	// its content size.
		    	if (spriteSheet.equals("")) {
		    		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(spriteFile);
		    		CGRect bounds = CGRect.make(0,0,texture.getContentSize().width ,texture.getContentSize().height);
		    		spriteFrame = CCSpriteFrame.frame(texture, bounds, spriteFile);
		    	} else {
		    		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		    		if (!loadedSpriteSheets.contains(spriteSheet)) {
		    			frameCache.addSpriteFrames(spriteSheet);
		    			loadedSpriteSheets.add(spriteSheet);
		    		}

		    		// Frames are looked up as the sheet name without .plist, a slash and the file
		    		// name; for example "ui.plist" and "btn.png" give "ui/btn.png".
		    		spriteFrame = frameCache.spriteFrameByName(spriteSheet.replace(".plist", "") + "/" + spriteFile);
		    	}
		    	
		    	if (name.equals("displayFrame") && node instanceof CCSprite) {
		    		((CCSprite)node).setDisplayFrame(spriteFrame);
		    	} else {
		    		Log.d("d1", "FIXME [readProperty] kCCBPropTypeCheck name = "+ name + " :: displayFrame");
		    	}
			    if (animatedProps.contains(name)) {
			        actionManager.setBaseValue(spriteFrame, node, name);
			    }
		    }
		    
		} else if ( type == kCCBPropTypeFntFile ) {
		    readCachedString();
		    Log.d("d1", "FIXME [readProperty] kCCBPropTypeFntFile name = "+ name);
		    
		} else if (type == kCCBPropTypeBlendmode ) {
		    // Source and destination blend factors as unsigned integers, set only on a CCSprite
		    // property named blendFunc.
		    int src = readInt(false);
		    int dst = readInt(false);
		    if (setProp) {
		    	ccBlendFunc blend = new ccBlendFunc();
		    	blend.src = src;
		    	blend.dst = dst;
		    	if (name.equals("blendFunc") && node instanceof CCSprite) {
		    		((CCSprite)node).setBlendFunc(blend);
		    	} else {
		    		Log.d("d1", "FIXME [readProperty] kCCBPropTypeBlendmode name = "+ name + " :: blendFunc");
		    	}
			}
		    
		} else if( type == kCCBPropTypeFlip ) {
		    // Two whole bytes, X first and then Y.
		    boolean xFlip = readBool();
		    boolean yFlip = readBool();
		    Log.e("d1","xFlip :  "+xFlip+" yFlip : " + yFlip );

		    if (setProp) {
		    	String.format("%sX", name);
		    	String.format("%sY", name);
		    	Log.i("d1","name : "+ name);
		    	if( name .equals ("flip") && node instanceof CCSprite){
		    		((CCSprite)node).setFlipX(xFlip);
		    		((CCSprite)node).setFlipY(yFlip);
		    		
		    	}else{
		    		Log.d("d1", "FIXME [readProperty] kCCBPropTypeFlip name = "+ name + " :: flip");
		    	}
			    
			}
		    
		} else if( type == kCCBPropTypeTexture ) {
			String spriteFile = readCachedString();
		    if (setProp && !spriteFile.equals("")) {
		    	CCTextureCache.sharedTextureCache().addImage(spriteFile);
		    	Log.d("d1", "FIXME [readProperty] kCCBPropTypeTexture name = "+ name);
		    }
		}  else if( type == kCCBPropTypeByte ) {
		    // Masked so that 0xC8 gives 200 rather than -56.
		    int b = readByte() & 0xff;
		    if (setProp) {
		        String value = ""+b;
		        if (name.equals("opacity") && node instanceof CCSprite) {
		        	((CCSprite)node).setOpacity(b);
		        } else {
		        	Log.d("d1", "FIXME [readProperty] kCCBPropTypeByte name = "+ name + ", b = "+ b + " :: opacity");
		        }
			    if (animatedProps.contains(name)) {
			    	actionManager.setBaseValue(value, node, name);
			    }
		    }
		    
		} else if( type == kCCBPropTypeColor3 ) {
		    // Three masked bytes, red, green and blue; the color is passed on only as an animation
		    // base value.
		    int r = readByte() & 0xff;
		    int g = readByte() & 0xff;
		    int b = readByte() & 0xff;
		
		    if (setProp) {
		        ccColor3B c = ccColor3B.ccc3( r, g, b );
		        Log.d("d1", "FIXME [readProperty] kCCBPropTypeColor3 name = "+ name);
			    if (animatedProps.contains(name)) {
			        actionManager.setBaseValue(c, node, name);
			    }
		    }
		    
		} else if( type == kCCBPropTypeColor4FVar ){
			// Eight floats are read, the color and then its variance, each scaled to 0 to 255 by
			// truncation; for example 0.5 gives 127.
			int r =  (int) (255 * readFloat());
			int g =  (int) (255 * readFloat());
			int b =  (int) (255 * readFloat());
			int a =  (int) (255 * readFloat());
			int rVar =  (int) (255 * readFloat());
			int gVar =  (int) (255 * readFloat());
			int bVar =  (int) (255 * readFloat());
			int aVar =  (int) (255 * readFloat());
			if (setProp) {
				ccColor4F.ccc4FFromccc4B(ccColor4B.ccc4(r, g, b, a));
				ccColor4F.ccc4FFromccc4B(ccColor4B.ccc4(rVar, gVar, bVar, aVar));
				String nameVar = String.format("%sVar", name);
				Log.d("d1", "FIXME [readProperty] kCCBPropTypeColor4FVar name = "+ name + ", nameVar = "+ nameVar);
			}
			
		}else if( type == kCCBPropTypeCheck ) {
		    boolean b = readBool();
		    if (setProp) {
		    	// When node has a one-argument setTouchEnabled, the file names touchEnabled and
		    	// mouseEnabled become isTouchEnabled and isMouseEnabled, and the animated-property
		    	// check below then uses the new name.
		    	if (name.equals("touchEnabled") && MethodInvoker.respondsToMethod(node, "setTouchEnabled", 1)) {
		            name = "isTouchEnabled";
		        }
		    	if (name.equals("mouseEnabled") && MethodInvoker.respondsToMethod(node, "setTouchEnabled", 1)) {
		            name = "isMouseEnabled";
		        }
		    	String value = ""+b;
		    	if (name.equals("ignoreAnchorPointForPosition")) {
		    		// Inverted, because ignoring the anchor point for position is the opposite of
		    		// a relative anchor point.
		    		node.setRelativeAnchorPoint(!b);
		    	} else if (name.equals("isTouchEnabled") && node instanceof CCLayer) {
		    		((CCLayer)node).setIsTouchEnabled(b);
		    	} else if (name.equals("isAccelerometerEnabled") && node instanceof CCLayer) {
		    		((CCLayer)node).setIsAccelerometerEnabled(b);
		    	} else if (name.equals("visible")) {
		    		node.setVisible(b);
		    	} else {
		    		Log.d("d1", "FIXME [readProperty] kCCBPropTypeCheck name = "+ name + " :: ignoreAnchorPointForPosition | isTouchEnabled | isAccelerometerEnabled | visible");
		    	}
		    	
			    if (animatedProps.contains(name)) {
			    	actionManager.setBaseValue(value, node, name);
			    }
		    }
		    
		} else if( type == kCCBPropTypeString ||  type == kCCBPropTypeText) {
			readCachedString();
		    if (setProp) {
		    	Log.d("d1", "FIXME [readProperty] kCCBPropTypeText || kCCBPropTypeString name = "+ name);
		    }
		    
		} else if( type == kCCBPropTypeFontTTF ) {

			String fnt = readCachedString();
		    if (setProp) {
		    	if (fnt.toLowerCase().contains(".ttf")) {
			    	if (fnt.contains("/")) {
			    		int start = fnt.lastIndexOf("/");
			    		int end = fnt.lastIndexOf(".");
			    		fnt = fnt.substring(start,end);
			    	} else {
			    		int start = 0;
			    		int end = fnt.lastIndexOf(".");
			    		fnt = fnt.substring(start,end);
			    	}
		    	}
		    	Log.d("d1", "FIXME [readProperty] kCCBPropTypeFontTTF name = "+ name);
		   }

		} else if( type == kCCBPropTypeBlock ) {

			// The block selector name and target code; the target is resolved from the code as the
			// document root or the owner.
			String selectorName = readCachedString();
		    int selectorTarget = readInt(false);
		    
		    Log.d("d1", "FIXME [readProperty] kCCBPropTypeBlock selectorName = "+ selectorName + ", selectorTarget" + selectorTarget);
		    
		    if (setProp && selectorTarget != kCCBTargetTypeNone) {
		         Object target = null;
		         if (selectorTarget == kCCBTargetTypeDocumentRoot) {
		        	 target = actionManager.rootNode;
		         } else if (selectorTarget == kCCBTargetTypeOwner) {
		        	 target = owner;
		         }
		         
		         if (target != null) {
		        	 Log.d("d1", "FIXME [readProperty] [kCCBPropTypeBlock into] name = "+ name);
		         } else {
		        	 Log.d("d1", "CCBReader: Failed to find target for block");
		         }
		    }
		} else if( type == kCCBPropTypeBlockCCControl ) {

			// Selector name, target code and control event mask, all read before setProp is
			// checked.
			String selectorName = readCachedString();
		    int selectorTarget = readInt(false);
		    int ctrlEvts = readInt(false);
		    
		    if (setProp) {
		         Object target = null;
		         try {
		        	 if (selectorTarget == kCCBTargetTypeDocumentRoot) {
		        		 target = actionManager.rootNode;
		        	 } else if (selectorTarget == kCCBTargetTypeOwner) {
		        		 target = owner;
		        	 }
		        	 
		        	 // Invoke the selector on the resolved target, passing the control events
		        	 if (selectorName != null && target != null) {
		        		 // A MethodInvoker is built from the target, the selector name, 0L and the
		        		 // event mask, then executed; any exception from it is caught and logged.
		        		 new MethodInvoker(target, selectorName, 0L, Integer.valueOf(ctrlEvts)).execute();
		        	 }
		         } catch (Exception e) {
		        	 Log.d("d1", "CCBReader: Failed to add selector/target block for CCControl");
		         }
		    }
		} else if( type == kCCBPropTypeAnimation ) {						
			// Two cached strings are consumed and nothing is applied.
			readCachedString();
		    readCachedString();
		} else if( type == kCCBPropTypeCCBFile ) {						
			String ccbFileName = readCachedString();
		    // The extension of the stored name is swapped for .ccbi, so "menu.ccb" gives
		    // "menu.ccbi", and that file is read whole.
		    byte[] buffer = fileRead(String.format("%s.ccbi", ccbFileName.substring(0, ccbFileName.lastIndexOf("."))));
		    
		    CCBReader reader = new CCBReader(buffer, owner, framePatterns);
		    // The nested document is laid out against the parent's size (the root's container size
		    // for a root node) rather than the window size.
		    reader.actionManager.rootContainerSize = actionManager.containerSize(parent);
		    // Reads the nested document without cleanUp, so its root keeps the extra-property set
		    // this reader checks, and its manager is registered in the shared actionManagers map.
		    CCNode ccbFileNode = reader.readFile(false, actionManagers);
		    
		    if (ccbFileNode != null) {
		        // A nested document starts its auto-play sequence as soon as it is read; -1 means
		        // it has none.
		        if (reader.actionManager.autoPlaySequenceId != -1) {
		            reader
		                .actionManager.runAnimationsForSequenceId(reader.actionManager.autoPlaySequenceId, 0);
		        }
		    }

		    // The CCBFile node holds the nested root until readNodeGraphParent puts it in its place.
		    if (setProp) {
		    	((CCBFile)node).ccbFile = ccbFileNode;
		    }
		} else {
	        Log.d("d1", "CCBReader: Failed to read property type " + type);
		}		
	}

	/**
	 * Reads one keyframe: its time, its easing type, an easing option for cubic and elastic
	 * easings only, and then a value whose layout depends on the type of its sequence property.
	 */
	private CCBKeyframe readKeyframe(int type)
	{
		CCBKeyframe keyframe = new CCBKeyframe();
		keyframe.time = readFloat();
		
		int easingType = readInt(false);
		float easingOpt = 0;
		Object value = null;
		if (easingType == kCCBKeyframeEasingCubicIn ||
		    easingType == kCCBKeyframeEasingCubicOut ||
		    easingType == kCCBKeyframeEasingCubicInOut ||
		    easingType == kCCBKeyframeEasingElasticIn ||
		    easingType == kCCBKeyframeEasingElasticOut ||
		    easingType == kCCBKeyframeEasingElasticInOut)
		{
			easingOpt = readFloat();
		}
		keyframe.easingType = easingType;
		keyframe.easingOpt = easingOpt;
		
		if (type == kCCBPropTypeCheck)
		{
			// Values take the same forms as the base values readProperty stores: booleans, bytes
			// and degrees are kept as strings.
			value = ""+readBool();
		}
		else if (type == kCCBPropTypeByte)
		{
			value = ""+(readByte() & 0xff);
		}
		else if (type == kCCBPropTypeColor3)
		{
			int r = readByte() & 0xff;
			int g = readByte() & 0xff;
			int b = readByte() & 0xff;
			
			value = ccColor3B.ccc3(r, g, b);
		}
		else if(type == kCCBPropTypeDegrees)
		{
			value = ""+readFloat();
		}
		else if(type == kCCBPropTypeScaleLock || type == kCCBPropTypePosition)
		{
			// Position and scale keyframes hold only x and y, without the type integer that base
			// values carry.
			float a = readFloat();
			float b = readFloat();
			
			ArrayList<String> xy = new ArrayList<String>();
			xy.add(""+a);
			xy.add(""+b);
			
			value = xy;
		}
		else if(type == kCCBPropTypeSpriteFrame)
		{
		    String spriteSheet = readCachedString();
		    String spriteFile = readCachedString();
		    
		    if (framePatterns != null) {
			    spriteFile = replaceString(spriteFile, framePatterns);
			}
		    
		    CCSpriteFrame spriteFrame;
		    if (spriteSheet.equals("")) {
		    	CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(spriteFile);
		    	CGRect bounds = CGRect.make(0,0,texture.getContentSize().width ,texture.getContentSize().height);
		    	spriteFrame = CCSpriteFrame.frame(texture, bounds, CGPoint.zero());
		    } else {
		    	CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();

		    	if (!loadedSpriteSheets.contains(spriteSheet)) {
		    		frameCache.addSpriteFrames(spriteSheet);
		    		loadedSpriteSheets.add(spriteSheet);
		    	}

		    	spriteFrame = frameCache.spriteFrameByName(spriteSheet.replace(".plist", "") + "/" + spriteFile);
		    }
		    value = spriteFrame;
		}

		keyframe.value = value;
		return keyframe;
	}
	/**
	 * Empty hook; callDidLoad calls a method with this name on each node of a loaded tree that has
	 * one.
	 */
	public void didLoadFromCCB() 
	{}
	
	/**
	 * Maps a property name to the animation category the manager uses; names not listed, such as
	 * tag, give kCCBAnimPropTypeOther.
	 */
	public static int animPropType(String propName)
	{
	    if (propName.equals("position")) {
	        return kCCBAnimPropTypePosition;
	    } else if (propName.equals("scale")) {
	        return kCCBAnimPropTypeScale;
	    } else if (propName.equals("rotation")) {
	        return kCCBAnimPropTypeRotation;
	    } else if (propName.equals("opacity")) {
	        return kCCBAnimPropTypeOpacity;
	    } else if (propName.equals("displayFrame")) {
	        return kCCBAnimPropTypeDisplayFrame;
	    } else if (propName.equals("color")) {
	        return kCCBAnimPropTypeColor;
	    } else if( propName.equals("visible")) {
	        return kCCBAnimPropTypeVisible;
	    }
	    
	    return kCCBAnimPropTypeOther;
	}
	
	/**
	 * Returns the mapping for str used as an exact key, or str itself when there is none. For
	 * example, with a map from "a.png" to "b.png", "a.png" gives "b.png" and "c.png" stays
	 * "c.png". Callers only pass a non-null map.
	 */
	public static String replaceString(String str, HashMap<String, String> framePatterns) {
		String result = str;
		boolean wholeMatch = true;
		
		if (!wholeMatch) {
			Set<String> key = framePatterns.keySet();
			
			for (String pattern : key) {
				if (str.contains(pattern)) {
					result = str.replaceFirst(pattern, framePatterns.get(pattern));
					break;
				}
			}
		} else {
			String replace = framePatterns.get(str);
			result = (replace == null) ? str : replace;
		}
		
		return result;
	}
	
	/**
	 * Reads one node and, recursively, its children, in the order class name, member assignment,
	 * per-node sequences, regular then extra properties, and children. parent is the node the
	 * result will be added to, or null for the root, and the returned node is what to add.
	 */
	private CCNode readNodeGraphParent(CCNode parent)
	{
		CCNode node = null;
		String className = readCachedString();
		int memberVarAssignmentType = readInt(false);
		// The member name is present only when an assignment type is given, and it is skipped.
		if( memberVarAssignmentType != kCCBTargetTypeNone) {
			readCachedString();
		}
		
		try {
			if (className.equals("CCNode")) {
				node = CCNode.node();
			} else if (className.equals("CCSprite")) {
				node = new CCSprite();
			} else if (className.equals("CCLayer")) {
				node = CCLayer.node();
			} else if (className.equals("CCMenu")) {
				node = CCMenu.menu();
			} else if (className.equals("CCBFile")) {
				node = new CCBFile();
			} else {
				// Only these class names can be built. Any other class gets a plain CCNode, so its
				// properties and children are still read and the stream stays in step; what only a
				// sprite or layer takes is then logged, not set.
				Log.d("d1", "[FIXME] CCBReader: Could not create class of type "+ className);
				node = CCNode.node();
			}
		} catch (Exception e) {
			Log.d("d1", "CCBReader: Could not create class of type "+ className);
			e.printStackTrace();
			return null;
		}
		
		// The first node created, the root of this document, becomes the manager's root node,
		// which blocks and extra properties refer to.
		if (actionManager.rootNode == null) {
			actionManager.rootNode = node;
		}
		
		HashMap<String, HashMap<String, CCBSequenceProperty>> seqs = new HashMap<String, HashMap<String, CCBSequenceProperty>>();
		// Filled below with the name of every property that has keyframes on this node, so
		// readProperty knows which values to record as animation base values.
		animatedProps = new HashSet<String>();
		int numSequences = readInt(false);
		
		// Each sequence entry maps property names to their keyframe lists, and seqs is keyed by
		// the sequence id as a string.
		for (int i = 0; i < numSequences; i++) {
			int seqId = readInt(false);
		    HashMap<String,CCBSequenceProperty> seqNodeProps = new HashMap<String, CCBSequenceProperty>();
		    
		    int numProps = readInt(false);
		    for (int j = 0; j < numProps; j++) {
		    	CCBSequenceProperty seqProp = new CCBSequenceProperty();
		    	String propName = readCachedString();
		        
		        seqProp.propType = animPropType(propName);
		        seqProp.name = propName;
		        seqProp.type = readInt(false);
		        animatedProps.add(seqProp.name);
		        
		        int numKeyframes = readInt(false);
		        for (int k = 0; k < numKeyframes; k++) {
		        	CCBKeyframe keyframe = readKeyframe(seqProp.type);
		        	seqProp.keyframes.add(keyframe);
		        }
		        
		        seqNodeProps.put(seqProp.name, seqProp);
		    }
		    
		    seqs.put(""+seqId, seqNodeProps);
		}
		// Only nodes that have keyframes are registered with the manager.
		if (seqs.size() > 0) {
			actionManager.addNode(node, seqs);
		}
		
		int numRegularProps = readInt(false);
		int numExtraProps = readInt(false);
		int numProps = numRegularProps + numExtraProps;
		
		// The first numRegularProps properties are regular and the rest are extra; with 5 regular
		// and 2 extra, indexes 5 and 6 are extra.
		for (int i = 0; i < numProps; i++) {
			readProperty(node, parent, (i >= numRegularProps));
		}
		
		/* Handle sub CCBFiles. */
		if (node instanceof CCBFile) {
			// The placeholder's position, rotation, scale and tag are copied to the nested root,
			// which is made visible, and the placeholder's animations move onto it. From here on
			// node is the nested root, so children are added to it and it is returned in place of
			// the placeholder.
			CCBFile ccbFileNode = ((CCBFile)node);
			CCNode embeddedNode = ccbFileNode.ccbFile;
			
			embeddedNode.setPosition(ccbFileNode.getPosition());
		    embeddedNode.setRotation(ccbFileNode.getRotation());
		    embeddedNode.setScale(ccbFileNode.getScale());
		    embeddedNode.setTag(ccbFileNode.getTag());
		    embeddedNode.setVisible(true);
		    
			actionManager.moveAnimationsFromNode(ccbFileNode, embeddedNode);
			ccbFileNode.ccbFile = null;
			node = embeddedNode;
		}
		
		// Cleared before the children are read, since each child call makes its own set.
		animatedProps = null;
		int numChildren = readInt(false);
		
		// Children are read depth-first and added in file order.
		for (int i = 0; i < numChildren; i++) {
			CCNode child = readNodeGraphParent(node);
		    node.addChild(child);
		}
		
		return node;
	}
	
	private boolean readSequences()
	{
		// Sequences are appended to the manager's list; each one has a duration, a name, an id and
		// a signed chained id.
		ArrayList<CCBSequence> sequences = actionManager.sequences;
		
		int numSeqs = readInt(false);
		for (int i = 0; i < numSeqs; i++) {
			CCBSequence seq = new CCBSequence();
			seq.duration = readFloat();
		    seq.name = readCachedString();
		    seq.sequenceId = readInt(false);
		    seq.chainedSequenceId = readInt(true);
		    
		    sequences.add(seq);
		}
		
		// Read signed, so -1 can mark that there is no auto-play sequence, which the callers check
		// for.
		actionManager.autoPlaySequenceId = readInt(true);
		return true;
	}
	
	private boolean readStringCache()
	{
		// A count, then that many length-prefixed UTF-8 strings.
		int numStrings = readInt(false);
		stringCache = new ArrayList<String>(numStrings);
		
		for (int i = 0; i < numStrings; i++)
		{
			stringCache.add(readUTF8());
		}
		return true;
	}
	
	private boolean readHeader()
	{
		// The first four bytes are reversed before being compared with "ccbi", so the file stores
		// them in the opposite order. Any other magic, a null buffer or a version other than
		// kCCBVersion gives false.
		if (bytes != null)
		{
			//Read magic bytes

			byte[] magic = new byte[]{
				bytes[currentByte + 3],
				bytes[currentByte + 2],
				bytes[currentByte + 1],
				bytes[currentByte + 0]};
			currentByte += 4;
			
			String str = new String(magic);
			if(!(str.equals("ccbi")))
				return false;

			//Read version

			int version = readInt(false);
			if (version != kCCBVersion)
			{
				Log.d("d1", "CCBReader: Incompatible ccbi file version (file: " + version + " reader: " + kCCBVersion + ")");
				return false;
			}
		}
		else
		{
			return false;
		}

		return true;
	}
	
	private void cleanUpNodeGraph(CCNode node)
	{
		// Removes the extra-property name sets that readProperty left in the user data of each
		// node of the tree.
		node.setUserData(null);
		if (node.getChildren() != null)
		{
			for (Object obj : node.getChildren())
			{
				cleanUpNodeGraph((CCNode)obj);
			}
		}
	}

	/*
	 * Read file tokenized version
	 */
	private CCNode readFile(boolean cleanUp, HashMap<String, CCBAnimationManager> am)
	{
		CCNode node = null;
		// The three sections must be read in this order; a false from one of them stops the rest
		// and gives null.
		if (!(readHeader() && readStringCache() && readSequences()) )
		{
			return node;
		}
		// Stored before the node graph is read, since nested documents read during it receive this
		// same map.
		actionManagers = am;
		
		// Read node graph
		node = readNodeGraphParent(null);
		
		// The manager and the root node are both registered under the root's hashCode string,
		// which is how nodeGraph pairs them later.
		actionManagers.put(""+node.hashCode(), actionManager);
		
		nodes.put(""+node.hashCode(), node);
		
		// Only the top-level read cleans up; nested reads keep their user data for the parent
		// reader.
		if (cleanUp)
		{
			cleanUpNodeGraph(node);
		}
		return node;
	}
	

	/**
	 * Calls didLoadFromCCB on nodeGraph when it has a no-argument method of that name, then on its
	 * descendants, each parent before its children.
	 */
	public static void callDidLoad(CCNode nodeGraph) {
		if (MethodInvoker.respondsToMethod(nodeGraph, "didLoadFromCCB", 0)) {
			new MethodInvoker(nodeGraph, "didLoadFromCCB").execute();
		}
		
		if (nodeGraph.getChildren() != null) {
			for (Object child : nodeGraph.getChildren()) {
				callDidLoad((CCNode)child);
			}
		}
	}

	/**
	 * These overloads fill in the window size, a null owner or null frame patterns, and all end in
	 * nodeGraph(byte[], Object, CGSize, HashMap).
	 */
	public static CCNode nodeGraph(String file, Object owner) {
		return nodeGraph(file, owner, CCDirector.sharedDirector().winSize(), null);
	}
	
	public static CCNode nodeGraph(String file, HashMap<String, String> framePatterns) {
		return nodeGraph(file, null, CCDirector.sharedDirector().winSize(), framePatterns);
	}
	
	public static CCNode nodeGraph(String file, Object owner, HashMap<String, String> framePatterns) {
		return nodeGraph(file, owner, CCDirector.sharedDirector().winSize(), framePatterns);
	}

	public static CCNode nodeGraph(byte[] data, Object owner, CGSize parentSize) {
		return nodeGraph(data, owner, parentSize, null);
	}
	
	/**
	 * Reads the whole tree with cleanUp, starts the top-level auto-play sequence, attaches each
	 * collected manager to its root and then runs the load hooks.
	 */
	public static CCNode nodeGraph(byte[] data, Object owner, CGSize parentSize, HashMap<String, String> framePatterns) {
		CCBReader reader = new CCBReader(data, owner, framePatterns);
		reader.actionManager.rootContainerSize = parentSize;
		HashMap<String, CCBAnimationManager> animationManagers = new HashMap<String, CCBAnimationManager>();
		
		CCNode nodeGraph = reader.readFile(true, animationManagers);
		if (nodeGraph != null) {
			if (reader.actionManager.autoPlaySequenceId != -1) {
		    	reader.actionManager.runAnimationsForSequenceId(reader.actionManager.autoPlaySequenceId, 0);
		    }
		}
		
		// The keys come from the readFile calls of this reader and of nested ones, each of which
		// put its root into nodes under the same key; removing it empties the shared map again.
		// This runs after cleanUp, so the manager set here stays as user data.
		Set<String> keySet = animationManagers.keySet();
		for (String pointerValue :  keySet) {
		    CCNode node = nodes.remove(pointerValue);
		    CCBAnimationManager manager = animationManagers.get(pointerValue);
		    node.setUserData(manager);
		}
		
		// A file with a wrong header or version gives null, which is returned as it is.
		if (nodeGraph != null) {
			callDidLoad(nodeGraph);
		}
		return nodeGraph;
	}

	public static CCNode nodeGraph(String file, Object owner, CGSize parentSize) {
		return nodeGraph(file, owner, parentSize, null);
	}
	
	public static CCNode nodeGraph(String file, Object owner, CGSize parentSize, HashMap<String, String> framePatterns) {
		// The whole file is loaded into memory before decoding.
		byte[] buffer = fileRead(file);
		
		return nodeGraph(buffer, owner, parentSize, framePatterns);
	}
	
	public static CCNode nodeGraph(String file) {
		return nodeGraph(file, null);
	}

	public static CCScene scene(String file, Object owner) {
		return scene(file, owner, CCDirector.sharedDirector().winSize());
	}
	
	/**
	 * Wraps the node graph in a new scene as its only child.
	 */
	public static CCScene scene(String file, Object owner, CGSize parentSize) {
		CCNode node = CCBReader.nodeGraph(file, owner, parentSize);
		CCScene scene = CCScene.node();
		scene.addChild(node);

		return scene;
	}
	
	public static CCScene scene(String file) {
		return scene(file, null);
	}
	
	/**
	 * Always returns null.
	 */
	public static String ccbDirectoryPath() {
		return null;
	}
	
	/**
	 * Stored in a static field of CCBRelativePositioning, so it applies to every read that
	 * follows, not just to one reader.
	 */
	public static void setResolutionScale(float scale) {
		CCBRelativePositioning.ccbResolutionScale = scale;
	}
	
	/**
	 * Reads the whole asset named by path through ContentHelper. An IOException is rethrown as a
	 * RuntimeException, and errors while closing are ignored.
	 */
	static byte[] fileRead(String path) {
		InputStream is = null;
		byte[] buffer = null;

		try {
			is = ContentHelper.sharedHelper().openInputStream(path);
			// available() may report less than the whole file, so the stream is read in chunks
			// until its end.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int count;
			while ((count = is.read(chunk)) != -1) out.write(chunk, 0, count);
			buffer = out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("[CCBReader] fileRead IOException");
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}

		return buffer;
	}
}

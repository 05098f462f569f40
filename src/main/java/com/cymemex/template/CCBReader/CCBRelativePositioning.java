/*
 * Converts position, size and scale values given in relative units into absolute ones and applies
 * them to a cocos2d node. Positions and sizes are resolved against a container size, by default
 * the parent's content size. The MultiplyResolution types instead multiply by the director's
 * content scale factor, which is cached in a static field on first use. The int constants choose
 * the conversion: for positions and sizes a type matching no branch yields zero, while scales pass
 * through unchanged.
 */
package com.cymemex.template.CCBReader;

import android.util.Log;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCBRelativePositioning {
	public final static int kCCBPositionTypeRelativeBottomLeft = 0;
	public final static int kCCBPositionTypeRelativeTopLeft = 1;
	public final static int kCCBPositionTypeRelativeTopRight = 2;
	public final static int kCCBPositionTypeRelativeBottomRight = 3;
	public final static int kCCBPositionTypePercent = 4;
	public final static int kCCBPositionTypeMultiplyResolution = 5;
	public final static int kCCBSizeTypeAbsolute = 0;
	public final static int kCCBSizeTypePercent = 1;
	public final static int kCCBSizeTypeRelativeContainer = 2;
	public final static int kCCBSizeTypeHorizontalPercent = 3;
	public final static int kCCBSizeTypeVerticalPercent = 4;
	public final static int kCCBSizeTypeMultiplyResolution = 5;
	public final static int kCCBScaleTypeAbsolute = 0;
	public final static int kCCBScaleTypeMultiplyResolution = 1;

	/**
	 * Zero means not fetched yet; resolutionScale fills it in.
	 */
	public static float ccbResolutionScale = 0;

	/**
	 * Corner types measure from that corner: TopRight with pt (10,20) in a 480x320 container gives
	 * (470,300).
	 */
	public static CGPoint absolutePositionFromRelative(CGPoint pt, int type, CGSize containerSize, String propertyName) {
		CGPoint absPt = CGPoint.ccp(0, 0);

		// Returns pt itself rather than a new point.
		if (type == kCCBPositionTypeRelativeBottomLeft) {
			// Nothing to change
            absPt = pt;
		} else if (type == kCCBPositionTypeRelativeTopLeft) {
            absPt.x = pt.x;
            absPt.y = containerSize.height - pt.y;
		} else if (type == kCCBPositionTypeRelativeTopRight) {
            absPt.x = containerSize.width - pt.x;
            absPt.y = containerSize.height - pt.y;
		} else if (type == kCCBPositionTypeRelativeBottomRight) {
            absPt.x = containerSize.width - pt.x;
            absPt.y = pt.y;
		} else if (type == kCCBPositionTypePercent) {
            // Percent values run from 0 to 100 and are truncated by the int cast: 50% of a 481
            // width gives 240.
            absPt.x = (int) (containerSize.width * pt.x / 100f);
            absPt.y = (int) (containerSize.height * pt.y / 100f);
		} else if (type == kCCBPositionTypeMultiplyResolution) {
			float resolutionScale = resolutionScale();
            absPt.x = pt.x * resolutionScale;
            absPt.y = pt.y * resolutionScale;
		}

		return absPt;
	}

	public static void setRelative(CCNode node, CGPoint pt, int type, CGSize containerSize, String propertyName) {
		CGPoint absPt = absolutePositionFromRelative(pt, type, containerSize, propertyName);
		node.setPosition(absPt);
	}

	public static void setRelative(CCNode node, CGPoint position, int type, CGSize parentSize) {
		CGPoint absPt = absolutePositionFromRelative(position, type, parentSize, "position");
		node.setPosition(absPt);
	}

	/**
	 * The parent must already be set; the assert only checks this when assertions are enabled.
	 */
	public static void setRelative(CCNode node, CGPoint position, int type) {
		assert(node.getParent() != null);
		setRelative(node, position, type, node.getParent().getContentSize());
	}

	/**
	 * Sets content size instead of position; RelativeContainer subtracts from the container, so
	 * 20x10 in 480x320 gives 460x310, and an unmatched type sets a zero size.
	 */
	public static void setRelative(CCNode node, CGSize size, int type, CGSize containerSize, String propertyName) {
		CGSize absSize = CGSize.zero();

		if (type == kCCBSizeTypeAbsolute) {
			absSize = size;
		} else if (type == kCCBSizeTypeRelativeContainer) {
            absSize.width = containerSize.width - size.width;
            absSize.height = containerSize.height - size.height;
		} else if(type == kCCBSizeTypePercent) {
            absSize.width = (int) (containerSize.width * size.width / 100f);
            absSize.height = (int) (containerSize.height * size.height / 100f);
		} else if (type == kCCBSizeTypeHorizontalPercent) {
            absSize.width = (int) (containerSize.width * size.width / 100f);
            absSize.height = size.height;
		} else if (type == kCCBSizeTypeVerticalPercent) {
            absSize.width = size.width;
            absSize.height = (int) (containerSize.height * size.height / 100f);
		} else if (type == kCCBSizeTypeMultiplyResolution) {
			float resolutionScale = resolutionScale();
            absSize.width = size.width * resolutionScale;
            absSize.height = size.height * resolutionScale;
		}

		node.setContentSize(absSize);
	}

	public static void setRelative(CCNode node, CGSize size, int type, CGSize parentSize) {
		setRelative(node, size, type, parentSize, "contentSize");
	}

	/**
	 * Also takes the parent's content size, so the node must already have a parent.
	 */
	public static void setRelative(CCNode node, CGSize size, int type) {
		setRelative(node, size, type, node.getParent().getContentSize(), "contentSize");
	}

	/**
	 * Fetched only while the cached value is zero, so a director factor of zero is read again on
	 * each call.
	 */
	public static float resolutionScale() {
		// Lazily fetched from the director on first use
		if (ccbResolutionScale == 0) {
			ccbResolutionScale = CCDirector.sharedDirector().getContentScaleFactor();
		}

		return ccbResolutionScale;
	}

	/**
	 * Sets x and y scale separately, first multiplying both by the resolution scale for the
	 * MultiplyResolution scale type.
	 */
	public static void setRelative(CCNode node, float x, float y, int type, String propertyName) {
		if (type == kCCBScaleTypeMultiplyResolution) {
			float resolutionScale = resolutionScale();
			x *= resolutionScale;
			y *= resolutionScale;
		}

		String.format("%sX", propertyName);
		String.format("%sY", propertyName);
		node.setScaleX(x);
		node.setScaleY(y);
	}

	public static void setRelative(CCNode node, float x, float y, int type) {
		if (type == kCCBScaleTypeMultiplyResolution) {
			float resolutionScale = resolutionScale();
			x *= resolutionScale;
			y *= resolutionScale;
		}

		node.setScaleX(x);
		node.setScaleY(y);
	}

	/**
	 * Uniform scale: one factor goes to both axes after the same optional resolution multiply.
	 */
	public static void setRelative(CCNode node, float f, int type, String propertyName) {
		if (type == kCCBScaleTypeMultiplyResolution) {
			f *= resolutionScale();
		}

		Log.d("d1", "CCNode setRelative propertyName = " + propertyName);
		node.setScaleX(f);
		node.setScaleY(f);
	}

	public static void setZOrder(CCNode node, int z) {
		node.setZOrder(z);
	}
}

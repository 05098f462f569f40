/*
 * Turns an SVG-style path string into a list of points in screen coordinates, flipping y against
 * the window height. Tokens are split on spaces. The first kept token is an absolute start point.
 * Each later pair is absolute after "L" and otherwise relative to the previous point, with "c"
 * curves taken in groups of three.
 */
package com.cymemex.beans.object.beaker;

import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class BeakerLinePath {

	public ArrayList<CGPoint> pathList;
	
	public BeakerLinePath(String linePath) {
		ArrayList<String> strPathList = getStringPathList(linePath);		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		pathList = new ArrayList<CGPoint>();
		CGPoint offset = CGPoint.getZero();
		// Relative mode is the default until an "L" appears.
		boolean isL = false;
		boolean isC = false;
		int cCount = 0;
		for (int i=0; i<strPathList.size(); i++) {
			String strPath = strPathList.get(i);
			if (i == 0) {
				String[] arrPath = strPath.split(",");
				offset = convertToPoint(arrPath, 1);
				// Absolute y is flipped: with a window 320 high, 10,20 becomes (10, 300).
				offset.y = winSize.height-offset.y;
				pathList.add(offset);
			} else {
				CGPoint p = CGPoint.zero();
				if (strPath.equals("z")) {
					// "z" closes the path by adding a copy of the first point.
					pathList.add(pathList.get(0).copy());
				}
				else if (strPath.equals("L")) {
					isL = true;
					isC = false;
					continue;
				}
				else if (strPath.equals("l")) {
					isL = false;
					isC = false;
					continue;
				}
				else if (strPath.equals("c")) {
					isC = true;
					isL = false;
					continue;
				}
				else if (isL) {
					String[] arrPath = strPath.split(",");
					p = convertToPoint(arrPath, 1);
					p.y = winSize.height-p.y;
					pathList.add(p);
				}
				else if (isC) {
					cCount++;
					String[] arrPath = strPath.split(",");
					// Relative y is negated to match the flip: after (10, 300), the pair 5,5 gives
					// (15, 295).
					p = convertToPoint(arrPath, -1);
					p = CGPoint.ccpAdd(offset, p);
					pathList.add(p);
					// Both control points of a curve are relative to the segment's start, so only
					// every third pair, the endpoint, becomes the new offset.
					if(cCount % 3 != 0) p = offset;
				}
				else {
					String[] arrPath = strPath.split(",");
					p = convertToPoint(arrPath, -1);
					p = CGPoint.ccpAdd(offset, p);
					pathList.add(p);
				}
				offset = p;
			}					
		}	
	}
	
	private ArrayList<String> getStringPathList(String linePath) {
		ArrayList<String> pathList = new ArrayList<String>();
		String[] paths = linePath.split(" ");
		for (String p : paths) {
			// Keeps coordinate pairs and the z, L, l and c commands; other letters such as M are
			// dropped.
			if (p.contains(",") || p.equals("z") || p.equalsIgnoreCase("L") || p.equals("c")) pathList.add(p);
		}					
		return pathList;
	}
	private CGPoint convertToPoint(String[] arr, int markY) {
		// markY is 1 for absolute y and -1 for relative y; parts after the second are ignored.
		return CGPoint.ccp(Float.parseFloat(arr[0]), markY*Float.parseFloat(arr[1]));
	}
	
}

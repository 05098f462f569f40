/*
 * Converts colors between RGB, CMYK and RYB on a 0-255 scale, and mixes lists of cocos2d colors by
 * converting each into a subtractive space, combining the channels there and converting back.
 * rybMixWithColors averages through rgbToryb and rybTorgb, which undo each other.
 * cmykMixWithColors combines scaled sums from rgbToCmyk and rebuilds RGB with cmykToRgb.
 */
package com.cymemex.template.graphics;

import java.util.ArrayList;

import org.cocos2d.types.ccColor3B;

public class ColorMixer{

	public static int[] rgbToCmyk(int r, int g, int b){
	    int[] cmyk = new int[4];
	    // k is how far the brightest channel sits below 255; e.g. (255,128,0) gives k=0, d=255 and
	    // CMY (0,127,255), which cmykToRgb turns back into (255,128,0).
	    int k = Math.min(Math.min(255-r, 255-g), 255-b);
	    // For black k is 255 and the floor of 1 keeps d from being zero; every channel then comes
	    // out 255, which cmykToRgb maps back to black.
	    int d = Math.max(255 - k, 1);
	    cmyk[0] = 255 * (d - r) / d;
	    cmyk[1] = 255 * (d - g) / d;
	    cmyk[2] = 255 * (d - b) / d;
	    cmyk[3] = k;
	    return cmyk;
	}

	public static int[] cmykToRgb(int c, int m, int y, int k){
	    int d = 255 - k;
	    int[] rgb = {d*(255-c)/255, d*(255-m)/255, d*(255-y)/255};
	    return rgb;
	}

	/**
	 * 대상 RGB컬러를 RYB컬러로 변환시킨다.
	 * @param color 대상 RGB컬러
	 * @return 대상 RGB컬러에 해당하는 RYB컬러
	 */
	public static ccColor3B rgbToryb(ccColor3B color){
		int iRed = color.r;
		int iGreen = color.g;
		int iBlue = color.b;

		//Remove the whiteness from the color.
		int iWhite = Math.min(iRed, Math.min(iGreen, iBlue));

		iRed -= iWhite;
		iGreen -= iWhite;
		iBlue -= iWhite;

		//Get the yellow out of the red & green.
		int iYellow = Math.min(iRed, iGreen);

		iRed -= iYellow;
		iGreen -= iYellow;

		//If this unfortunate conversion combines blue and green, then cut each in half to
		//preserve the value's maximum range.
		if (iBlue > 0 && iGreen > 0){
			iBlue /= 2.0f;
			iGreen /= 2.0f;
		}

		//Redistribute the remaining green.
		iYellow += iGreen;
		iBlue += iGreen;

		//Add the whiteness back.
		iRed += iWhite;
		iYellow += iWhite;
		iBlue += iWhite;

		// g carries yellow here; e.g. pure green (0,255,0) becomes (0,255,255), which rybTorgb
		// maps back to (0,255,0).
		ccColor3B ryb = new ccColor3B(iRed, iYellow, iBlue);
		return ryb;
	}

	/**
	 * 대상 RYB컬러를 RGB컬러로 변환시킨다.
	 * @param color 대상 RYB컬러
	 * @return 대상 RYB컬러에 해당하는 RGB컬러
	 */
	public static ccColor3B rybTorgb(ccColor3B color){
		int iRed = color.r;
		int iYellow = color.g;
		int iBlue = color.b;

		//Remove the whiteness from the color.
		int iWhite = Math.min(iRed, Math.min(iYellow, iBlue));
		iRed -= iWhite;
		iYellow -= iWhite;
		iBlue -= iWhite;

		//Get the green out of the yellow & blue.
		int iGreen = Math.min(iYellow, iBlue);
		iYellow -= iGreen;
		iBlue -= iGreen;

		//If both blue and green remain, double each to undo the halving done in rgbToryb.
		if (iBlue > 0 && iGreen > 0){
			iBlue *= 2.0f;
			iGreen *= 2.0f;
		}

		//Redistribute the remaining yellow.
		iRed += iYellow;
		iGreen += iYellow;

		//Redistribute whiteness.
		iRed = (iRed + iWhite);
		iGreen = (iGreen + iWhite);
		iBlue = (iBlue + iWhite);

		ccColor3B rgb = new ccColor3B(iRed, iGreen, iBlue);
		return rgb;
	}

	public static ccColor3B mixWithColors(ArrayList<ccColor3B> aList){
		return rybMixWithColors(aList);
	}

	public static ccColor3B rybMixWithColors(ArrayList<ccColor3B> aList){
		int colorCount = aList.size();

		if(colorCount == 0){
			// An empty list mixes to black; a single color is returned as the list's own element
			// without conversion.
			return ccColor3B.ccBLACK;
		}else if(colorCount == 1){
			return aList.get(0);
		}else{
			int tempRed=0;
			int tempGreen=0;
			int tempBlue=0;

			for(ccColor3B color:aList){
				color = rgbToryb(color);
				tempRed += color.r;
				tempGreen += color.g;
				tempBlue += color.b;
			}

			// Integer averages; e.g. RGB yellow (255,255,0) and blue (0,0,255) become RYB
			// (0,255,0) and (0,0,255), average to (0,127,127) and come back as green (0,127,0).
			tempRed/=colorCount;
			tempGreen/=colorCount;
			tempBlue/=colorCount;

			ccColor3B color = new ccColor3B(tempRed, tempGreen, tempBlue);
			color = rybTorgb(color);

			return color;
		}
	}

	public static ccColor3B cmykMixWithColors(ArrayList<ccColor3B> aList){
		int colorCount = aList.size();

		if(colorCount == 0){
			// An empty list mixes to white here, unlike the RYB mix.
			return ccColor3B.ccWHITE;
		}else if(colorCount == 1){
			return aList.get(0);
		}else{
			int[] cmykValues = new int[4];
			for(ccColor3B color:aList){
				int[] cmyk = rgbToCmyk(color.r, color.g, color.b);
				cmykValues[0] += cmyk[0];
				cmykValues[1] += cmyk[1];
				cmykValues[2] += cmyk[2];
				cmykValues[3] += cmyk[3];
			}

			// The sums are not averaged: CMY sums are divided by sqrt(n+1) and K by the fourth
			// root of n, so for two colors the divisors are about 1.73 and 1.19.
			cmykValues[0] = (int)(cmykValues[0] / Math.sqrt(colorCount+1));
			cmykValues[1] = (int)(cmykValues[1] / Math.sqrt(colorCount+1));
			cmykValues[2] = (int)(cmykValues[2] / Math.sqrt(colorCount+1));
			cmykValues[3] = (int)(cmykValues[3] / Math.sqrt(Math.sqrt(colorCount)));

			int[] rgb = cmykToRgb(cmykValues[0], cmykValues[1], cmykValues[2], cmykValues[3]);

			return new ccColor3B(rgb[0], rgb[1], rgb[2]);
		}
	}
}

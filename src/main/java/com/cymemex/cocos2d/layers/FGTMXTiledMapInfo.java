/*
 * Holds a tiled map's size, tile size and file name; the size getters return new CGSize objects,
 * so changing a returned size leaves the stored one unchanged.
 */
package com.cymemex.cocos2d.layers;

import org.cocos2d.types.CGSize;

public class FGTMXTiledMapInfo {
	private CGSize mapSize;
	private CGSize tileSize;
	private String tmxFile;
	public CGSize getMapSize() {
		// Throws a NullPointerException if setMapSize was never called, since the field starts
		// null.
		return CGSize.make(mapSize.width , mapSize.height);
	}
	public void setMapSize(CGSize mapSize) {
		this.mapSize = mapSize;
	}
	public CGSize getTileSize() {
		return CGSize.make(tileSize.width , tileSize.height);
	}
	public void setTileSize(CGSize tileSize) {
		this.tileSize = tileSize;
	}
	public String getTmxFile() {
		return tmxFile;
	}
	public void setTmxFile(String tmxFile) {
		this.tmxFile = tmxFile;
	}
	
}

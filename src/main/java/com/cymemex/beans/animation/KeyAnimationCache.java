/*
 * Keeps one parsed KeyAnimationData per asset file name in a single shared instance, so each file
 * is parsed once and later requests get the same object with the same sprite instances.
 */
package com.cymemex.beans.animation;

import java.util.HashMap;
import java.util.Map;

public class KeyAnimationCache {
    private Map<String, KeyAnimationData> cacheMap;
    private static KeyAnimationCache instance = null;

    public static KeyAnimationCache getInstance() {
        if (instance == null) {
            instance = new KeyAnimationCache();
        }
        return instance;

    }

    private KeyAnimationCache() {
        cacheMap = new HashMap<String, KeyAnimationData>();
    }

    public KeyAnimationData addAnimation(String filename) {

        assert filename != null;
        KeyAnimationParser parser;
        KeyAnimationData keyAniData;

        if (cacheMap.containsKey(filename)) {
            keyAniData = cacheMap.get(filename);
        } else {
            parser = new KeyAnimationParser();
            keyAniData = parser.getKeyAnimationData(filename);
            cacheMap.put(filename, keyAniData);
        }
        return keyAniData;
    }

    /**
     * Returns the live map, which KeyAnimationUtils scans to find the animation that owns a
     * sprite.
     */
    public Map<String, KeyAnimationData> getCacheMap() {
        return cacheMap;
    }
}

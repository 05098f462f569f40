/*
 * An empty CCNode subclass that adds no fields or behavior.
 */
package com.cymemex.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class FGTMXTiledMap extends CCNode {
}

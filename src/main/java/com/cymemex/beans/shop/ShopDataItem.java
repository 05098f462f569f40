/*
 * Plain record for one purchasable item: its product id, balloon count and display price.
 */
package com.cymemex.beans.shop;

public class ShopDataItem {
	public	String id;
	public	int 	balloon;
	public 	String price;
}

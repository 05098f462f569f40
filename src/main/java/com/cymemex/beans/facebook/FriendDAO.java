/*
 * Holds one friend's user id, display name and picture URL, set only in the constructor and never
 * changed.
 */
package com.cymemex.beans.facebook;

public class FriendDAO {
	private String uid;
	private String name;
	private String pic;

	public FriendDAO(String uid, String name, String pic){
		this.uid = uid;
		this.name = name;
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

}

package com.melrilin.lib.fb;

/**
 * One entry of a Facebook friend list: id and name.
 */
public class FbFriendInfo {
	private String id, name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds a user's id and name as strings; nothing changes them after construction.
 */
package com.telvodex.common;

public class User {

	private String iduser;
	private String username;
	
	public User(String iduser, String username) {
		this.iduser = iduser;
		this.username = username;
	}
	
	public String getIduser() {
		return this.iduser;
	}
	
	public String getUsername() {
		return this.username;
	}
    
}

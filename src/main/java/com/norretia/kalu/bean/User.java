/*
 * Mutable bean holding an account's numeric id, logon id and nickname through plain getters and
 * setters, with no checks or logic.
 */
package com.norretia.kalu.bean;

/**
 * The logged-in account, as the forms server answers it.
 */
public class User {

	private int id;
	private String logonId;
	private String nickname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogonId() {
		return logonId;
	}

	public void setLogonId(String logonId) {
		this.logonId = logonId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}

/*
 * Holds a saved account's id, username, password and avatar link, with no parsing.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;

public class SwitchUserModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int id;
	
	public String username ;
	
	public String password;
	
	public String iconimageurl;
	
	public SwitchUserModel(){}
	/**
	 * Takes password before username, unlike the field order, so swapped arguments still compile.
	 */
	public SwitchUserModel(int id, String password, String username,String iconimageurl) {
		this.id = id;
		this.password = password;
		this.username = username;
		this.iconimageurl = iconimageurl;
	}
}

/*
 * Serializable holder of a name, a code and an integer start and end pair.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

public class UserAccount implements Serializable{

	public String name;
	
	public String code;

	public int start;

	public int end;

}

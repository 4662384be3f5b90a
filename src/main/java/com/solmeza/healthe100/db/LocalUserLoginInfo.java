/*
 * A mutable holder for one locally stored login: service number, user name, an extra argument
 * string, password and id. It has only getters and setters and does no checking. Its capitalized
 * fields are assigned directly by the setters.
 */
package com.solmeza.healthe100.db;

public class LocalUserLoginInfo 
{
	private String LocalServiceNo;
	private String LocalUserName;
	private String LocalArg;
	private String LocalUserPassword;
	public String getLocalServiceNo() 
	{
		return LocalServiceNo;
	}

	public void setLocalServiceNo(String localServiceNo) 
	{
		LocalServiceNo = localServiceNo;
	}

	public String getLocalArg() 
	{
		return LocalArg;
	}

	public void setLocalArg(String localArg) 
	{
		LocalArg = localArg;
	}

	private String id;
	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
	{
		this.id = id;
	}

	public String getLocalUserName()
	{
		return LocalUserName;
	}
	
	public void setLocalUserName(String localUserName) 
	{
		LocalUserName = localUserName;
	}

	public String getLocalUserPassword() 
	{
		return LocalUserPassword;
	}

	public void setLocalUserPassword(String localUserPassword) 
	{
		LocalUserPassword = localUserPassword;
	}


}

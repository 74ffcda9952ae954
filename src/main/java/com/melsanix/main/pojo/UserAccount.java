/*
 * Holds a login account name and password, with a state code saying whether the stored password is
 * an initial one that still needs hashing. getFinalPassword returns the MD5 of the password bytes
 * when the code is 1 and the raw value otherwise. setFinalPassword stores a value and sets the
 * code to 2 so it is returned unchanged. Custom serialization writes account, password and code in
 * that order and turns null strings into empty ones.
 */
package com.melsanix.main.pojo;

import com.melsanix.main.util.MD5Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	private String account;
	private String pass;
	
	private int isinitialpass = 0;	//1初始化密码  2最终密码 0未定义

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getIsinitialpass() {
		return isinitialpass;
	}

	public void setIsinitialpass(int isinitialpass) {
		this.isinitialpass = isinitialpass;
	}


	public String getPass(){
		return pass;
	}

	public String getFinalPassword(){
		// Code 1 hashes on each call; codes 0 and 2 return the value as stored. getBytes uses the
		// default charset, so non-ASCII passwords hash according to it. A null password yields
		// null in both branches.
		if(isinitialpass == 1){
			if(pass != null)
				return MD5Util.CreateMD5(pass.getBytes());
		}else{
			if(pass != null)
				return pass;
		}
		return null;
	}
	
	public void setFinalPassword(String Password){
		this.pass = Password;
		this.isinitialpass = 2;
	}
	
	public void setPass(String pass){
		this.pass = pass;
	}
	
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException {
    	this.account = ois.readUTF();
    	this.pass = ois.readUTF();
    	this.isinitialpass = ois.readInt();
    }

    private void writeObject(ObjectOutputStream oos)
        throws IOException {
    	oos.writeUTF(this.account == null?"":this.account);
    	oos.writeUTF(this.pass == null?"":this.pass);
    	oos.writeInt(this.isinitialpass);
    }

	@Override
	public String toString() {
		return "UserAccount [account=" + account + ", pass=" + pass
				+ ", isinitialpass=" + isinitialpass + "]";
	}

}

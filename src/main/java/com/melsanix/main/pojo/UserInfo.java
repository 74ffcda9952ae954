/*
 * Holds a user's profile fields and can store the pic string in an app-private file named after
 * the account and read it back. setSavePic deletes any existing file first and then writes, so
 * each save replaces the contents. getSavePic returns the stored text, or null when the file does
 * not exist or opening or reading it fails. equals treats fields that are null in the other object
 * as matching anything.
 */
package com.melsanix.main.pojo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String account;// 用户账号
	private String nn;// 用户昵称
	private String sex;// 性别 1:男
	private String bd;// 生日
	private String email;// 电子邮件
	private String mobile;// 电话
	private String loc;// 用户地址或其它描述
	private String pic;// 用户头像
	private String scores;// 用户积分

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNn() {
		return nn;
	}

	public void setNn(String nickname) {
		this.nn = nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getSexCH() {
		// Any value other than "1" maps to the second label; a null sex throws
		// NullPointerException.
		return sex.equals("1") ? "男" : "女";
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBd() {
		return bd;
	}

	public void setBd(String birthday) {
		this.bd = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loction) {
		this.loc = loction;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	@Override
	public boolean equals(Object obj) {
		// Each field check is skipped when the other object's field is null, and pic and scores
		// are never compared. Example: if the other has only account "a" set and ours is "a", the
		// result is true whatever our other fields hold.
		if (obj != null) {
			if (obj instanceof UserInfo) {
				UserInfo userinfo = (UserInfo) obj;
				if (userinfo.getAccount() != null
						&& !userinfo.getAccount().equals(account))
					return false;
				if (userinfo.getBd() != null && !userinfo.getBd().equals(bd))
					return false;
				if (userinfo.getEmail() != null
						&& !userinfo.getEmail().equals(email))
					return false;
				if (userinfo.getLoc() != null && !userinfo.getLoc().equals(loc))
					return false;
				if (userinfo.getMobile() != null
						&& !userinfo.getMobile().equals(mobile))
					return false;
				if (userinfo.getNn() != null && !userinfo.getNn().equals(nn))
					return false;
				if (userinfo.getSex() != null && !userinfo.getSex().equals(sex))
					return false;
				return true;
			}
			return false;
		}
		return false;
	}

	public void setSavePic(Context ctx) {
		if (pic == null || "".equals(pic))
			return;
		FileOutputStream os = null;
		try {
			// A null account gives the file name "null.jpg".
			String fname = account + ".jpg";
			File file = ctx.getFileStreamPath(fname);
			if (file.exists()) {
				file.delete();
			}
			// Append mode still yields a fresh file here, because any earlier file was deleted
			// just above.
			os = ctx.openFileOutput(fname, Context.MODE_APPEND);
			// Stores the string's bytes in the default charset; nothing is decoded as image data.
			os.write(pic.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public String getSavePic(Context ctx) {
		String fname = account + ".jpg";
		File file = ctx.getFileStreamPath(fname);
		String res = null;
		if (file.exists()) {
			ByteArrayOutputStream os = null;
			FileInputStream is = null;
			try {
				is = ctx.openFileInput(fname);
				// Sizes the buffer from available() and reads once, then rebuilds the String with
				// the default charset, matching how setSavePic wrote it.
				byte[] datas = new byte[is.available()];
				// For an empty file the buffer has length 0, read returns 0 rather than -1, and
				// the result is an empty string.
				if (is.read(datas) != -1) {
					res = new String(datas);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return res;
	}
}

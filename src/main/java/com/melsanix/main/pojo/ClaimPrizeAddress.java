/*
 * Carries the contact details given to claim a prize: a recharge phone number, a contact phone, a
 * name and an address. The serialized form is four UTF strings in a fixed order. writeObject
 * writes them and readObject reads them back in the same order.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 领取奖品的基本个人信息
 */
public class ClaimPrizeAddress implements Serializable{
	private static final long serialVersionUID = 1L;
	private String rechargePhoneNumber;				// 充值的手机号
	private String contactPhoneNumber;				// 联系电话
	private String contactName;						// 联系人姓名
	private String contactAddress;					// 联系地址
		
	public String getRechargePhoneNumber() {
		return rechargePhoneNumber;
	}
	public void setRechargePhoneNumber(String rechargePhoneNumber) {
		this.rechargePhoneNumber = rechargePhoneNumber;
	}
	public String getContactPhoneNumber() {
		return contactPhoneNumber;
	}
	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.contactPhoneNumber = contactPhoneNumber;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactAddress() {
		return contactAddress;
	}
	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}	
	public String toString() {
		return "ClaimPrizeAddress [rechargePhoneNumber=" + rechargePhoneNumber
				+ ", contactPhoneNumber=" + contactPhoneNumber + ", contactName=" + contactName
				+ ", contactAddress=" + contactAddress + "]";
	}
	
	/**
	 * After reading, each field is non-null, since readUTF never returns null. A field saved as
	 * null returns as an empty string.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		this.rechargePhoneNumber = ois.readUTF();
		this.contactPhoneNumber = ois.readUTF();
		this.contactName = ois.readUTF();
		this.contactAddress = ois.readUTF();
	}
	
	/**
	 * The order here must match readObject. writeUTF rejects strings whose encoded form exceeds
	 * 65535 bytes, so a very long address fails to serialize.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF((this.rechargePhoneNumber == null) ? "" : this.rechargePhoneNumber);
		oos.writeUTF((this.contactPhoneNumber == null) ? "" : this.contactPhoneNumber);
		oos.writeUTF((this.contactName == null) ? "" : this.contactName);
		oos.writeUTF((this.contactAddress == null) ? "" : this.contactAddress);
	}
}

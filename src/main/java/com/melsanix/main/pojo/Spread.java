/*
 * Serializable record of a promoted post's id, title, digest and body, with getters only and a
 * toString for logging. No serialVersionUID is declared, so the runtime derives one from the class
 * shape and changing members changes it.
 */
package com.melsanix.main.pojo;

import java.io.Serializable;

public class Spread implements Serializable {
	/** 推广贴内容 */
    private String content;
    /** 推广贴ID */
    private int aid;
    /** 推广贴简要 */
    private String digest;
    /** 推广贴标题 */
    private String title;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getAid() {
        return aid;
    }

    public String getDigest() {
        return digest;
    }
    
    @Override
	public String toString() {
		return "Spread [aid=" + aid + ", digest=" + digest + ", title="
				+ title + ", content=" + content + "]";
	}

	
}

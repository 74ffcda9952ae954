/*
 * Wraps one picture URL and converts it to and from JSON and an object stream.
 */
package com.melsanix.main.pojo;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 快照、ICON  */
public class Pic implements Serializable {
	private String url;
	public String getUrl() {
		return url;
	}
	
	/**
	 * Because these two methods are public, ObjectOutputStream does not call them on its own.
	 * AppDetail calls them directly to embed the url as one UTF string.
	 */
	public void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		this.url  = ois.readUTF();
	}

	public void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(this.url == null ? "" : this.url);
	}
	
	/**
	 * With a null url, put drops the key, so the result is {}.
	 */
	public String toJSonString(){
		JSONObject json = new JSONObject();
		if(json == null) return null;
		try {
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public void parseJSonString(String jsonStr){
		Gson gson = new Gson();
		if(gson == null) return ;
		Pic pic = gson.fromJson(jsonStr, Pic.class);
		this.url = pic.url;
	}

	@Override
	public String toString() {
		return "Pic [url=" + url + "]";
	}
	
}

/*
 * Holds one recommended entry as a type code plus up to five payload references, and serializes it
 * in a custom Java stream format. writeObject writes the int type code, then a boolean presence
 * flag, then only the payload that matches the code, and readObject reads the same sequence back
 * and restores just that payload. Payloads for other type codes are not carried across
 * serialization, so the type code and the matching setter must agree before the object is written.
 * toString prints the type label and then every non-null payload, whatever the code.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RecommendedItem implements Serializable {
	private static final long serialVersionUID = 1L;
	// 1:app 2:topic 3:category 4.lottery 5.activity 0:unknow
	private int ItemType = 0;
	private App app;
	private Topic topic;
	private Category category;
	private Lottery lottery;
	private ActivitiesEvent activity;

    public ActivitiesEvent getActivity() {
        return activity;
    }

    public void setActivity(ActivitiesEvent activity) {
        this.activity = activity;
    }

    public Category getCategory() {
		return category;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
	public int getItemType() {
		return ItemType;
	}
	public void setItemType(int itemType) {
		ItemType = itemType;
	}
	public App getApp() {
		return app;
	}
	public void setApp(App app) {
		this.app = app;
	}
	public Topic getTopic() {
		return topic;
	}
	public void setTopic(Topic topic) {
		this.topic = topic;
	}
    public Lottery getLottery() {
        return lottery;
    }

    public void setLottery(Lottery lottery) {
        this.lottery = lottery;
    }
	
	@Override
	public String toString(){
		// Payload text is appended straight after the label with no separator, e.g. type 2 with a
		// topic gives "RecommendedItem ItemType=TOPICTopic [tn=...". Code 4 prints the label
		// AWARD.
		String OutputStr = "RecommendedItem ItemType=";
		
		switch(ItemType){
		case 1:
			OutputStr += "APP";
			break;
		case 2:
			OutputStr += "TOPIC";
			break;
		case 3:
			OutputStr += "CATEGORY";
			break;
        case 4:
            OutputStr += "AWARD";
            break;
        case 5:
            OutputStr += "ACTIVITY";
            break;
		default:
			OutputStr += "UNKNOWN";
			break;
		}
		if (app != null) {
			OutputStr += app.toString();
		}
		if (topic != null) {
			OutputStr += topic.toString();
		}
		if (category != null) {
			OutputStr += category.toString();
		}
		if (lottery != null) {
		    OutputStr += lottery.toString();
		}
		if (activity != null) {
		    OutputStr += activity.toString();
		}
		
		return OutputStr;
	}
	
	/**
	 * Stream layout is int type, boolean flag, then the payload object only when the flag is true;
	 * for a code outside 1 to 5 only a false flag follows the type.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
	    out.writeInt(ItemType);

        switch(ItemType){
        case 1:
            // A null payload writes false and no object, so the reader can restore null without
            // reading an object.
            if(app != null){
                out.writeBoolean(true);
                out.writeObject(app);
            }else{
                out.writeBoolean(false);
            }
            break;
        case 2:
            if(topic != null){
                out.writeBoolean(true);
                out.writeObject(topic);
            }else{
                out.writeBoolean(false);
            }
            break;
        case 3:
            if(category != null){
                out.writeBoolean(true);
                out.writeObject(category);
            }else{
                out.writeBoolean(false);
            }
            break;
        case 4:
            if(lottery != null){
                out.writeBoolean(true);
                out.writeObject(lottery);
            }else{
                out.writeBoolean(false);
            }
            break;
        case 5:
            if(activity != null){
                out.writeBoolean(true);
                out.writeObject(activity);
            }else{
                out.writeBoolean(false);
            }
            break;
        default:
            out.writeBoolean(false);
            break;
        }  
    } 
	
	/**
	 * Must read in exactly the order writeObject wrote. Default field reading is not called, so
	 * every payload other than the one named by the type code is left null after deserialization.
	 */
	private void readObject(ObjectInputStream in) throws  IOException, ClassNotFoundException{ 
        ItemType = in.readInt();

        switch(ItemType){
        case 1:
            if(in.readBoolean()){
                app = (App)in.readObject();
            }else{
                app = null;
            }
            break;
        case 2:
            if(in.readBoolean()){
                topic = (Topic) in.readObject();
            }else{
                topic = null;
            }
            break;
        case 3:
            if(in.readBoolean()){
                category = (Category) in.readObject();
            }else{
                category = null;
            }
            break;
        case 4:
            if(in.readBoolean()){
                lottery = (Lottery)in.readObject();
            }else{
                lottery = null;
            }
            break;
        case 5:
            if(in.readBoolean()){
                activity = (ActivitiesEvent)in.readObject();
            }else{
                activity = null;
            }
            break;
        default:
            break;
        }  
    }
}

/*
 * Describes one ad whose int type chooses where its icon and title come from. getAdsIcon and
 * getAdsTitle switch on the same layout. Types 1, 2 and 7 use the ad's own picurl and title, types
 * 3 to 6 ask the linked App, Topic, Category or ActivitiesEvent, and type 0 or any other value
 * gives null. Serialization stores only type and, for types 0 to 6, a presence flag plus the
 * linked object that type carries. title and picurl are not stored, so after a round trip types 1,
 * 2 and 7 yield a null icon and title.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Ads implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0. For that type both getters return null, and writeObject emits only the type and
	 * a false flag.
	 */
	private int type = 0;

	private String title;

	private String picurl;

	private Wap wap;

	private App app;

	private Topic topic;

	private Category category;

	private ActivitiesEvent act;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public Wap getWap() {
		return wap;
	}

	public void setWap(Wap wap) {
		this.wap = wap;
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

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public ActivitiesEvent getAct() {
		return act;
	}

	public void setAct(ActivitiesEvent act) {
		this.act = act;
	}

	/**
	 * Each type reads a single source. For example, type 3 with an App whose icon is "" and picurl
	 * is "p.png" returns "p.png" through App.getIcon. Type 6 returns the event's getPic, which
	 * itself prefers icon over pic.
	 */
	public String getAdsIcon() {
		String adsIcon = null;
		switch (type) {
		case 0:
			break;
		case 1:
			adsIcon = getPicurl();
			break;
		case 2:
			adsIcon = getPicurl();
			break;
		case 3:
			App app = getApp();
			if (null != app) {
				adsIcon = app.getIcon();
			}
			break;
		case 4:
			Topic topic = getTopic();
			if (null != topic) {
				adsIcon = topic.getIcon();
			}
			break;
		case 5:
			Category cat = getCategory();
			if (null != cat) {
				adsIcon = cat.getIcon();
			}
			break;
		case 6:
			ActivitiesEvent act = getAct();
			if (null != act) {
				adsIcon = act.getPic();
			}
			break;
		case 7:
			adsIcon = getPicurl();
			break;
		default:
			break;
		}

		return adsIcon;
	}

	/**
	 * Follows the same type layout as getAdsIcon. Types 3 to 6 give null when the linked object is
	 * missing, and types 1, 2 and 7 use title.
	 */
	public String getAdsTitle() {
		String adsTitle = null;
		switch (type) {
		case 0:
			break;
		case 1:
			adsTitle = getTitle();
			break;
		case 2:
			adsTitle = getTitle();
			break;
		case 3:
			App app = getApp();
			if (null != app) {
				adsTitle = app.getRn();
			}
			break;
		case 4:
			Topic topic = getTopic();
			if (null != topic) {
				adsTitle = topic.getTn();
			}
			break;
		case 5:
			Category cat = getCategory();
			if (null != cat) {
				adsTitle = cat.getRcn();
			}
			break;
		case 6:
			ActivitiesEvent act = getAct();
			if (null != act) {
				adsTitle = act.getTitle();
			}
			break;
		case 7:
			adsTitle = getTitle();
			break;
		default:
			break;
		}

		return adsTitle;
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException,
			IOException {

		type = ois.readInt();
		// The flag is read only for types 0 to 6, matching writeObject, which writes no flag for
		// any other type. Because && short-circuits, type 7 reads nothing after the int. Types 0
		// and 1 consume the flag, which writeObject always writes as false, and read no object.
		if (type >= 0 && type <= 6 && ois.readBoolean()) {
			switch (type) {
			case 0:

				break;
			case 1:

				break;
			case 2:

				wap = (Wap) ois.readObject();

				break;
			case 3:

				app = (App) ois.readObject();

				break;
			case 4:

				topic = (Topic) ois.readObject();

				break;
			case 5:
				category = (Category) ois.readObject();
				break;
			case 6:
				act = (ActivitiesEvent) ois.readObject();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Type 2 stores its Wap even though the getters use picurl and title for that type. An object
	 * is written only when its flag is true, which keeps readObject's object read aligned.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {

		oos.writeInt(type);
		switch (type) {
		case 0:
			oos.writeBoolean(false);
			break;
		case 1:
			oos.writeBoolean(false);
			break;
		case 2:
			if (null != wap) {
				oos.writeBoolean(true);
				oos.writeObject(wap);
			} else {
				oos.writeBoolean(false);
			}
			break;
		case 3:
			if (null != app) {
				oos.writeBoolean(true);
				oos.writeObject(app);
			} else {
				oos.writeBoolean(false);
			}
			break;
		case 4:
			if (null != topic) {
				oos.writeBoolean(true);
				oos.writeObject(topic);
			} else {
				oos.writeBoolean(false);
			}
			break;
		case 5:
			if (null != category) {
				oos.writeBoolean(true);
				oos.writeObject(category);
			} else {
				oos.writeBoolean(false);
			}
			break;
		case 6:
			if (null != act) {
				oos.writeBoolean(true);
				oos.writeObject(act);
			} else {
				oos.writeBoolean(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		return "Ads [type=" + type + ",wap=" + wap + ",app=" + app + ",topic=" + topic
				+ ",category=" + category + ",act=" + act + "]";
	}

}

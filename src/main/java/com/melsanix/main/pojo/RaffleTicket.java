/*
 * Describes one raffle ticket: its id, score cost, title, icon and the prizes it can yield.
 * writeObject and readObject define the stream form. That form is the four scalar fields, then a
 * prize count, then each Prize written as a whole serialized object.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖券
 */
public class RaffleTicket implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int rtid;				// 抽奖券id
	private int score;				// 转化所需积分
	private String title;			// 标题
	private String pic;				// 图标
	private List<Prize> prizelist;	// 奖品列表
	
	public int getRtid() {
		return rtid;
	}
	public int getScore() {
		return score;
	}
	public String getTitle() {
		return title;
	}	
	public List<Prize> getPrizelist() {
		return prizelist;
	}
	public void setPrizelist(List<Prize> prizelist) {
		this.prizelist = prizelist;
	}
	
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		this.rtid = ois.readInt();
		this.score = ois.readInt();
		this.title = ois.readUTF();
		this.pic = ois.readUTF();
		
		int len = ois.readInt();		
		// The list is created only for a positive count. A ticket saved with a null or empty list
		// therefore comes back with prizelist null.
		if (len > 0) {
			prizelist = new ArrayList<Prize>();
			
			if (prizelist == null) return;			
			
			for (int i=0; i<len; i++) {
				// Each prize is read back with its real class, so an Integral stays an Integral.
				Prize tmp = (Prize)ois.readObject();				
				prizelist.add(tmp);
			}			
		}
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeInt(this.rtid);
		oos.writeInt(this.score);
		oos.writeUTF((this.title == null) ? "" : this.title);
		oos.writeUTF((this.pic == null) ? "" : this.pic);
		
		if (prizelist == null) {
			oos.writeInt(0);
		} else {
			oos.writeInt(prizelist.size());
			for (Prize tmp : prizelist) {
				oos.writeObject(tmp);
			}
		}
	}
	
	/**
	 * Prizes are joined by their own toString with no separator.
	 */
	public String toString() {
		String s = "RaffleTicket [rtid=" + rtid + ",score="
		+ score + ",title=" + title + ",pic=" + pic + "," ;
		
		if (prizelist == null) {			
			s += "prizelist == null";
		} else {
			for (Prize tmp : prizelist) {
				s += tmp.toString();
			}
		}
						
		s += "]";
		return s;		
	}

}

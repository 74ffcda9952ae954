/*
 * Serializable topic record whose stream form is written by hand with writeUTF and writeInt rather
 * than default field serialization. writeObject and readObject must keep the same order: tn, icon,
 * tid, brief, ftimes, tags. Null strings are written as empty strings because writeUTF throws on
 * null, so a round trip turns a null into "".
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Topic implements Serializable {
    private String tn = ""; // 标题
    private String icon = ""; // Icon图标URL
    private int tid; // 专题编号
    private String brief = ""; // 专题简介
    private int ftimes; // 访问此专题的总次数
    private String tags = "";


    public String getTn() {
        return tn;
    }

    public void setTn(String title) {
        tn = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String pic) {
        icon = pic;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int cid) {
        tid = cid;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String desc) {
        brief = desc;
    }

    public int getFtimes() {
        return ftimes;
    }

    public void setFtimes(int ftimes) {
        this.ftimes = ftimes;
    }

    @Override
    public String toString() {
        return "Topic [tn=" + tn + ", icon=" + icon + ", tid=" + tid
                + ", brief=" + brief + ", ftimes=" + ftimes + ", tags=" + tags
                + "]";
    }

    /**
     * Fields are read by position only, so adding or reordering a field requires the same change
     * in writeObject. With no serialVersionUID declared, the runtime derives one from the class
     * shape, so changing members can make earlier streams unreadable.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        this.tn = ois.readUTF();
        this.icon = ois.readUTF();
        this.tid = ois.readInt();
        this.brief = ois.readUTF();
        this.ftimes = ois.readInt();
        this.tags = ois.readUTF();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Same null-to-empty substitution for every string field, e.g. a null icon comes back as
        // "".
        oos.writeUTF(this.tn == null ? "" : this.tn);
        oos.writeUTF(this.icon == null ? "" : this.icon);
        oos.writeInt(this.tid);
        oos.writeUTF(this.brief == null ? "" : this.brief);
        oos.writeInt(this.ftimes);
        oos.writeUTF(this.tags == null ? "" : this.tags);
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}

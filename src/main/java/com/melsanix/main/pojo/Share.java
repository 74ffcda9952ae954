/*
 * Generic holder that pairs a data value with a callback object that builds a list row view and
 * handles its click; the nested Type enum lists share targets.
 */
package com.melsanix.main.pojo;

import android.view.View;

public class Share<T> {

    private T data;
    private mView view;
    public Share() {}

    public Share(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setView(mView view) {
        this.view = view;
    }

    public mView getView() {
        return view;
    }

    public enum Type {
        weixin, sina
    }

    public interface mView {
        void onItemClick(Share<?> t, int position);

        View getView(Share<?> t, View v, int position);
    }
}

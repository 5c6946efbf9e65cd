/* Stand-in for XDanmuku (com.orzangleli.xdanmuku.Model): a danmaku item with its view type. */
package com.orzangleli.xdanmuku;

public class Model {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

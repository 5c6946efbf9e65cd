/*
 * Catalog list row: a section header (type 1) holding a name, or an article (type 2) wrapping a
 * response item.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import cn.com.peltevel.fiberhome.http.response.MagazineCatalogResponse;

public class Catalog {

    public String num;
    public String name;
    public int type;// 0是未知类型，1是section短间隔条目，2是article数据条目
    public int state;

    public MagazineCatalogResponse.Catalog item;

    public Catalog(String name) {
        type = 1;
        this.name = name;
    }

    public Catalog(MagazineCatalogResponse.Catalog item , String num) {
        // Pads one-character numbers, so "7" becomes "07" and "12" stays; a null num throws.
        this.num = num.length() == 1 ? "0" + num : num;
        type = 2;
        this.item = item;
    }
}

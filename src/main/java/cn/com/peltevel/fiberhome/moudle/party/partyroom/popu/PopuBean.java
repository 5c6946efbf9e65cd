package cn.com.peltevel.fiberhome.moudle.party.partyroom.popu;

import java.io.Serializable;

/**
 * One row of a popup list: its id, the text shown, and whether it is the picked row.
 */
public class PopuBean implements Serializable {
    private int id;
    private String name;
    public boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

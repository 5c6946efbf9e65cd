/*
 * Serializable holder for a single name string and nothing else.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import java.io.Serializable;

public class Receiver implements Serializable {

    public String name;

}

/*
 * Serializable record with nick, mac, version and createdate; the two-argument constructor sets
 * only nick and mac, and toString prints just those two.
 */
package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

public class MyBox implements Serializable {
	public String nick;
	public String mac;
	public String version;
	public String createdate;

	public MyBox() {
		super();
	}

	public MyBox(String nick, String mac) {
		super();
		this.nick = nick;
		this.mac = mac;
	}

	@Override
	public String toString() {
		return "MyBox [nick=" + nick + ", mac=" + mac + "]";
	}

}

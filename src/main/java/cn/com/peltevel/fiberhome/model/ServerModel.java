package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

public class ServerModel implements Serializable {

	public String host, resource, imgResource,bulket;
	public static final String STORAGE_NAME = "serverinfo";

	/**
	 * The only constructor, so every instance starts with all four values supplied.
	 */
	public ServerModel(String host, String resource, String imgResource, String bulket) {
		super();
		this.host = host;
		this.resource = resource;
		this.imgResource = imgResource;
		this.bulket = bulket;
	}

	/**
	 * Prints host, resource and imgResource. bulket is left out.
	 */
	@Override
	public String toString() {
		return "host:" + host + "--resource:" + resource + "--imageResource"
				+ imgResource;
	}

}

/*
 * Per-department read count, total and rate; the boxed types stay null when unset rather than 0.
 */
package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

/**
 * 件家长会议-->> 参与率 模型
 */
public class ParticipantsRateInfo implements Serializable {
	public String department;
	/**
	 * 查阅人数
	 */
	public Integer joinNum;
	public Integer totalNum;
	public Double joinPecent;
}

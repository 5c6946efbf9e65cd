/*
 * Stores red packet ids, one per row, keyed by account, room id and room type, and persists them
 * through DataSupport. getRedPacketIds selects the rows that match all three keys and gathers
 * their redId values into a set.
 */
package cn.com.peltevel.fiberhome.database;

import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 红包实体
 */
public class RedPacket extends DataSupport {

  /**
   * These values are stored in roomType and passed to getRedPacketIds to choose which kind of room
   * is queried.
   */
  public static final int ROOM_TYPE_P2P = 0;
  public static final int ROOM_TYPE_TEAM = 1;
  public static final int ROOM_TYPE_CHATROOM = 2;

  private long id;
  private String account;
  private String roomId;
  private String redId;
  private int roomType;

  public RedPacket() {

  }

  public RedPacket(String account, String roomId, String redId, int roomType) {
    this.account = account;
    this.roomId = roomId;
    this.redId = redId;
    this.roomType = roomType;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getRoomId() {
    return roomId;
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  public String getRedId() {
    return redId;
  }

  public void setRedId(String redId) {
    this.redId = redId;
  }

  public int getRoomType() {
    return roomType;
  }

  public void setRoomType(int roomType) {
    this.roomType = roomType;
  }

  /**
   * Returns null rather than an empty set when no row matches. Duplicate ids collapse: rows with
   * redIds a, a and b give the set {a, b}.
   */
  public static Set<String> getRedPacketIds(String account, String roomId, int roomType) {
    // roomType goes through String.valueOf because the bound where arguments are strings.
    List<RedPacket> rds =
        DataSupport.where("account = ? and roomId = ? and roomType = ?", account, roomId, String.valueOf(roomType)).find(RedPacket.class);
    Set<String> redIds = null;
    if (rds != null && !rds.isEmpty()) {
      redIds = new HashSet<>();
      for (RedPacket rd : rds) {
        redIds.add(rd.getRedId());
      }
    }
    return redIds;
  }

}

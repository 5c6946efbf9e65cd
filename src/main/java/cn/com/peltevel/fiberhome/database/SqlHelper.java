/*
 * Returns SQL where fragments, each wrapped in parentheses so callers can join them with "and"
 * without changing precedence.
 */
package cn.com.peltevel.fiberhome.database;

import cn.com.peltevel.fiberhome.base.MyApplication;

public class SqlHelper {
  public static String getnotDeleteMsgCond() {
    return " ( localState is NULL or localState != 1 )";
  }

  public static String getNotShownMsgCond() {
    return " ( type != 7 or (type = 7 and ( remark is NULL or remark != 'resetUnread'))) ";
  }

  public static String getMyOwnMsgCond() {
    return " ( ownerId = " + MyApplication.getApplication().getUserId_2() + " )";
  }
}

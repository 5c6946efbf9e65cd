/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}

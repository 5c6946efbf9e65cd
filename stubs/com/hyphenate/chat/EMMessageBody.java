// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMMessageBody, the base of the message bodies.
package com.hyphenate.chat;

import java.io.Serializable;

public abstract class EMMessageBody implements Serializable {
}

// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMFileMessageBody. The stand-in sends
// media as text messages with attributes, so a file body only ever arrives by name.
package com.hyphenate.chat;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    private final String fileName;

    public EMFileMessageBody(String localPath) {
        this.fileName = localPath == null ? null : new File(localPath).getName();
    }

    public String getFileName() {
        return fileName;
    }
}

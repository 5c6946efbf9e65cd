// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMMucSharedFile (a group's shared file).
package com.hyphenate.chat;

public class EMMucSharedFile {
    private final String fileId;
    private final String fileName;

    public EMMucSharedFile(String fileId, String fileName) {
        this.fileId = fileId;
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }
}

/*
 * Holds one message in a clan inbox: who sent it, the name shown for them, the text and when it
 * was sent. The read flag is the only field that can change after construction.
 */
package com.syvotra.model;

import java.util.UUID;

/**
 * One message in a clan's shared inbox.
 */
public class ClanMail {
    private final UUID senderId;
    private final String senderName;
    private final String content;
    private final long timestamp;
    /**
     * Starts false for every new message, since the constructor never sets it; setRead is the only
     * way to change it.
     */
    private boolean read;

    public ClanMail(UUID senderId, String senderName, String content, long timestamp) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.content = content;
        this.timestamp = timestamp;
    }

    public UUID getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}

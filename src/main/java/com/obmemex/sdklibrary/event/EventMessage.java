package com.obmemex.sdklibrary.event;

/**
 * One queued SDKEventManager operation. tag 0 adds the listener in messageData under messageTag,
 * 1 removes messageTag, 2 distributes the SDKEvent in messageData.
 */
public class EventMessage {

    private int mTag;

    private String mMessageTag;

    /**
     * Read according to the tag: the listener for 0, the SDKEvent for 2; the receiver casts it.
     */
    private Object mMessageData;

    public EventMessage(int tag, String messageTag, Object messageData) {
        mTag = tag;
        mMessageTag = messageTag;
        mMessageData = messageData;
    }

    public int getTag() {
        return mTag;
    }

    public String getMessageTag() {
        return mMessageTag;
    }

    public Object getMessageData() {
        return mMessageData;
    }
}

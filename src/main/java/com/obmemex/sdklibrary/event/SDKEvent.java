/*
 * A generic event that pairs a string type with a payload of any type. SDKEventManager.distribute
 * passes each one to every registered listener, whatever the type. The nested EventType interface
 * collects the type strings.
 */
package com.obmemex.sdklibrary.event;

public class SDKEvent<T> {

    /**
     * The key a listener can match against the EventType constants; any string is accepted,
     * including null.
     */
    private String mEventType;

    /**
     * The payload, typed by T; the manager passes events raw, so a listener that casts it must
     * know which T goes with which type.
     */
    private T mEventData;

    public SDKEvent(String eventType, T eventData) {
        mEventType = eventType;
        mEventData = eventData;
    }

    public String getmEventType() {
        return mEventType;
    }

    public void setmEventType(String mEventType) {
        this.mEventType = mEventType;
    }

    public T getmEventData() {
        return mEventData;
    }

    public void setmEventData(T mEventData) {
        this.mEventData = mEventData;
    }

    /**
     * Interface constants are implicitly public static final strings; a new type needs its own
     * distinct text, since types compare by string content.
     */
    public interface EventType {

        String EVENT_INIT = "init finish";

        String EVENT_SWITCH = "switch check finish";

        String EVENT_ERROR = "error event";

        String EVENT_LOGIN = "login event";

        String EVENT_REGISTER = "register event";

        String EVENT_COMBINE_LOGIN = "combine login event";

        String EVENT_COMBINE_LOGOUT = "combine logout event";

        String EVENT_REGISTER_GET_ACCOUNT = "register account event";

        String EVENT_BIND_ID = "bind id event";

        String EVENT_CHANGE_PWD = "change pwd event";

        String EVENT_VERIFY_CODE = "verify code event";

        String EVENT_MOBILE_LOGIN = "mobile login event";

        String EVENT_PAY = "pay result event";

        String EVENT_SHARE = "share result event";

        String EVENT_LOGOUT = "logout event";

        String EVENT_FLOAT = "show float";

        String EVENT_VISITOR_LOGIN = "visitor login";

        String EVENT_BIND_MOBILE = "bind mobile event";

        String EVENT_UNBIND_MOBILE = "unbind mobile event";
    }
}

/*
 * A process-wide singleton that holds listeners keyed by a string and fans events out to them.
 * Each public call adds a tagged message to a concurrent queue: 0 to add, 1 to remove, 2 to
 * dispatch. It then runs executeMethod, which takes the instance lock, polls one message and
 * applies it. Each call adds one message and polls one, so messages are handled in queue order,
 * possibly on another caller's thread. A dispatch reaches every listener in the map regardless of
 * its key, so filtering by event type is left to each callback.
 */
package com.obmemex.sdklibrary.event;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SDKEventManager {

    /**
     * Volatile, so the double-checked locking in instance() never hands out a partly built object.
     */
    private static volatile SDKEventManager mEventManager;

    private Queue<EventMessage> mEventQueue;

    private Map<String, SDKEventCallBack> mListener;

    private boolean isQueueEmpty = false;

    private SDKEventManager() {
        mEventQueue = new ConcurrentLinkedQueue<>();
        mListener = new HashMap<>();
    }

    /**
     * The first check skips the lock once the instance exists; the second, under the class lock,
     * stops two racing threads from each creating one.
     */
    public static SDKEventManager instance() {
        if (mEventManager == null) {
            synchronized (SDKEventManager.class) {
                if (mEventManager == null) {
                    mEventManager = new SDKEventManager();
                }
            }
        }

        return mEventManager;
    }

    /**
     * The type string is only the map key: adding a second listener under the same key replaces
     * the first. It does not limit which events the listener receives.
     */
    public void addEventListener(String type, SDKEventCallBack listener) {
        mEventQueue.add(new EventMessage(0, type, listener));

        executeMethod();
    }

    public void removeEventListener(String key) {
        mEventQueue.add(new EventMessage(1, key, null));

        executeMethod();
    }

    public void distribute(SDKEvent event) {
        mEventQueue.add(new EventMessage(2, null, event));

        executeMethod();
    }

    /**
     * The lock also guards the plain HashMap. A listener callback that calls back into the manager
     * re-enters on the same thread and handles its own message at once.
     */
    private synchronized void executeMethod() {

        EventMessage eventMessage = mEventQueue.poll();
        if (eventMessage != null) {

            switch (eventMessage.getTag()) {

                case 0:

                    // Tag 0 always carries an SDKEventCallBack, as built in addEventListener, so
                    // this cast holds.
                    mListener.put(eventMessage.getMessageTag(), (SDKEventCallBack) eventMessage.getMessageData());

                    break;
                case 1:

                    mListener.remove(eventMessage.getMessageTag());

                    break;
                case 2:

                    for (Map.Entry<String, SDKEventCallBack> entry : new HashMap<>(mListener).entrySet()) {

                        // A listener that adds or removes a listener from inside this callback
                        // changes the map at once (the lock is re-entrant), so this loop runs over a copy.
                        entry.getValue().distribute((SDKEvent) eventMessage.getMessageData());
                    }

                    break;
                default:
                    break;
            }
        }
    }
}

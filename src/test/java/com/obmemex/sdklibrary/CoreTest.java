/*
 * Checks SDKEventManager.instance() with listeners keyed "a", "b" and "c", where "a" adds a
 * listener "d" from inside its own callback. The first event must reach exactly a, b and c. After
 * "b" is removed, the next event must reach a, c and d. Results are sorted before comparing, so
 * the order in which listeners are called is not checked.
 */
package com.obmemex.sdklibrary;

import static org.junit.Assert.assertEquals;

import com.dalsavex.android.GameHost;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's event bus, which every screen and the push socket listen on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Before
    public void setUp() throws Exception {
        GameHost.reset();
    }

    @Test
    public void anEventReachesEveryListener() {
        SDKEventManager events = SDKEventManager.instance();
        List<String> got = new ArrayList<>();
        // A listener that registers another one from its callback, while others are still to be called.
        events.addEventListener("a", e -> {
            got.add("a " + e.getmEventType());
            events.addEventListener("d", e2 -> got.add("d " + e2.getmEventType()));
        });
        events.addEventListener("b", e -> got.add("b " + e.getmEventType()));
        events.addEventListener("c", e -> got.add("c " + e.getmEventType()));
        events.distribute(new SDKEvent<>(SDKEvent.EventType.EVENT_LOGIN, null));
        got.sort(null);
        assertEquals(Arrays.asList("a login event", "b login event", "c login event"), got);

        got.clear();
        events.removeEventListener("b");
        events.distribute(new SDKEvent<>(SDKEvent.EventType.EVENT_LOGOUT, null));
        got.sort(null);
        // Only one "d" entry appears, although "a" registers "d" again while this event is being
        // distributed.
        assertEquals(Arrays.asList("a logout event", "c logout event", "d logout event"), got);
    }
}

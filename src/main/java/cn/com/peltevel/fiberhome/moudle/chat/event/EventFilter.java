/*
 * Process-wide singleton that drops stale presence events. For each event type and publisher
 * account, it records the latest publish time it has let through. That map lives as long as the
 * instance, so filtering carries across calls. Older events are skipped; the rest are kept and
 * update the map.
 */
package cn.com.peltevel.fiberhome.moudle.chat.event;

import com.netease.nimlib.sdk.event.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件过滤器， 过滤到重复产生的旧的事件
 */
public class EventFilter {

    private Map<KeyModel, Long> timeFilter = new HashMap<KeyModel, Long>();

    private EventFilter() {}

    public static EventFilter getInstance() {
        return Instance.instance;
    }

    /**
     * 过滤算法，过滤掉较老的重复产生的事件（相同EventType，相同发布者，发布时间新的事件覆盖旧的）
     */
    public List<Event> filterOlderEvent(List<Event> events) {
        if (null == events || events.isEmpty()) {
            // Null or empty input gives null, not an empty list, so callers must check for null.
            return null;
        }
        List<Event> results = new ArrayList<Event>();
        KeyModel key = null;
        long eventTime = 0;
        // Order within a batch matters: for one key, [200, 100] keeps only the first, while [100,
        // 200] keeps both.
        for (Event event : events) {
            key = new KeyModel(event.getEventType(), event.getPublisherAccount());
            eventTime = event.getPublishTime();
            if (timeFilter.containsKey(key)) {
                long lastEventTime = timeFilter.get(key);
                // Equal times pass, so with 100 stored, an event at 100 is kept and one at 99 is
                // dropped.
                if (eventTime < lastEventTime) {
                    continue;
                }
            }
            timeFilter.put(key, eventTime);
            results.add(event);
        }
        return results;
    }

    /**
     * 过滤器用到的model， key = eventType & publisherAccount
     */
    private static class KeyModel {
        private String id = "";
        private int eventType;

        public KeyModel(int eventType, String publisherAccount) {
            this.eventType = eventType;
            this.id = publisherAccount;
        }

        @Override
        public int hashCode() {
            if (id == null) {
                return eventType;
            } else {
                // hashCode matches equals: keys with the same type and account, null account
                // included, hash alike.
                return eventType + 32 * id.hashCode();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (null == o || !(o instanceof KeyModel)) {
                return false;
            }
            KeyModel model = (KeyModel) o;
            return (model.eventType == eventType) && (id == null ? model.id == null : id.equals(model.id));
        }
    }

    /**
     * The holder class makes the JVM build the instance on the first getInstance call.
     */
    private static class Instance {
        private static EventFilter instance = new EventFilter();
    }
}

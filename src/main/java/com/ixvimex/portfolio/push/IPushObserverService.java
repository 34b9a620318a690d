/*
 * Receiver for a push data map, picked by PushManager from the map's service name.
 */
package com.ixvimex.portfolio.push;

import java.util.Map;

public interface IPushObserverService {
    public void notifyServerPushData(Map<String, String> mapServerPushData);
}

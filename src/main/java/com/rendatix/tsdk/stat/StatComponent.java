/*
 * Base for statistics components of the STAT component type, which subclasses implement to record
 * events, with string or map data, and payments.
 */
package com.rendatix.tsdk.stat;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk2.ProductInfo;

import java.util.Map;

abstract public class StatComponent extends Component {
    public StatComponent(String name) {
        super(name, ComponentType.STAT);
    }

    /**
     * Defaults to false; subclasses override this to opt in.
     */
    public boolean trackAll() {
        return false;
    }

    public abstract void trackEvent(String eventId, String data);

    public abstract void trackEvent(String eventId, Map<String, String> data);

    public abstract void trackPayment(ProductInfo pInfo, String extra);
}

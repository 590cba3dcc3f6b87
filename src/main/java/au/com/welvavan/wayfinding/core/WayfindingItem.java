package au.com.welvavan.wayfinding.core;

/**
 * An entry of a list to pick a start or destination from: a node, or an event held at one.
 */
public class WayfindingItem {

    public String name;
    public int nodeId;
    public String anchorSpace;
    public boolean isEvent;

    /** Lists show and filter the name. */
    @Override
    public String toString() {
        return name;
    }
}

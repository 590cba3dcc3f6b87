package au.com.welvavan.wayfinding.core;

/**
 * A place on the wayfinding map: its id, its name and the label (code) it is known by.
 */
public class WayfindingNode {

    public int id;
    public String name;
    public String label;
}

package au.com.welvavan.evie.Models.places;

/**
 * The (type, id) reference of a page or content item.
 */
public class BadgeModel implements PageHost {

    private final int id;
    private final int type;

    public BadgeModel(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public int getPageType() {
        return type;
    }

    @Override
    public int getPageId() {
        return id;
    }
}

package au.com.welvavan.evie.Models.places;

/**
 * A page or content item that the configuration knows by (type, id).
 */
public interface PageHost {

    int getPageType();

    int getPageId();
}

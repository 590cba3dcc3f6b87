package au.com.welvavan.evie.Core;

/**
 * What the launcher knows of a page: its type in the configuration.
 */
public class PageInfo {

    public final int pageType;

    public PageInfo(int pageType) {
        this.pageType = pageType;
    }
}

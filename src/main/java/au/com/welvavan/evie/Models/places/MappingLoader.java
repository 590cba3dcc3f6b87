package au.com.welvavan.evie.Models.places;

import android.content.Context;

import au.com.welvavan.evie.Models.AppConfig;

import java.util.List;

/**
 * Reads the configuration's links between content items.
 */
public class MappingLoader {

    /** The configured mappings of that entity (type). */
    public static List<BadgeModel> loadMappings(Context context, int entity) {
        return AppConfig.getInstance(context).getMappings(entity);
    }

    /** The item's parent; type 0 when it has none. */
    public static BadgeModel getParent(Context context, int type, int id) {
        return AppConfig.getInstance(context).getParent(type, id);
    }
}

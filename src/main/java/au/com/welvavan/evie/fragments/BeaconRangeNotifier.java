/*
 * A ranging callback that looks through the reported beacons for the nearest one whose distance
 * lies between 0 and the map page's maxRange. It then passes that beacon's second and third
 * identifiers to the page.
 */
package au.com.welvavan.evie.fragments;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.Collection;

/**
 * Of the beacons ranged, the closest one within the page's maxRange metres is the page's closest
 * location, named "major-minor".
 */
class BeaconRangeNotifier implements RangeNotifier {

    final MapFragment2 fragment;

    BeaconRangeNotifier(MapFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        Beacon closest = null;
        for (Beacon beacon : beacons) {
            double distance = beacon.getDistance();
            // Negative distances and those beyond maxRange are skipped. On a tie the beacon seen
            // first stays, since only a strictly smaller distance replaces it.
            if (distance >= 0 && distance <= fragment.maxRange
                    && (closest == null || distance < closest.getDistance())) {
                closest = beacon;
            }
        }
        // When no beacon qualifies, nothing is sent to the page.
        if (closest != null) {
            fragment.showClosestLocation(closest.getId2() + "-" + closest.getId3());
        }
    }
}

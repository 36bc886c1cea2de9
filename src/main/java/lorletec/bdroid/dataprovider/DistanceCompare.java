/*
 * Orders items by ascending distance, placing null items and items without a distance after all
 * others; two such items compare equal.
 */
package lorletec.bdroid.dataprovider;

import java.util.Comparator;

public class DistanceCompare implements Comparator<Buschenschank> {

    @Override
    public int compare(Buschenschank b1, Buschenschank b2) {
        if (b1 == null || b1.getDistance() == null) {
            return (b2 == null || b2.getDistance() == null) ? 0 : 1;
        }
        if (b2 == null || b2.getDistance() == null) {
            return -1;
        }
        return b1.getDistance().compareTo(b2.getDistance());
    }
}

/*
 * Orders items by name using case-sensitive String.compareTo; a null item or null name makes the
 * pair compare equal.
 */
package lorletec.bdroid.dataprovider;

import java.util.Comparator;

public class NameCompare implements Comparator<Buschenschank> {

    @Override
    public int compare(Buschenschank b1, Buschenschank b2) {
        if (b1 == null || b2 == null || b1.getName() == null || b2.getName() == null) {
            return 0;
        }
        return b1.getName().compareTo(b2.getName());
    }
}

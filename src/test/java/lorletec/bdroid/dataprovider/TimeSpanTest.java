/*
 * Checks isDateInSpan at both ends of a span: any time on either end day is inside, and the minute
 * before or the midnight after is outside.
 */
package lorletec.bdroid.dataprovider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.GregorianCalendar;

public class TimeSpanTest {

    @Test
    public void bothEndDaysAreInTheSpanAtAnyTimeOfDay() {
        TimeSpan span = new TimeSpan(new GregorianCalendar(2026, 11, 1).getTime(), new GregorianCalendar(2026, 11, 24).getTime());
        // GregorianCalendar months count from 0, so 10 and 11 are consecutive months. The last
        // minute of the end day is inside because the span ends before midnight of the following
        // day.
        assertEquals(Arrays.asList(false, true, true, false), Arrays.asList(
                span.isDateInSpan(new GregorianCalendar(2026, 10, 30, 23, 59).getTime()),
                span.isDateInSpan(new GregorianCalendar(2026, 11, 1, 0, 0).getTime()),
                span.isDateInSpan(new GregorianCalendar(2026, 11, 24, 23, 59).getTime()),
                span.isDateInSpan(new GregorianCalendar(2026, 11, 25, 0, 0).getTime())));
    }
}

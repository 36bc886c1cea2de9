package lorletec.bdroid.dataprovider;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One opening period from the feed, from the day of von to the day of bis, both included.
 */
public class TimeSpan {

    private Date von;
    private Date bis;

    public TimeSpan(Date von, Date bis) {
        this.von = von;
        this.bis = bis;
    }

    public Date getVon() {
        return von;
    }

    public Date getBis() {
        return bis;
    }

    /**
     * The time of day is ignored: any moment of the days from von to bis is in the span.
     */
    public boolean isDateInSpan(Date date) {
        GregorianCalendar dayAfterBis = new GregorianCalendar();
        dayAfterBis.setTime(this.bis);
        dayAfterBis.add(Calendar.DATE, 1);
        return !date.before(this.von) && date.before(dayAfterBis.getTime());
    }
}

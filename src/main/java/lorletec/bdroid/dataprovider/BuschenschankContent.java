/*
 * Keeps the process-wide set of loaded records in one lazily created instance: an ordered list for
 * positional access plus a map from the ID string to the record for lookups by ID. The fetcher
 * clears it, adds each parsed record through addItem, and reads the location and the selected date
 * from here when it builds the request and computes distances. Most List methods delegate to the
 * list; addItem, add at an index, clear and the remove methods also update the map. The selected
 * date is kept as a calendar and rendered in two text forms.
 */
package lorletec.bdroid.dataprovider;

import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BuschenschankContent implements List<Buschenschank> {

    private static BuschenschankContent inst = null;

    /**
     * Starts at the current moment; setCurrentOpenDate changes only year, month and day and leaves
     * the time fields as they were.
     */
    private GregorianCalendar currentOpenDate = (GregorianCalendar) GregorianCalendar.getInstance();
    private List<Buschenschank> ITEMS = new ArrayList<>();
    /**
     * Keyed by the ID's decimal string, e.g. ID 42 is stored under "42", so getItemAt expects that
     * form.
     */
    public Map<String, Buschenschank> ITEM_MAP = new HashMap<>();
    /**
     * Null until set; while it is null the fetcher computes no distances.
     */
    private Location location = null;

    /**
     * Creates the instance on the first call, without locking.
     */
    public static BuschenschankContent getInstance() {
        if (BuschenschankContent.inst == null) {
            BuschenschankContent.inst = new BuschenschankContent();
        }
        return BuschenschankContent.inst;
    }

    private BuschenschankContent() {

    }

    /**
     * Keeps list and map in step, so the item must have an ID: one without throws before it is
     * listed. A duplicate ID replaces the map entry while both stay in the list.
     */
    public synchronized void addItem(Buschenschank item) {
        this.ITEM_MAP.put(item.getID().toString(), item);
        this.ITEMS.add(item);
    }

    @Override
    public synchronized void clear() {
        this.ITEM_MAP.clear();
        this.ITEMS.clear();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Buschenschank getItemAt(String idStr) {
        return this.ITEM_MAP.get(idStr);
    }

    @Override
    public int size() {
        return this.ITEMS.size();
    }

    @Override
    public boolean isEmpty() {
        return this.ITEMS.isEmpty();
    }

    @Override
    public boolean contains(Object object) {
        return this.ITEMS.contains(object);
    }

    @Override
    public Iterator iterator() {
        return this.ITEMS.iterator();
    }

    @Override
    public Object[] toArray() {
        return this.ITEMS.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return this.ITEMS.toArray(a);
    }

    @Override
    public boolean add(Buschenschank object) {
        return false;
    }

    @Override
    public boolean remove(Object object) {
        // Removes one map entry whose value equals the object, so the list and the map both drop
        // it.
        this.ITEM_MAP.values().remove(object);
        return this.ITEMS.remove(object);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return this.ITEMS.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection collection) {
        return this.ITEMS.addAll(collection);
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        return this.ITEMS.addAll(index, collection);
    }

    @Override
    public boolean removeAll(Collection collection) {
        this.ITEM_MAP.values().removeAll(collection);
        return this.ITEMS.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        return false;
    }

    @Override
    public Buschenschank get(int location) {
        return this.ITEMS.get(location);
    }

    @Override
    public Buschenschank set(int location, Buschenschank object) {
        return this.ITEMS.set(location, object);
    }

    @Override
    public void add(int location, Buschenschank object) {
        // Like addItem, this needs an ID, or it throws before the list changes.
        this.ITEM_MAP.put(object.getID().toString(), object);
        this.ITEMS.add(location, object);
    }

    @Override
    public Buschenschank remove(int location) {
        // The item is looked up before it leaves the list; after removal the index would point at
        // the next item.
        this.ITEM_MAP.values().remove(this.ITEMS.get(location));
        return this.ITEMS.remove(location);
    }

    @Override
    public int indexOf(Object object) {
        return this.ITEMS.indexOf(object);
    }

    @Override
    public int lastIndexOf(Object object) {
        return this.ITEMS.lastIndexOf(object);
    }

    @Override
    public ListIterator listIterator() {
        return this.ITEMS.listIterator();
    }

    @Override
    public ListIterator listIterator(int location) {
        return this.ITEMS.listIterator(location);
    }

    @Override
    public List subList(int start, int end) {
        return this.ITEMS.subList(start, end);
    }

    /**
     * The month is zero-based as in Calendar, which is why both string getters add one.
     */
    public void setCurrentOpenDate(int year, int month, int date) {
        this.currentOpenDate.set(Calendar.YEAR, year);
        this.currentOpenDate.set(Calendar.MONTH, month);
        this.currentOpenDate.set(Calendar.DATE, date);
    }

    /**
     * Not zero-padded: day 5 with month index 2 gives "5.3." followed by the year.
     */
    public String getCurrentOpenDateString() {
        return this.currentOpenDate.get(Calendar.DATE) + "."
                + (this.currentOpenDate.get(Calendar.MONTH)+1) + "."
                + this.currentOpenDate.get(Calendar.YEAR);
    }
    /**
     * Sent as the fetcher's filter parameter, with the same unpadded values, so the example above
     * gives the year followed by "-3-5".
     */
    public String getDataBaseCurrentOpenDate() {
        return this.currentOpenDate.get(Calendar.YEAR) + "-"
                + (this.currentOpenDate.get(Calendar.MONTH)+1) + "-"
                + this.currentOpenDate.get(Calendar.DATE);
    }

    /**
     * Returns the live calendar, so changes made through it alter the filter of the next fetch.
     */
    public GregorianCalendar getCurrentOpenDate() {
        return this.currentOpenDate;
    }
}

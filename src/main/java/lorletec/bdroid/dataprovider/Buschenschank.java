/*
 * Holds one Buschenschank entry: address strings, optional coordinates, a computed distance,
 * contact data, three boolean features and a list of TimeSpan periods. The setters for lat, lon,
 * homepage and email ignore blank input, so an earlier value survives a blank one. toString and
 * getDistanceString format the distance for display, and isOpen asks each stored TimeSpan whether
 * a date falls inside it.
 */
package lorletec.bdroid.dataprovider;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Buschenschank {

    private Integer id;
    private String name = "";
    private String plz = "";
    private String ort = "";
    private String strasse = "";
    /**
     * Both coordinates stay null until a non-blank value is set, and BuschenschankFetcher computes
     * a distance only when neither is null.
     */
    private String lat = null;
    private String lon = null;
    /**
     * Null means no distance was computed, in which case toString shows the name alone and
     * getDistanceString returns null.
     */
    private BigDecimal distance = null;
    /**
     * The getters return these lists themselves, so anything a caller adds to them changes this
     * entry.
     */
    private ArrayList<String> telefone = new ArrayList<>();
    private String homepage = null;
    private String email = null;
    private boolean buse_willkommen = false;
    private boolean flaschenverkauf = false;
    private boolean qualitaetswein = false;
    private ArrayList<TimeSpan> oeffnungszeiten = new ArrayList<>();

    @Override
    public String toString() {
        // Return the display name for this item, in the list.
        String displayName;
        // The "#0.00" pattern keeps at least one integer digit and two decimals: name "X" with
        // distance 3.456 gives "X (3.46 km)", and 0.5 gives "X (0.50 km)".
        if (this.distance != null) {
            try {
                displayName = new DecimalFormat("#0.00").format(getDistance()).toString();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                displayName = null;
            }
        } else {
            displayName = null;
        }
        return this.getName() + (displayName != null ? " (" + displayName + " km)" : "");
    }

    /**
     * Uses the same pattern as toString without the name; the result is null when no distance is
     * set or formatting throws.
     */
    public String getDistanceString() {
        if (this.distance != null) {
            try {
                return new DecimalFormat("#0.00").format(getDistance()).toString();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return null;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        // A null or whitespace-only value is ignored, so the field keeps its previous value, which
        // is null by default.
        if (lat == null || lat.trim().length() == 0) {
            return;
        }
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        if (lon == null || lon.trim().length() == 0) {
            return;
        }
        this.lon = lon;
    }

    public Integer getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public BigDecimal getDistance() {
        return distance;
    }

    public void setDistance(BigDecimal distance) {
        this.distance = distance;
    }

    public ArrayList<String> getTelefone() {
        return telefone;
    }

    public void addTelefon(String telefon) {
        this.telefone.add(telefon);
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        // Whitespace-only input is ignored and the previous homepage stays.
        if (homepage.trim().length() == 0) {
            return;
        }
        this.homepage = homepage;
    }

    public void setEMail(String email) {
        // Whitespace-only input is ignored and the previous address stays.
        if (email.trim().length() == 0) {
            return;
        }
        this.email = email;
    }

    public boolean isBuse_willkommen() {
        return buse_willkommen;
    }

    public void setBuse_willkommen(boolean buse_willkommen) {
        this.buse_willkommen = buse_willkommen;
    }

    public boolean isFlaschenverkauf() {
        return flaschenverkauf;
    }

    public void setFlaschenverkauf(boolean flaschenverkauf) {
        this.flaschenverkauf = flaschenverkauf;
    }

    public boolean isQualitaetswein() {
        return qualitaetswein;
    }

    public void setQualitaetswein(boolean qualitaetswein) {
        this.qualitaetswein = qualitaetswein;
    }

    public ArrayList<TimeSpan> getOeffnungszeiten() {
        return oeffnungszeiten;
    }

    public void addOeffnungszeit(TimeSpan oeffnungszeit) {
        this.oeffnungszeiten.add(oeffnungszeit);
    }

    public boolean isOpen() {
        // Checks against the current moment.
        return isOpen(new Date());
    }

    /**
     * Returns true at the first period that contains the date; an empty list, a null list or any
     * exception thrown while checking gives false.
     */
    public boolean isOpen(Date searchDate) {
        try {
            if (this.oeffnungszeiten == null) {
                return false;
            }
            Iterator<TimeSpan> oezit = this.oeffnungszeiten.iterator();
            while (oezit.hasNext()) {
                TimeSpan oeffnungszeit = oezit.next();

                if (oeffnungszeit.isDateInSpan(searchDate)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getEMail() {
        return email;
    }
}

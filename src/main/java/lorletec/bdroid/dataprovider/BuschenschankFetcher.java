/*
 * Downloads an XML feed of Buschenschank entries in the background, rebuilds the shared
 * BuschenschankContent list from it and hands the outcome to a RefresherInterface afterwards.
 * Callers use getInstance().executeFetch, which starts a fresh task only when no earlier one is
 * still pending or running. doInBackground builds the URL and opens the connection; parseXMLData
 * clears the shared list and walks the Betriebe root; readXMLData turns each Betrieb element into
 * one entry, using calculateDistance with the location stored in BuschenschankContent.
 * onPostExecute passes the returned object to refreshGUI.
 */
package lorletec.bdroid.dataprovider;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BuschenschankFetcher extends AsyncTask<Object,Void,BuschenschankFetcherThreadReturn> {

    private boolean refreshing = false;
    /**
     * Sent as the version query parameter of every request.
     */
    private static int WEBInterfaceNumber = 12;
    /**
     * Tracks the most recently started task, while inst is only the dispatcher returned by
     * getInstance and is never executed itself.
     */
    private static BuschenschankFetcher executedinst = null;
    private static BuschenschankFetcher inst = null;
    private BuschenschankFetcher() {}

    public static synchronized BuschenschankFetcher getInstance() {
        if (BuschenschankFetcher.inst == null) {
            BuschenschankFetcher.inst = new BuschenschankFetcher();
        }
        return BuschenschankFetcher.inst;
    }

    /**
     * An AsyncTask can execute only once, so each fetch runs on a new instance; a request made
     * while the last one is unfinished is dropped without notice. The two arguments arrive as
     * params[0] and params[1].
     */
    public synchronized void executeFetch(Object refreshgui, boolean allLoaded) {
        if (BuschenschankFetcher.executedinst == null || BuschenschankFetcher.executedinst.getStatus() == Status.FINISHED) {
            BuschenschankFetcher.executedinst = (BuschenschankFetcher)new BuschenschankFetcher().execute(refreshgui,allLoaded);
        }
    }

    private void parseXMLData(InputStream is) {
        try {
            // The list is emptied before parsing, so a feed that fails midway leaves it empty or
            // partly filled.
            BuschenschankContent.getInstance().clear();
            XmlPullParser xmlPullParser = Xml.newPullParser();

            xmlPullParser.setInput(is,"UTF-8");

            // The first event must be the Betriebe start tag; anything else throws and is only
            // logged.
            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.START_TAG,null,"Betriebe");
            // Each event here is either a Betrieb start tag handled by readXMLData or something
            // else, such as whitespace text, whose require fails and is caught and skipped. Since
            // readXMLData stops on the Betrieb end tag, the first END_TAG seen here closes
            // Betriebe.
            while(xmlPullParser.next() != XmlPullParser.END_TAG) {
                try {
                    readXMLData(xmlPullParser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            xmlPullParser.require(XmlPullParser.END_TAG,null,"Betriebe");
            xmlPullParser.next();
            xmlPullParser.require(XmlPullParser.END_DOCUMENT,null,null);
        } catch (XmlPullParserException xppe) {
            System.out.println(xppe.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void readXMLData(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException
    {
        xmlPullParser.require(XmlPullParser.START_TAG,null,"Betrieb");
        Buschenschank item = new Buschenschank();

        xmlPullParser.require(XmlPullParser.START_TAG,null,null);
        // Attributes are matched by name and unknown ones are ignored; a non-numeric ID is logged
        // and leaves the id null.
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            try {
                String attributeName = xmlPullParser.getAttributeName(i);
                if (attributeName.equals("ID")) {
                    try {
                        item.setID(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
                    } catch (Exception ne) {
                        System.out.println(xmlPullParser.getAttributeValue(i) + " is no number");
                    }
                } else if (attributeName.equals("Name")) {
                    item.setName(xmlPullParser.getAttributeValue(i));
                } else if (attributeName.equals("PLZ")) {
                    item.setPlz(xmlPullParser.getAttributeValue(i));
                } else if (attributeName.equals("Strasse")) {
                    item.setStrasse(xmlPullParser.getAttributeValue(i));
                } else if (attributeName.equals("Ort")) {
                    item.setOrt(xmlPullParser.getAttributeValue(i));
                } else if (attributeName.equals("LAT")) {
                    item.setLat(xmlPullParser.getAttributeValue(i));
                } else if (attributeName.equals("LON")) {
                    item.setLon(xmlPullParser.getAttributeValue(i));
                } else if (attributeName.equals("Homepage")) {
                    item.setHomepage(xmlPullParser.getAttributeValue(i));
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        // Distance Calc
        if (BuschenschankContent.getInstance().getLocation() != null &&
                item.getLat() != null &&
                item.getLon() != null) {
            try {
                // A coordinate of exactly zero counts as missing. The arguments go in the order
                // calculateDistance expects: both latitudes, then both longitudes.
                if (new BigDecimal(item.getLat()).doubleValue() != 0 &&
                        new BigDecimal(item.getLon()).doubleValue() != 0) {
                    item.setDistance(calculateDistance(BuschenschankContent.getInstance().getLocation().getLatitude(),
                            new BigDecimal(item.getLat()).doubleValue(),
                            BuschenschankContent.getInstance().getLocation().getLongitude(),
                            new BigDecimal(item.getLon()).doubleValue()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Moves to the first child or to the Betrieb end tag. All Oeffnungszeit children must come
        // before any BetriebInfo child for both loops to see them.
        xmlPullParser.nextTag();
        //Openingtimes
        try {
            // If the first child is not Oeffnungszeit, require throws, the catch logs it and the
            // parser stays where it is for the BetriebInfo step.
            xmlPullParser.require(XmlPullParser.START_TAG,null,"Oeffnungszeit");
            while (xmlPullParser.getName().equals("Oeffnungszeit")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Start and end are read by position, attribute 0 then 1, as yyyy-MM-dd; a
                    // pair that fails to parse is logged and skipped.
                    Date dateStart = sdf.parse(xmlPullParser.getAttributeValue(0));
                    Date dateEnd = sdf.parse(xmlPullParser.getAttributeValue(1));
                    item.addOeffnungszeit(new TimeSpan(dateStart,dateEnd));
                } catch (Exception ne) {
                    System.out.println(xmlPullParser.getAttributeValue(0) + " is no number");
                }
                // nextTag followed by require END_TAG means the element must have no text content;
                // the second nextTag moves to the next sibling, and the loop stops at any other
                // name, including the Betrieb end tag.
                xmlPullParser.nextTag();
                xmlPullParser.require(XmlPullParser.END_TAG,null,"Oeffnungszeit");
                xmlPullParser.nextTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With no BetriebInfo child this throws, and the catch still lets the item be added
            // below.
            xmlPullParser.require(XmlPullParser.START_TAG,null,"BetriebInfo");
            while (xmlPullParser.getName().equals("BetriebInfo")) {
                // The TypID value picks the effect: 1 appends the text as a phone number, 2 sets
                // the email, 6, 7 and 8 set flaschenverkauf, buse_willkommen and qualitaetswein,
                // and any other value has its text skipped. Each branch leaves the parser on the
                // element's end tag.
                if (xmlPullParser.getAttributeName(0).equals("TypID")) {
                    try {
                        if (Integer.parseInt(xmlPullParser.getAttributeValue(0)) == 1) {
                            item.addTelefon(xmlPullParser.nextText());
                        } else if (Integer.parseInt(xmlPullParser.getAttributeValue(0)) == 2) {
                            item.setEMail(xmlPullParser.nextText());
                        } else if (Integer.parseInt(xmlPullParser.getAttributeValue(0)) == 6) {
                            item.setFlaschenverkauf(true);
                            xmlPullParser.nextTag();
                        } else if (Integer.parseInt(xmlPullParser.getAttributeValue(0)) == 7) {
                            item.setBuse_willkommen(true);
                            xmlPullParser.nextTag();
                        } else if (Integer.parseInt(xmlPullParser.getAttributeValue(0)) == 8) {
                            item.setQualitaetswein(true);
                            xmlPullParser.nextTag();
                        } else {
                            xmlPullParser.nextText();
                        }
                    } catch (Exception ne) {
                        System.out.println(xmlPullParser.getAttributeValue(0) + " is no number");
                    }
                }
                xmlPullParser.require(XmlPullParser.END_TAG,null,"BetriebInfo");
                xmlPullParser.nextTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        // The item is added even when child parsing stopped partway, so entries can lack opening
        // times or contact data.
        BuschenschankContent.getInstance().addItem(item);
        xmlPullParser.require(XmlPullParser.END_TAG,null,"Betrieb");
    }

    // Distance in km on the earth ellipsoid, with a flattening correction of the spherical distance
    private static BigDecimal calculateDistance(double lat1, double lat2, double lon1, double lon2) {
        // The constant turns degrees into radians; the latitude and longitude differences are also
        // halved.
        double meanLat = (lat1 + lat2) / 2.0 * 0.017453292519943295;
        double halfLatDiff = (lat1 - lat2) / 2.0 * 0.017453292519943295;
        double halfLonDiff = (lon1 - lon2) / 2.0 * 0.017453292519943295;
        double sinTerm = Math.pow(Math.sin(halfLatDiff), 2.0) * Math.pow(Math.cos(halfLonDiff), 2.0)
                + Math.pow(Math.cos(meanLat), 2.0) * Math.pow(Math.sin(halfLonDiff), 2.0);
        double cosTerm = Math.pow(Math.cos(halfLatDiff), 2.0) * Math.pow(Math.cos(halfLonDiff), 2.0)
                + Math.pow(Math.sin(meanLat), 2.0) * Math.pow(Math.sin(halfLonDiff), 2.0);
        // Identical points give sinTerm 0, so omega is 0 and rho becomes NaN; new BigDecimal then
        // throws NumberFormatException, which readXMLData catches, and the distance stays null.
        double omega = Math.atan(Math.sqrt(sinTerm / cosTerm));
        double rho = Math.sqrt(sinTerm * cosTerm) / omega * 3.0;
        double h1 = (rho - 1.0) / (cosTerm * 2.0) * 0.0033528106647474805 * Math.pow(Math.sin(meanLat), 2.0)
                * Math.pow(Math.cos(halfLatDiff), 2.0);
        double h2 = (rho + 1.0) / (sinTerm * 2.0) * 0.0033528106647474805 * Math.pow(Math.cos(meanLat), 2.0)
                * Math.pow(Math.sin(halfLatDiff), 2.0);
        // The result is 2 · omega · 6378.137 · (1 + h1 − h2), in kilometres per the comment above.
        return new BigDecimal(omega * 2.0 * 6378.137 * (h1 + 1.0 - h2));
    }

    @Override
    protected BuschenschankFetcherThreadReturn doInBackground(Object... params) {
        boolean allLoaded = false;

        RefresherInterface refIf = (RefresherInterface)params[0];
        // Only a Boolean true selects the unfiltered download; null or any other value keeps the
        // filtered one.
        if (params[1] != null && params[1] instanceof Boolean) {
            if ((Boolean)params[1]) {
                allLoaded = true;
            }
        }
        try {
            // The feed's address (scheme, host, port) can be set with the bdroid.server property.
            String server = System.getProperty("bdroid.server", "https://buschenschank-data.example");
            // The filter value from getDataBaseCurrentOpenDate is appended unencoded; the
            // allLoaded URL below omits the filter entirely.
            URL url = new URL(server + "/HU/Server/XMLDataProvider.php?did=OffeneBuschenschaenke&version=" +
                    BuschenschankFetcher.WEBInterfaceNumber + "&filter=" + BuschenschankContent.getInstance().getDataBaseCurrentOpenDate());
            if (allLoaded) {
                url = new URL(server + "/HU/Server/XMLDataProvider.php?did=OffeneBuschenschaenke&version=" +
                        BuschenschankFetcher.WEBInterfaceNumber);
            }
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.connect();

            // Only a 200 response is parsed; any other code leaves the shared list untouched.
            // Connection failures are logged by the catch below.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                this.parseXMLData(urlConnection.getInputStream());
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        // A result is always returned, even after a failed download, so the callback still
        // receives its GUI object and learns which kind of fetch ran.
        BuschenschankFetcherThreadReturn bftr = new BuschenschankFetcherThreadReturn();
        bftr.guiObject = refIf;
        bftr.allLoaded = allLoaded;

        return bftr;
    }

    @Override
    public synchronized void onPostExecute(BuschenschankFetcherThreadReturn param) {
        try {
            if (param != null && param.guiObject != null) {
                this.refreshing = true;
                param.guiObject.refreshGUI(param);
                this.refreshing = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

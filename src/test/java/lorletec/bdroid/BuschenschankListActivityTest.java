/*
 * Tests the list screen against the served feed. Each test launches the activity as the launcher
 * does, mostly through startList with a fixed open date, waits with ListStart.fetched, then reads
 * the BuschenschankButton rows through ListStart.rows or what one row draws through
 * ListStart.drawn. Menu clicks go through the activity's shadow: refresh and show-all start new
 * fetches and need fetched() before the rows are read, while sort reorders the shown rows without
 * one. Stored content is checked through the BuschenschankContent singleton, which AppTest resets
 * before each test.
 */
package lorletec.bdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lorletec.bdroid.dataprovider.Buschenschank;
import lorletec.bdroid.dataprovider.BuschenschankContent;
import lorletec.bdroid.dataprovider.DistanceCompare;
import lorletec.bdroid.gui.BuschenschankButton;

@RunWith(RobolectricTestRunner.class)
public class BuschenschankListActivityTest extends AppTest {

    /**
     * drawn() records each drawRoundRect as "bar " plus the paint's colour in ARGB hex; a row's
     * first drawn item is compared with these two values for open and closed.
     */
    private static final String OPEN = "bar ff3cc83c";
    private static final String CLOSED = "bar ffc8503c";

    /**
     * Names are read from each row's entry, so the order is the order on screen and spacers drop
     * out.
     */
    private static List<String> names(BuschenschankListActivity activity) {
        List<String> names = new ArrayList<>();
        for (BuschenschankButton row : ListStart.rows(activity)) {
            names.add(row.getBuschenschank().getName());
        }
        return names;
    }

    @Test
    public void startShowsTodayAndTheMenu() throws Exception {
        // launch() without startList sets no open date, so the chooser must show the current day.
        // Calendar months count from 0, hence the +1, and the int concatenation gives no leading
        // zeros.
        BuschenschankListActivity activity = ListStart.launch();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DATE) + "." + (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.YEAR),
                ((Button) activity.findViewById(R.id.date_chooser)).getText().toString());

        // The menu is filled by calling onCreateOptionsMenu directly; the order refresh, show-all,
        // sort is part of what is checked.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        assertEquals(R.id.buschenschank_refresh, menu.getItem(0).getItemId());
        assertEquals(R.id.buschenschank_showall, menu.getItem(1).getItemId());
        assertEquals(R.id.buschenschank_sort, menu.getItem(2).getItemId());
    }

    @Test
    public void startShowsTheDaysRowsInNameOrderEachWithASpacer() throws Exception {
        BuschenschankListActivity activity = startList();
        // startList set month index 11, which the button shows as month 12.
        assertEquals("5.12.2026", ((Button) activity.findViewById(R.id.date_chooser)).getText().toString());
        assertEquals(Arrays.asList("Alte Presse", "Hochegg Stube", "Sonnenhang", "Weingut Kranachberg"), names(activity));
        TableLayout list = activity.findViewById(R.id.buschenschank_list);
        // Four entries give eight children, each BuschenschankButton followed by a spacer whose
        // class must be exactly TableRow, so a spacer of any subclass would fail.
        assertEquals(8, list.getChildCount());
        for (int i = 0; i < 8; i += 2) {
            assertTrue(list.getChildAt(i) instanceof BuschenschankButton);
            assertEquals(TableRow.class, list.getChildAt(i + 1).getClass());
        }
    }

    @Test
    public void rowsShowTheDistanceFromTheGpsFix() throws Exception {
        // The fix is set before the activity starts. The last drawn text of each row is its
        // distance box, and "- km" is the row at index 1, the entry that the detail tests show has
        // no coordinates.
        ListStart.fix(47.0707, 15.4395); // Graz, Hauptplatz
        List<String> distances = new ArrayList<>();
        for (BuschenschankButton row : ListStart.rows(startList())) {
            List<String> drawn = ListStart.drawn(row);
            distances.add(drawn.get(drawn.size() - 1));
        }
        assertEquals(Arrays.asList("45.27 km", "- km", "52.61 km", "40.26 km"), distances);
    }

    @Test
    public void refreshFetchesAgainForTheChosenDay() throws Exception {
        BuschenschankListActivity activity = startList();
        // Changing the date on the content alone does not refetch; the refresh click does, and for
        // this day one entry of startList's day drops out and another comes in.
        BuschenschankContent.getInstance().setCurrentOpenDate(2026, 10, 15);
        shadowOf(activity).clickMenuItem(R.id.buschenschank_refresh);
        ListStart.fetched();
        assertEquals(Arrays.asList("Hochegg Stube", "Klapotetz", "Sonnenhang", "Weingut Kranachberg"), names(activity));
    }

    @Test
    public void showAllMarksEachRowOpenOrClosedOnTheChosenDay() throws Exception {
        BuschenschankListActivity activity = startList();
        // Show-all lists all six entries of the feed, still in name order, and the bar colour
        // marks which of them are open on the chosen day.
        shadowOf(activity).clickMenuItem(R.id.buschenschank_showall);
        ListStart.fetched();
        assertEquals(Arrays.asList("Alte Presse", "Hochegg Stube", "Klapotetz", "Riegersburger Hof", "Sonnenhang", "Weingut Kranachberg"), names(activity));
        List<String> bars = new ArrayList<>();
        for (BuschenschankButton row : ListStart.rows(activity)) {
            bars.add(ListStart.drawn(row).get(0));
        }
        assertEquals(Arrays.asList(OPEN, OPEN, CLOSED, CLOSED, OPEN, OPEN), bars);
    }

    @Test
    public void sortSwitchesToDistanceOrderAndBackWithoutFetching() throws Exception {
        ListStart.fix(47.0707, 15.4395);
        BuschenschankListActivity activity = startList();
        // no wait for a fetch: one would have cleared the rows
        shadowOf(activity).clickMenuItem(R.id.buschenschank_sort);
        // With a fix, sort puts the nearest entry first: from the distances of the GPS test, 40.26
        // km, then 45.27 km, then 52.61 km, and the entry without a distance last.
        assertEquals(Arrays.asList("Weingut Kranachberg", "Alte Presse", "Sonnenhang", "Hochegg Stube"), names(activity));
        // A second click brings the name order back.
        shadowOf(activity).clickMenuItem(R.id.buschenschank_sort);
        assertEquals(Arrays.asList("Alte Presse", "Hochegg Stube", "Sonnenhang", "Weingut Kranachberg"), names(activity));
        // two entries without distance rank equal, as the sort's contract asks
        assertEquals(0, new DistanceCompare().compare(new Buschenschank(), new Buschenschank()));
    }

    @Test
    public void aPickedDateShowsAndIsFetched() throws Exception {
        BuschenschankListActivity activity = startList();
        // The dialog must open on the date set by startList, with months counted from 0.
        activity.findViewById(R.id.date_chooser).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        assertEquals(Arrays.asList(2026, 11, 5), Arrays.asList(dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth()));
        // updateDate plus the positive button picks month index 10, shown as month 11 on the
        // chooser, and starts a fetch for that day that gives the same rows as the refresh test.
        dialog.updateDate(2026, 10, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListStart.fetched();
        assertEquals("15.11.2026", ((Button) activity.findViewById(R.id.date_chooser)).getText().toString());
        assertEquals(Arrays.asList("Hochegg Stube", "Klapotetz", "Sonnenhang", "Weingut Kranachberg"), names(activity));
    }

    @Test
    public void aRowClickOpensTheDetailWithTheEntrysId() throws Exception {
        BuschenschankListActivity activity = startList();
        // Row 0 in name order is the entry with id 2.
        ListStart.rows(activity).get(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuschenschankDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra's key is the text of the B_ID_CONST string resource, and the id is passed as a
        // string.
        assertEquals("2", detail.getStringExtra(activity.getString(R.string.B_ID_CONST)));
    }

    @Test
    public void feedAttributesInAnyOrderOpeningTimesAndInfosAreRead() throws Exception {
        ListStart.fix(47.0707, 15.4395);
        BuschenschankListActivity activity = startList();
        // Show-all is needed because the entry with id 4 is closed on the chosen day (its bar is
        // CLOSED below) and so is not among startList's rows.
        shadowOf(activity).clickMenuItem(R.id.buschenschank_showall);
        ListStart.fetched();
        Buschenschank klapotetz = BuschenschankContent.getInstance().getItemAt("4");
        assertEquals(Arrays.asList("Klapotetz", "8442", "Steinriegel 21", "Kitzeck im Sausal", "46.7790", "15.4520", "http://klapotetz.example", "klapotetz@kitzeck.example"),
                Arrays.asList(klapotetz.getName(), klapotetz.getPlz(), klapotetz.getStrasse(), klapotetz.getOrt(), klapotetz.getLat(), klapotetz.getLon(), klapotetz.getHomepage(), klapotetz.getEMail()));
        // Both of its opening periods must be kept.
        assertEquals(2, klapotetz.getOeffnungszeiten().size());
        Buschenschank presse = BuschenschankContent.getInstance().getItemAt("2");
        // An entry with a single phone number and no homepage: the missing homepage reads as null,
        // not as an empty string.
        assertEquals(Arrays.asList("+43 3454 303"), presse.getTelefone());
        assertEquals(null, presse.getHomepage());
        // the row: closed bar, name, the icons for buses, bottle sales and quality wine, the distance box
        assertEquals(Arrays.asList(CLOSED, "Klapotetz", "icon", "icon", "icon", "icon", "32.44 km"), ListStart.drawn(ListStart.rows(activity).get(2)));
    }

    @Test
    public void aBadEntryIsSkippedWhileTheRestLoad() throws Exception {
        // The temporary feed has four entries: one whose ID is not a number, and one with an
        // unreadable Von date in its second opening period.
        File feed = File.createTempFile("feed", ".xml");
        Files.writeString(feed.toPath(), "<Betriebe><Betrieb ID=\"1\" Name=\"Erster\"><Oeffnungszeit Von=\"2026-12-01\" Bis=\"2026-12-31\"/></Betrieb>"
                + "<Betrieb ID=\"kaputt\" Name=\"Kaputt\"><Oeffnungszeit Von=\"2026-12-01\" Bis=\"2026-12-31\"/></Betrieb>"
                + "<Betrieb ID=\"2\" Name=\"Mitte\"><Oeffnungszeit Von=\"2026-12-01\" Bis=\"2026-12-31\"/><Oeffnungszeit Von=\"ab 1.1.\" Bis=\"2027-01-31\"/></Betrieb>"
                + "<Betrieb ID=\"3\" Name=\"Letzter\"><Oeffnungszeit Von=\"2026-12-01\" Bis=\"2026-12-31\"/></Betrieb></Betriebe>");
        // The server that AppTest started is replaced. serve() picks a new free port and updates
        // the bdroid.server property, and AppTest's @After stops this new server.
        server.stop(0);
        server = ListStart.serve(feed);
        BuschenschankListActivity activity = startList();
        shadowOf(activity).clickMenuItem(R.id.buschenschank_showall); // unfiltered: the stand-in reads no bad date
        ListStart.fetched();
        // a bad date drops only that opening time
        assertEquals(Arrays.asList("Erster", "Letzter", "Mitte"), names(activity));
        // The entry whose ID is not numeric is missing from the names above, while the entry with
        // the bad date is listed and keeps only its valid period.
        assertEquals(1, BuschenschankContent.getInstance().getItemAt("2").getOeffnungszeiten().size());
    }

    @Test
    public void aFailedOrRefusedDownloadKeepsTheListAndStillRedraws() throws Exception {
        // Two failures in turn: first a path that the server answers with 404, then a stopped
        // server that refuses the connection. After each refresh the rows must be the ones shown
        // before.
        BuschenschankListActivity activity = startList();
        List<String> shown = names(activity);
        String address = System.getProperty("bdroid.server");
        System.setProperty("bdroid.server", address + "/nothing");
        shadowOf(activity).clickMenuItem(R.id.buschenschank_refresh);
        ListStart.fetched();
        assertEquals(shown, names(activity));
        server.stop(0);
        // The address is restored, so that the stopped server alone causes the second failure.
        System.setProperty("bdroid.server", address);
        shadowOf(activity).clickMenuItem(R.id.buschenschank_refresh);
        ListStart.fetched();
        assertEquals(shown, names(activity));
    }
}

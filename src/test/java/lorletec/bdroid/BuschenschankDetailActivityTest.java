/*
 * Tests the detail screen reached from the list. Each test starts from a reset content singleton
 * and a served feed through AppTest, opens a row of the show-all list, and builds the detail
 * activity from the intent that the row's click started. The checks read the name, street and town
 * TextViews, the rows of the data table and of the opening-time list, and the intents the screen
 * starts for directions and for Up. One test adds the detail fragment by hand to the opened
 * screen, and one shows the start-date picker over the list.
 */
package lorletec.bdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorletec.bdroid.gui.StartDatePicker;

@RunWith(RobolectricTestRunner.class)
public class BuschenschankDetailActivityTest extends AppTest {

    /** Opens the detail screen as a click on the list's row with that index does. */
    private BuschenschankDetailActivity openRow(int index) throws Exception {
        // startList fixes the open date and waits for the first fetch, and show-all then starts a
        // second one; fetched() waits for it so that the index counts rows of the full list.
        BuschenschankListActivity list = startList();
        shadowOf(list).clickMenuItem(R.id.buschenschank_showall);
        ListStart.fetched();
        // rows() leaves out the spacer TableRows, so the index counts entries only. Robolectric
        // records the started intent on the list's shadow instead of starting it, and
        // buildActivity gets that intent with the entry's id extra.
        ListStart.rows(list).get(index).performClick();
        return Robolectric.buildActivity(BuschenschankDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Every child must be a TextView or the cast throws; the texts come back in layout order.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsAddressContactsDirectionsAndOpeningDates() throws Exception {
        // Index 5 is the last of the six entries of the show-all list, which is in name order.
        BuschenschankDetailActivity detail = openRow(5); // Weingut Kranachberg
        assertEquals(Arrays.asList("Weingut Kranachberg", "Kranach 12", "8462 Gamlitz"),
                Arrays.asList(text(detail, R.id.buschenschank_name), text(detail, R.id.buschenschank_strasse), text(detail, R.id.buschenschank_ort)));
        TableLayout data = detail.findViewById(R.id.buschenschank_details_data);
        // Five rows here: the two phone numbers, then homepage, e-mail and the directions row
        // last.
        assertEquals(Arrays.asList("+43 3453 2121", "+43 664 2121212", "http://kranachberg.example", "wein@kranachberg.example", "Anfahrt"), texts(data));
        // Each opening period shows as its two ends in day.month.year form, joined by a dash.
        assertEquals(Arrays.asList("01.01.2020 - 31.12.2035"), texts((LinearLayout) detail.findViewById(R.id.buschenschank_details_oeffnungszeiten)));

        // Index 4 is the directions row. Its click must start a VIEW intent with a geo URI that
        // gives the coordinates both as the position and as the query, with the name in brackets.
        data.getChildAt(4).performClick();
        Intent geo = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:46.7170,15.5530?q=46.7170,15.5530(Weingut Kranachberg)", geo.getData().toString());
    }

    @Test
    public void withoutCoordinatesThereIsNoAnfahrt() throws Exception {
        // Index 1 is an entry with one phone number, no web or mail data and no coordinates, so
        // its table holds that number and no directions row.
        BuschenschankDetailActivity detail = openRow(1); // Hochegg Stube
        assertEquals(Arrays.asList("+43 3467 777"), texts((TableLayout) detail.findViewById(R.id.buschenschank_details_data)));
    }

    @Test
    public void upGoesBackToTheList() throws Exception {
        BuschenschankDetailActivity detail = openRow(0);
        // Up is checked through the intent it starts, which must name the list activity.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(BuschenschankListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fragmentFillsNameStreetAndTownInItsContainer() throws Exception {
        BuschenschankDetailActivity detail = openRow(5); // Weingut Kranachberg
        // The fragment gets id 2, the entry that the list shows first (the list test's row-click
        // test asserts this id for row 0), not the open entry, so the asserted texts can only come
        // from the fragment.
        BuschenschankDetailFragment fragment = new BuschenschankDetailFragment();
        Bundle args = new Bundle();
        args.putString(BuschenschankDetailFragment.ARG_ITEM_ID, "2");
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its views exist when they are read.
        detail.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Unlike the activity's town line, the fragment's holds only the town, with no postcode in
        // front of it.
        assertEquals(Arrays.asList("Alte Presse", "Schlossberg 3", "Leutschach"),
                Arrays.asList(text(detail, R.id.buschenschank_name), text(detail, R.id.buschenschank_strasse), text(detail, R.id.buschenschank_ort)));
    }

    @Test
    public void startDatePickerShowsTheDatePicker() throws Exception {
        BuschenschankListActivity list = startList();
        StartDatePicker picker = new StartDatePicker();
        picker.show(list.getFragmentManager(), "date");
        // Idling the main looper runs the queued show transaction, so getDialog is set before its
        // view is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf((AlertDialog) picker.getDialog()).getView() instanceof DatePicker);
    }
}

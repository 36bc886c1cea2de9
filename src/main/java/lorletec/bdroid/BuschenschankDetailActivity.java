/*
 * Shows the details of one entry, picked by an ID that arrives as an intent extra under the key
 * from R.string.B_ID_CONST and is resolved through the BuschenschankContent singleton. onCreate
 * fills a table with tappable buttons for each phone number, the homepage, the e-mail address and
 * directions. It then writes name and address into fixed text views and lists each opening span as
 * a date range. The Up button leaves by starting the list activity.
 */
package lorletec.bdroid;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import lorletec.bdroid.dataprovider.Buschenschank;
import lorletec.bdroid.dataprovider.BuschenschankContent;
import lorletec.bdroid.dataprovider.TimeSpan;

public class BuschenschankDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise the lookups find
        // nothing.
        setContentView(R.layout.layout_buschenschankdetail);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundleIn = getIntent().getExtras();
        // The extra is turned into a string because the list activity stores the ID with toString.
        // If no entry matches, getItemAt's result is null and the blocks guarded by
        // currentBuschenschank != null are skipped.
        Buschenschank currentBuschenschank = BuschenschankContent.getInstance().getItemAt(bundleIn.get(getString(R.string.B_ID_CONST)).toString());

        if(currentBuschenschank!=null){

            TableLayout telTA = (TableLayout) findViewById(R.id.buschenschank_details_data);

            if(telTA!=null) {

                // One button per phone number. The auto-link mask marks text matching a phone
                // pattern as a link. The first argument of setCompoundDrawablesWithIntrinsicBounds
                // puts the icon on the left; the zeros leave top, right and bottom empty.
                for (String current_number : currentBuschenschank.getTelefone()) {
                    Button TVNew = new Button(this);
                    TVNew.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    TVNew.setText(current_number);
                    TVNew.setTextColor(Color.LTGRAY);
                    TVNew.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fone, 0, 0, 0);
                    telTA.addView(TVNew);
                }

                // Homepage and e-mail buttons appear only when the value is non-null, each with
                // its own link mask and icon.
                if (currentBuschenschank.getHomepage() != null) {
                    Button TVNew = new Button(this);
                    TVNew.setAutoLinkMask(Linkify.WEB_URLS);
                    TVNew.setText(currentBuschenschank.getHomepage());
                    TVNew.setTextColor(Color.LTGRAY);
                    TVNew.setCompoundDrawablesWithIntrinsicBounds(R.drawable.web, 0, 0, 0);
                    telTA.addView(TVNew);
                }

                if (currentBuschenschank.getEMail() != null) {
                    Button TVNew = new Button(this);
                    TVNew.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                    TVNew.setText(currentBuschenschank.getEMail());
                    TVNew.setTextColor(Color.LTGRAY);
                    TVNew.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mail, 0, 0, 0);
                    telTA.addView(TVNew);
                }

                // The directions button needs both coordinates; if either is null, it is left out.
                if ((currentBuschenschank.getLon() != null) && (currentBuschenschank.getLat() != null)) {
                    Button TVNew = new Button(this);
                    TVNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // At click time the listener looks the entry up again, using the same
                            // extra key, instead of reading the local from onCreate.
                            Buschenschank currentBuschenschank = BuschenschankContent.getInstance().getItemAt(getIntent().getExtras().get(getString(R.string.B_ID_CONST)).toString());
                            // For lat 47.1, lon 15.5 and name X, the URI is
                            // "geo:47.1,15.5?q=47.1,15.5(X)". The q part asks a map app for a pin
                            // at that point, labelled with the name.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + currentBuschenschank.getLat() + "," + currentBuschenschank.getLon()+ "?q=" + currentBuschenschank.getLat() + "," + currentBuschenschank.getLon()+"("+ currentBuschenschank.getName() +")"));
                            startActivity(intent);
                        }
                    });
                    TVNew.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav, 0, 0, 0);
                    TVNew.setText("Anfahrt");
                    telTA.addView(TVNew);
                }
            }


            TextView name = (TextView) findViewById(R.id.buschenschank_name);
            TextView strasse = (TextView) findViewById(R.id.buschenschank_strasse);
            TextView ort = (TextView) findViewById(R.id.buschenschank_ort);


            name.setText(currentBuschenschank.getName());
            strasse.setText(currentBuschenschank.getStrasse());
            // Postcode and town are joined with one space, so "1234" and "Town" give "1234 Town".
            ort.setText(currentBuschenschank.getPlz() + " " + currentBuschenschank.getOrt());

        }

        // The opening-hours container is looked up for every entry, but it is only used when an
        // entry was found.
        LinearLayout OZLY = (LinearLayout) findViewById(R.id.buschenschank_details_oeffnungszeiten);

        if (currentBuschenschank != null) {
            for(TimeSpan current : currentBuschenschank.getOeffnungszeiten()) {
                // The pattern gives a two-digit day and month and a four-digit year, separated by
                // dots.
                final SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy");

                try {
                    TextView mDateDisplay = new TextView(this);
                    mDateDisplay.setText(sdf.format(current.getVon())+" - "+sdf.format(current.getBis()));
                    OZLY.addView(mDateDisplay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up starts a new list activity instead of finishing this one; any other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button; go back to the list.
                startActivity(new Intent(this, BuschenschankListActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

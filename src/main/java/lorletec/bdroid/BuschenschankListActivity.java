/*
 * Shows a list of Buschenschank entries held in the shared BuschenschankContent singleton, which
 * the shared BuschenschankFetcher fills. refreshData stores the device's last known location,
 * clears the table and starts a fetch, passing this activity as the RefresherInterface. refreshGUI
 * is that interface's method: it caches the result, sorts the shared list and rebuilds the table.
 * The menu can refresh, show all or switch the sort order, and the date button opens a picker
 * whose chosen date triggers a new fetch. Most actions do nothing while a fetch is RUNNING.
 */
package lorletec.bdroid;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import lorletec.bdroid.dataprovider.Buschenschank;
import lorletec.bdroid.dataprovider.BuschenschankContent;
import lorletec.bdroid.dataprovider.BuschenschankFetcher;
import lorletec.bdroid.dataprovider.BuschenschankFetcherThreadReturn;
import lorletec.bdroid.dataprovider.DistanceCompare;
import lorletec.bdroid.dataprovider.NameCompare;
import lorletec.bdroid.dataprovider.RefresherInterface;
import lorletec.bdroid.gui.BuschenschankButton;

public class BuschenschankListActivity extends Activity implements RefresherInterface, DatePickerDialog.OnDateSetListener {

    /**
     * Starts as name order; resort switches between NameCompare and DistanceCompare each time it
     * is called.
     */
    private Comparator comp = new NameCompare();
    /**
     * Last non-null fetch result, cached so resort can rebuild the table without a new fetch;
     * while it is null, refreshGUI returns at once.
     */
    private BuschenschankFetcherThreadReturn ret_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buschenschank_list);


        // Fetches without the show-more flag, the same call the refresh menu item makes.
        refreshData(false);

        Button b=(Button) findViewById(R.id.date_chooser);

        b.setText(BuschenschankContent.getInstance().getCurrentOpenDateString());
    }

    private void refreshData(boolean showMore){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The location is only updated when a network is connected and no fetch is running.
        if (netInfo != null && netInfo.isConnected()
                && BuschenschankFetcher.getInstance().getStatus() != AsyncTask.Status.RUNNING) {
            LocationManager locMgr = (LocationManager)getSystemService(LOCATION_SERVICE);
            Location l_network;
            Location l_gps;
            try {

                int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // The permission request returns at once, so the lookups below still run
                    // without the permission; a SecurityException thrown there is caught and the
                    // previous location stays in place.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
                }

                l_network = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                l_gps = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A GPS fix is preferred; otherwise the network fix is stored, even if it is null.
                if(l_gps!=null) {
                    BuschenschankContent.getInstance().setLocation(l_gps);
                }
                else {
                    BuschenschankContent.getInstance().setLocation(l_network);
                }
            }
            catch(Exception ex){
                System.out.println("");
            }
        }

        // This check does not depend on connectivity, so a fetch starts even when offline. The old
        // rows are removed first so that stale entries are not shown while loading.
        if(BuschenschankFetcher.getInstance().getStatus() != AsyncTask.Status.RUNNING) {
            TableLayout ll = (TableLayout) findViewById(R.id.buschenschank_list);

            if(ll!=null) {
                ll.removeAllViews();
                ll.refreshDrawableState();
            }

            BuschenschankFetcher.getInstance().executeFetch(this, showMore);
        }
    }

    private void resort(){
        if(comp instanceof NameCompare){
            comp=new DistanceCompare();
        }
        else{
            comp=new NameCompare();
        }

        refreshGUI(ret_data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buschenschank_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case R.id.buschenschank_refresh: refreshData(false);
                return true;

            case R.id.buschenschank_showall: refreshData(true);
                return true;

            case R.id.buschenschank_sort: resort();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void refreshGUI(BuschenschankFetcherThreadReturn ret_data) {
        TableLayout ll = (TableLayout) findViewById(R.id.buschenschank_list);
        // Height of the spacer rows, used as a LayoutParams value in pixels.
        int rowLayoutHeight = 23;

        if(ret_data==null){
            return;
        }
        this.ret_data = ret_data;

        if (ll != null) {
            ll.removeAllViews();
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, rowLayoutHeight);

            List<Buschenschank> values = BuschenschankContent.getInstance();
            // Sorts the singleton's list in place, so its order changes for every other user of
            // that list.
            Collections.sort(values, comp);

            for (Buschenschank current : values) {
                // allLoaded from the fetch result is handed to each button.
                BuschenschankButton button = new BuschenschankButton(current,this,ret_data.allLoaded);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while a fetch runs. Otherwise the detail activity is
                        // started with the entry's ID as a string, under the key from B_ID_CONST.
                        if(BuschenschankFetcher.getInstance().getStatus() != AsyncTask.Status.RUNNING) {
                            BuschenschankButton button = (BuschenschankButton) v;
                            Intent detailIntent = new Intent(BuschenschankListActivity.this, BuschenschankDetailActivity.class);
                            detailIntent.putExtra(getString(R.string.B_ID_CONST), button.getBuschenschank().getID().toString());
                            startActivity(detailIntent);
                        }

                    }
                });
                ll.addView(button);
                TableRow line = new TableRow(this);
                line.setBackgroundResource(R.drawable.spacer_line);
                ll.addView(line, lp);
            }

            ll.refreshDrawableState();


        }
    }

    public void changeDate(View view){
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        GregorianCalendar currentDate = BuschenschankContent.getInstance().getCurrentOpenDate();

        // GregorianCalendar.MONTH is zero-based, as the picker expects, so the month is passed
        // unchanged.
        DatePickerDialog dpd = new DatePickerDialog(this,this, currentDate.get(GregorianCalendar.YEAR),currentDate.get(GregorianCalendar.MONTH),currentDate.get(GregorianCalendar.DAY_OF_MONTH));

        dpd.show();

        ft.commit();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        // monthOfYear comes from the picker zero-based, matching the calendar that
        // setCurrentOpenDate fills.
        BuschenschankContent.getInstance().setCurrentOpenDate(year,monthOfYear,dayOfMonth);

        Button b=(Button) findViewById(R.id.date_chooser);

        b.setText(BuschenschankContent.getInstance().getCurrentOpenDateString());

        // Fetches again so that the list matches the newly chosen date.
        refreshData(false);
    }
}

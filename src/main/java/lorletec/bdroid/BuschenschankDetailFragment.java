/*
 * A fragment that reads an entry ID from its arguments, resolves it in onCreate through
 * BuschenschankContent, and in onCreateView writes the entry's name, street and town into text
 * views found in the container. onCreate has to run first because it sets the field that
 * onCreateView reads.
 */
package lorletec.bdroid;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorletec.bdroid.dataprovider.Buschenschank;
import lorletec.bdroid.dataprovider.BuschenschankContent;

public class BuschenschankDetailFragment extends Fragment {

    /**
     * The argument key under which callers put the entry ID as a string.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private Buschenschank buschenschank_item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this key the item stays null and onCreateView changes nothing.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            buschenschank_item = BuschenschankContent.getInstance().getItemAt(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (buschenschank_item != null) {

            // These views are looked up in the container. The fragment adds no view of its own, as
            // the container can't be added to itself.
            TextView name = (TextView) container.findViewById(R.id.buschenschank_name);
            TextView strasse = (TextView) container.findViewById(R.id.buschenschank_strasse);
            TextView ort = (TextView) container.findViewById(R.id.buschenschank_ort);


            name.setText(buschenschank_item.getName());
            strasse.setText(buschenschank_item.getStrasse());
            // Only the town is shown here; the detail activity puts the postcode in front of it.
            ort.setText(buschenschank_item.getOrt());

        }

        return null;
    }
}

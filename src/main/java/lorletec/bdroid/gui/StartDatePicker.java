/*
 * Shows a dialog whose content is the inflated date picker layout, built with an AlertDialog
 * builder on the hosting activity; the fields hold the date current when the fragment is
 * constructed.
 */
package lorletec.bdroid.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;

import java.util.Calendar;

import lorletec.bdroid.R;

public class StartDatePicker extends DialogFragment{

    private int year;
    private int month;
    private int day;

    public StartDatePicker(){
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January is stored as 0.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.layout_datepicker_dialog, null));
        return builder.create();
    }
}

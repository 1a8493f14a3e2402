/*
 * Configures an alert dialog builder that lists the given flights for single selection; the caller
 * still has to create and show it. The first flight is preselected, tapping a row moves the
 * selection in the adapter, and Apply hands the adapter's selected flight to the fragment through
 * setAirportInfo. Cancel closes the dialog without touching the fragment.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.request.FlightSelectionAdapter;
import com.mivitra.xcar.R;

import java.util.List;

/**
 * Dialog for choosing one of the given flights
 */
public class FlightSelectionDialog extends AlertDialog.Builder {
    public FlightSelectionDialog(@NonNull NewBookFragment fragment, List<Airline.FlightInfo> flights) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        FragmentActivity activity = fragment.getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        View rootView = layoutInflater.inflate(R.layout.flight_dialog, null, false);
        setView(rootView);
        // Back key and outside touches do not close the dialog, so it ends through Apply or
        // Cancel.
        setCancelable(false);

        ListView listView = ButterKnife.findById(rootView, R.id.lvFlight);
        FlightSelectionAdapter adapter = new FlightSelectionAdapter(activity);

        // With a null or empty list no rows are added and nothing is preselected.
        if (flights != null && !flights.isEmpty()) {
            adapter.addAll(flights);
            // Preselecting the first flight means Apply works even if the user never taps a row.
            adapter.setSelectedPosition(0);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onFlightItemClick(adapter, parent, view, position, id));
        setPositiveButton(R.string.apply, (dialog, which) ->
                onApplyClicked(adapter, fragment, dialog, which));
        setNegativeButton(R.string.cancel, FlightSelectionDialog::onCancelClicked);
    }

    private static void onFlightItemClick(FlightSelectionAdapter adapter, AdapterView parent,
                                          View view, int position, long id) {
        adapter.setSelectedPosition(position);
    }

    private static void onApplyClicked(FlightSelectionAdapter adapter, NewBookFragment fragment,
                                       DialogInterface dialog, int which) {
        Airline.FlightInfo selectedInfo = adapter.getItem();

        // When the adapter reports no selection the fragment is left unchanged; the dialog still
        // closes, as alert dialog buttons do.
        if (selectedInfo != null) {
            fragment.setAirportInfo(selectedInfo);
        }
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

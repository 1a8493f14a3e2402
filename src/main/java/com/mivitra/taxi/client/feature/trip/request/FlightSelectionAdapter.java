/*
 * Shows flights as single-choice rows. getView fills each row, new or recycled, through its
 * holder, and the adapter tracks one selected position. getItem() with no argument returns the
 * flight at that position. setSelectedPosition redraws the list so only the chosen row's radio
 * button is checked.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.xcar.R;

import java.util.Locale;

import unnamed.Airline;

public class FlightSelectionAdapter extends ArrayAdapter<Airline.FlightInfo> {

    private final Context context;
    /**
     * -1 means no flight is chosen; any other value must be a valid index for getItem().
     */
    private int selectedPosition = -1;

    public FlightSelectionAdapter(@NonNull Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View convertView, @NonNull ViewGroup viewGroup) {
        FlightSelectionAdapter.ViewHolder viewHolder;
        // A new row gets a holder stored as its tag, and a recycled row reuses that tag, so every
        // row view must come from this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.flight_select_item, viewGroup, false);
            viewHolder = new FlightSelectionAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FlightSelectionAdapter.ViewHolder) convertView.getTag();
        }
        Airline.FlightInfo flight = getItem(i);
        assert flight != null;
        // IATA codes are preferred, with the origin and destination names used when a code is null
        // or empty. For example, show code AB12, origin code XYZ and an empty destination code
        // with name Town give "AB12 (XYZ - Town)".
        String originIata = !TextUtils.isEmpty(flight.getOriginIata()) ? flight.getOriginIata() : flight.getOrigin();
        String destinationIata = !TextUtils.isEmpty(flight.getDestinationIata()) ? flight.getDestinationIata() : flight.getDestination();
        // Locale.US keeps the text format the same whatever the device language is.
        viewHolder.tvFlight.setText(String.format(Locale.US, "%s (%s - %s)", flight.getIATAShow(), originIata, destinationIata));
        viewHolder.tvTime.setText(flight.getDepartureTime());
        // Set on every bind, so a recycled row does not keep the check from the row it showed
        // before.
        viewHolder.cbDefault.setChecked(selectedPosition == i);
        return convertView;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public Airline.FlightInfo getItem() {
        // With no argument, returns null while nothing is selected and otherwise the flight at the
        // selected position.
        return selectedPosition != -1 ? super.getItem(selectedPosition) : null;
    }


    class ViewHolder {
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.tvFlight)
        TextView tvFlight;
        @BindView(R.id.cbDefault)
        RadioButton cbDefault;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

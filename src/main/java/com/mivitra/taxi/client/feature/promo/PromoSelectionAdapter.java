/*
 * Lists promos as rows showing the code, a value and a radio button, and tracks a single selected
 * index. getView checks only the row whose position equals selectedPosition. setSelectedPosition
 * redraws every row, so the previously checked row clears. getItem() returns the selected promo,
 * or null when nothing is selected.
 */
package com.mivitra.taxi.client.feature.promo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.xcar.R;

import unnamed.PromoItem;

class PromoSelectionAdapter extends ArrayAdapter<PromoItem> {

    private final Context context;
    // -1 means no promo is selected
    private int selectedPosition = -1;
    /**
     * Passed to PromoItem.getValue to choose which value each row shows; PromoDialog supplies the
     * payment gateway code here.
     */
    private String valueKey;

    PromoSelectionAdapter(@NonNull Context context, String valueKey) {
        super(context, 0);
        this.context = context;
        this.valueKey = valueKey;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.promo_selection_item, parent, false);
            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets a recycled row skip the view lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PromoItem promo = getItem(position);
        assert promo != null;
        holder.tvTitle.setText(promo.getPromotionCode());
        holder.tvValue.setText(promo.getValue(valueKey));
        // Set on every bind, including to false, because a recycled row keeps the checked state of
        // the item it showed before.
        holder.cbDefault.setChecked(selectedPosition == position);
        return convertView;
    }

    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full redraw is needed so the old row unchecks and the new one checks.
        notifyDataSetChanged();
    }

    public PromoItem getItem() {
        // -1 is the only value treated as no selection; any other index is passed straight to the
        // list.
        if (selectedPosition != -1) {
            return super.getItem(selectedPosition);
        } else {
            return null;
        }
    }

    class ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvValue)
        TextView tvValue;
        @BindView(R.id.cbDefault)
        RadioButton cbDefault;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}

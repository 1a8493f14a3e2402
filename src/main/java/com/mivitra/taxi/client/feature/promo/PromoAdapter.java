/*
 * Shows promo items in a list, inflating one promo_item row per item and reusing recycled rows
 * through a holder stored in the row's tag. getView fills the title from the promotion code and
 * value. It hides the note when the note is empty and formats both validity dates into localized
 * strings.
 */
package com.mivitra.taxi.client.feature.promo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.xcar.R;

import java.util.Locale;

import unnamed.DateFormatter;
import unnamed.PromoItem;

class PromoAdapter extends ArrayAdapter<PromoItem> {

    private final Context context;

    PromoAdapter(@NonNull Context context) {
        // Resource id 0 is passed because getView always inflates its own layout rather than using
        // ArrayAdapter's default views.
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.promo_item, parent, false);
            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets a recycled row skip the view lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PromoItem promo = getItem(position);
        assert promo != null;
        // Locale.US keeps the formatting independent of the device locale; for example, code ABC
        // with value 10 gives "ABC 10".
        holder.tvTitle.setText(String.format(Locale.US, "%s %s", promo.getPromotionCode(),
                promo.getAllValue()));
        holder.tvNote.setText(promo.getNotes());
        // GONE rather than INVISIBLE, so an empty or null note takes no space in the row.
        holder.tvNote.setVisibility(!TextUtils.isEmpty(promo.getNotes()) ? View.VISIBLE : View.GONE);
        holder.tvValidFrom.setText(context.getString(R.string.valid_from, DateFormatter.formatDateYY(promo.getValidFrom())));
        holder.tvValidTo.setText(context.getString(R.string.valid_to, DateFormatter.formatDateYY(promo.getValidTo())));
        return convertView;

    }

    class ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvNote)
        TextView tvNote;
        @BindView(R.id.tvValidFrom)
        TextView tvValidFrom;
        @BindView(R.id.tvValidTo)
        TextView tvValidTo;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}

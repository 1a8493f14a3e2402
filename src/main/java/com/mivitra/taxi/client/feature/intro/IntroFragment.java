/*
 * Shows one intro page, choosing its image, title and description from the page index stored in
 * its arguments under the key "IntroFragment". The switch maps indices 0 to 6 to the seven
 * intro_pager drawables and the matching intro_title and intro_des strings.
 */
package com.mivitra.taxi.client.feature.intro;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.xcar.R;

import unnamed.BaseFragment;

public class IntroFragment extends BaseFragment {

    @BindView(R.id.imIntro)
    ImageView imIntro;
    @BindView(R.id.titleIntro)
    TextView titleIntro;
    @BindView(R.id.desIntro)
    TextView desIntro;

    @Override
    public int getLayoutId() {
        return R.layout.intro_pager_item;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        // With no arguments the fragment falls back to page 0. With arguments but no stored key,
        // getInt also returns 0, so both cases show the first page.
        int position = b != null ? b.getInt("IntroFragment") : 0;
        switch (position) {
            case 0:
                // The drawable is set as the view's background rather than its image source, so it
                // stretches to the view's bounds.
                imIntro.setBackgroundResource(R.drawable.intro_pager_1);
                desIntro.setText(R.string.intro_des_1);
                titleIntro.setText(R.string.intro_title_1);
                break;
            case 1:
                imIntro.setBackgroundResource(R.drawable.intro_pager_2);
                desIntro.setText(R.string.intro_des_2);
                titleIntro.setText(R.string.intro_title_2);
                break;
            case 2:
                imIntro.setBackgroundResource(R.drawable.intro_pager_3);
                desIntro.setText(R.string.intro_des_3);
                titleIntro.setText(R.string.intro_title_3);
                break;
            case 3:
                imIntro.setBackgroundResource(R.drawable.intro_pager_4);
                desIntro.setText(R.string.intro_des_4);
                titleIntro.setText(R.string.intro_title_4);
                break;
            case 4:
                imIntro.setBackgroundResource(R.drawable.intro_pager_5);
                desIntro.setText(R.string.intro_des_5);
                titleIntro.setText(R.string.intro_title_5);
                break;
            case 5:
                imIntro.setBackgroundResource(R.drawable.intro_pager_6);
                desIntro.setText(R.string.intro_des_6);
                titleIntro.setText(R.string.intro_title_6);
                break;
            case 6:
                imIntro.setBackgroundResource(R.drawable.intro_pager_7);
                desIntro.setText(R.string.intro_des_7);
                titleIntro.setText(R.string.intro_title_7);
                break;
            // An index outside 0 to 6 leaves the layout's default image and texts untouched.
            default:
                break;
        }
    }
}

/*
 * Builds a fresh IntroFragment for each of positions 0 to 6 on demand. FragmentPagerAdapter keeps
 * the fragments it has created in the FragmentManager and calls getItem only for a page that has
 * none yet.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivitra.taxi.client.feature.intro.IntroFragment;

/**
 * The seven intro pages; each IntroFragment gets its index as the "IntroFragment" argument.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("IntroFragment", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 7;
    }
}

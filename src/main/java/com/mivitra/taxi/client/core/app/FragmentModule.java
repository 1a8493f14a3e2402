package com.mivitra.taxi.client.core.app;

import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.intro.IntroFragment;
import com.mivitra.taxi.client.feature.location.SearchLocationFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookFragment;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.payment.CardManagerFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.promo.PromoFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView;

import dagger.Module;

/**
 * Lists the fragments and views that inject themselves through their activity's graph.
 */
@Module(addsTo = ActivityModule.class, injects = {
        AboutFragment.class, IntroFragment.class, SearchLocationFragment.class, MyBookActivity.class,
        MyBookFragment.class, CardFragment.class, CardManagerFragment.class, ProfileFragment.class,
        PromoFragment.class, ReceiptFragment.class, ReferFragment.class, NewBookFragment.class,
        InboxFragment.class, VehicleHorizontalScrollView.class
})
public class FragmentModule {
}

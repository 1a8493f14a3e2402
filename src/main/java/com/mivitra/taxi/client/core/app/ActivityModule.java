/*
 * A Dagger 1 module that extends the application graph for one activity. It lists the activities
 * that may be injected from it and binds ActionBar to that activity's support action bar. The
 * library flag keeps Dagger from flagging a binding that none of the listed classes uses.
 */
package com.mivitra.taxi.client.core.app;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.profile.AddCorporateActivity;
import com.mivitra.taxi.client.feature.profile.CorporateDetailActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.referral.ReferralActivity;
import com.mivitra.taxi.client.feature.referral.ScanQRCodeActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;

import dagger.Module;
import dagger.Provides;
import unnamed.BaseActivity;

/**
 * Added per activity on top of the application graph; gives the activity's own action bar.
 */
@Module(addsTo = AppModule.class, library = true, injects = {
        QUpMainActivity.class, SplashActivity.class, SignInActivity.class, FleetCodeActivity.class,
        UpdateActivity.class, IntroActivity.class, TermOfUseActivity.class, SearchLocationActivity.class,
        MessagesActivity.class, MyBookDetailActivity.class, CardEditActivity.class, AddCorporateActivity.class,
        CorporateDetailActivity.class, ProfileEditActivity.class, PaymentCompletedActivity.class,
        ReceiptDetailActivity.class, ReferralActivity.class, ScanQRCodeActivity.class
})
public class ActivityModule {
    // Held so that provideActionBar reads the bar when an injection asks for it, not when the
    // module is built.
    private final BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    // Unscoped, so each injection asks the activity again and gets whatever getSupportActionBar
    // returns at that moment. That can be null if the activity has no support action bar yet, or
    // its theme has none.
    @Provides
    ActionBar provideActionBar() {
        return activity.getSupportActionBar();
    }
}

/*
 * Checks the app's layout resources and its view bindings together in one test. It first confirms
 * that colorAccent resolves through the activity's theme to the app's colour. It then inflates
 * every XML file under src/main/res/layout, and runs each binding class listed in BINDINGS against
 * the layout its target inflates. Inflation and binding failures are gathered as text rather than
 * thrown, so one run reports every broken layout and binding, and a single fail lists them all at
 * the end.
 */
package com.mivitra.xcar.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mivitra.xcar.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own layouts inflate under its theme, and each *_ViewBinding finds every view it
 * requires, with the type it casts to, in the layout its target inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** Each binding's target (under com.mivitra.taxi.client.) and the layout the target inflates. */
    private static final Object[][] BINDINGS = {
            {"core.app.QUpMainActivity", R.layout.book_activity},
            {"feature.about.AboutFragment", R.layout.about_activity},
            {"feature.about.TermOfUseActivity", R.layout.term_of_user_activity},
            {"feature.inbox.InboxFragment", R.layout.inbox_fragment},
            {"feature.intro.IntroActivity", R.layout.intro_activity},
            {"feature.intro.IntroFragment", R.layout.intro_pager_item},
            {"feature.location.SearchLocationActivity", R.layout.search_pager_view},
            {"feature.location.SearchLocationFragment", R.layout.search_location_fragment},
            {"feature.mybook.MessagesActivity", R.layout.messages_activity},
            {"feature.mybook.MyBookActivity", R.layout.pager_view},
            {"feature.mybook.MyBookDetailActivity", R.layout.my_book_detail_activity},
            {"feature.mybook.MyBookFragment", R.layout.mybook_fragment},
            {"feature.payment.CardEditActivity", R.layout.card_edit_activity},
            {"feature.payment.CardFragment", R.layout.card_activity},
            {"feature.payment.CardManagerFragment", R.layout.pager_view},
            {"feature.profile.AddCorporateActivity", R.layout.add_company_activity},
            {"feature.profile.CorporateDetailActivity", R.layout.corporate_info},
            {"feature.profile.ProfileEditActivity", R.layout.profile_edit_activity},
            {"feature.profile.ProfileFragment", R.layout.profile_activity},
            {"feature.promo.PromoAdapter$ViewHolder", R.layout.promo_item},
            {"feature.promo.PromoDialog", R.layout.promo_dialog},
            {"feature.promo.PromoFragment", R.layout.promo_fragment},
            {"feature.promo.PromoSelectionAdapter$ViewHolder", R.layout.promo_selection_item},
            {"feature.receipt.PaymentCompletedActivity", R.layout.payment_completed_activity},
            {"feature.receipt.ReceiptDetailActivity", R.layout.receipt_detail_activity},
            {"feature.receipt.ReceiptFragment", R.layout.receipt_activity},
            {"feature.refer.ReferFragment", R.layout.refer_activity},
            {"feature.referral.ReferralActivity", R.layout.referral_activity},
            {"feature.referral.ScanQRCodeActivity", R.layout.scan_activity},
            {"feature.signin.FleetCodeActivity", R.layout.fleet_code_activity},
            {"feature.signin.SignInActivity", R.layout.signin_activity},
            {"feature.trip.NewBookFragment", R.layout.new_book_fragment},
            {"feature.trip.request.AddNewCardDialog", R.layout.dialog_card_management},
            {"feature.trip.request.AdditionalServicesDialog", R.layout.dialog_additional_services},
            {"feature.trip.request.FlightSelectionAdapter$ViewHolder", R.layout.flight_select_item},
            {"feature.trip.request.VehicleHorizontalScrollView", R.layout.vehicle_horizontal_scroll_view},
            {"feature.update.UpdateActivity", R.layout.update_activity},
    };

    @Test
    public void layoutsInflateWithTheAppThemeAndHoldWhatTheirBindingsRequire() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TypedValue accent = new TypedValue();
        // true follows attribute references, so data holds the final colour int to compare with
        // the resource.
        assertTrue(activity.getTheme().resolveAttribute(R.attr.colorAccent, accent, true));
        assertEquals(activity.getColor(R.color.colorAccent), accent.data);

        List<String> failures = new ArrayList<>();
        // The path is relative to the working directory, so the test must run from the module
        // folder; elsewhere list returns null and the next line throws.
        String[] files = new File("src/main/res/layout").list();
        // A floor of 60 files keeps an empty or wrong folder from passing with nothing inflated.
        assertTrue(files.length > 60);
        for (String file : files) {
            // File name minus extension is the resource name. An unknown name gives identifier 0,
            // and inflate then throws a RuntimeException that is recorded here.
            String name = file.replace(".xml", "");
            try {
                inflate(activity, activity.getResources().getIdentifier(name, "layout", activity.getPackageName()));
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are collected; a layout that inflates to no children
                // fails the assertion in inflate, an Error, and stops the test at once.
                failures.add("layout " + name + ": " + e);
            }
        }

        // The static theUnsafe field holds the sun.misc.Unsafe instance, read with get(null) once
        // access is allowed.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        for (Object[] row : BINDINGS) {
            // Nested targets keep their $ in the name, e.g. PromoAdapter$ViewHolder_ViewBinding; a
            // missing class throws ClassNotFoundException, which is not caught.
            Class<?> binding = Class.forName("com.mivitra.taxi.client." + row[0] + "_ViewBinding");
            // Starts from the first constructor and switches to any two-parameter one (target,
            // source view); with several, the last wins.
            Constructor<?> constructor = binding.getConstructors()[0];
            for (Constructor<?> candidate : binding.getConstructors()) {
                constructor = candidate.getParameterCount() == 2 ? candidate : constructor;
            }
            // The binding fills the target's fields; the target's own constructor is not needed.
            Object target = unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, constructor.getParameterTypes()[0]);
            // The FrameLayout parent is passed as the source view, so the binding searches the
            // whole inflated tree. InvocationTargetException wraps whatever the binding's
            // constructor threw, for a missing view or a wrong type alike, and its message is
            // recorded.
            try {
                constructor.newInstance(target, inflate(activity, (Integer) row[1]));
            } catch (InvocationTargetException e) {
                failures.add(row[0] + ": " + e.getCause().getMessage());
            }
        }
        // Fails once, with each layout or binding problem on its own line.
        if (!failures.isEmpty()) {
            fail(String.join("\n", failures));
        }
    }

    /**
     * Inflates into a fresh FrameLayout with attachToRoot true, so layouts whose root is a merge
     * tag also inflate. It returns the parent, not the inflated root, and requires at least one
     * child.
     */
    private static FrameLayout inflate(AppCompatActivity activity, int layout) {
        FrameLayout parent = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(layout, parent, true);
        assertTrue(parent.getChildCount() > 0);
        return parent;
    }
}

/*
 * Runs the About screen: a version label, support email and phone links, a tappable terms/privacy
 * sentence and, when the session holds a non-default about setting, a web page shown in place of
 * the static layout. onViewCreated fills the views once. The handlers that
 * AboutFragment_ViewBinding wires to clicks then open email choosers, place calls or start
 * TermOfUseActivity. Each call action checks CALL_PHONE first and, if it is missing, requests it
 * with its own request code, so onRequestPermissionsResult can rerun that same action after a
 * grant.
 */
package com.mivitra.taxi.client.feature.about;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxi.client.core.util.JustifiedTextView;
import com.mivitra.xcar.R;

import unnamed.AppSettings;
import unnamed.BaseFragment;
import unnamed.DeviceDbHelper;
import unnamed.MessageDialogs;
import unnamed.SessionManager;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.app_version)
    TextView mAppVersion;

    @BindView(R.id.txtTermsOfUser)
    TextView mTermsOfUser;

    @BindView(R.id.tvIfYou)
    TextView tvIfYou;

    @BindView(R.id.txtWebsite)
    TextView txtWebsite;

    @BindView(R.id.tvTextIF)
    TextView tvTextIF;

    @BindView(R.id.wvAbout)
    WebView wvAbout;

    @BindView(R.id.rlOldFlow)
    RelativeLayout rlOldFlow;

    @BindView(R.id.txtEmailSupport2)
    TextView txtEmailSupport2;

    @BindView(R.id.txtHotlineAbout)
    TextView txtHotlineAbout;

    @BindView(R.id.llContainPhoneSupport)
    LinearLayout llContainPhoneSupport;

    /**
     * Looked up in onViewCreated through the activity's view tree rather than the fragment's root
     * view, so the layout holding justiText must already be attached to the activity.
     */
    JustifiedTextView justifiedTextView;
    /**
     * Set in onViewCreated by trimming the support resource, and read later by
     * onEmailSupportClick; when it is empty, tvTextIF is hidden.
     */
    String emailSupport;
    /**
     * The three request codes must stay distinct, because onRequestPermissionsResult chooses which
     * call to retry by matching them.
     */
    private final int hotlineRequestCode = 102;
    private final int phoneSupportRequestCode = 103;
    private final int callRequestCode = 104;

    @Override
    public int getLayoutId() {
        return R.layout.about_activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.menu_about);
        Activity act = getActivity();
        assert act != null;
        AppSettings.AboutSetting aboutObject = SessionManager.getInstance(act).getAboutSetting();
        // The web flow is used only when a setting exists and its pax app is not marked default;
        // otherwise the old layout stays visible and the WebView keeps its layout visibility.
        if (aboutObject != null && !aboutObject.getPaxApp().isDefaultContent()) {
            wvAbout.setVisibility(View.VISIBLE);
            rlOldFlow.setVisibility(View.GONE);
            // The client is set before the progress dialog opens and the load starts, so that
            // onPageFinished is the point that closes the dialog.
            wvAbout.setWebViewClient(new WebViewClient(){
                public void onPageFinished(WebView view, String url) {
                    MessageDialogs.closeMessage();
                }
            });
            MessageDialogs.showProgress(act);
            wvAbout.getSettings().setJavaScriptEnabled(true);
            String domain = DeviceDbHelper.getInstance(act).getImageUrl();
            // The base image URL and the relative path are joined with no separator added, so one
            // of the two must supply the slash.
            String url = domain + aboutObject.getPaxApp().getUrl();
            wvAbout.loadUrl(url);
        }

        // the support address sits inside the markup of the string resource
        String supportText = getResources().getString(R.string.app_email_support);
        // Drops the first 21 and the last 15 characters of the raw resource; for a 40-character
        // string this keeps characters 21 to 24, four in all. A resource shorter than 36
        // characters would make substring throw.
        emailSupport = supportText.substring(21, supportText.length() - 15);
        String version = getResources().getString(R.string.app_version);

        version = version + " 4.6.2801 (R11017)";

        mAppVersion.setText(version);


        int linkColor = getColorCompat(R.color.link_color);
        // The link colour int is passed in its decimal string form as the resource's format
        // argument, and the formatted markup is then parsed with Html.fromHtml.
        tvIfYou.setText(Html.fromHtml(getString(R.string.app_email_support, String.valueOf(linkColor))));
        justifiedTextView = act.findViewById(R.id.justiText);
        String content = getString(R.string.app_text_rule);
        justifiedTextView.setText(content);
        if ("xcar".equals("taxigroup")) {
            txtEmailSupport2.setVisibility(View.VISIBLE);
            txtHotlineAbout.setVisibility(View.VISIBLE);
            txtHotlineAbout.append(" " + getString(R.string.hotlineNumber));
            txtEmailSupport2.setText(Html.fromHtml(getResources()
                    .getString(R.string.app_email_support2, String.valueOf(linkColor))));
        }
        if (TextUtils.isEmpty(emailSupport)) {
            tvTextIF.setVisibility(View.GONE);
        }
        // Without a movement method, links inside txtWebsite would render but ignore taps.
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());

        applyTermsText(mTermsOfUser);

        onViewsReady();

        String phone = getString(R.string.phone_number_support);
        // The phone support row is made visible only when a number is configured; an empty
        // resource leaves the row as the layout defines it.
        if(!TextUtils.isEmpty(phone)){
            llContainPhoneSupport.setVisibility(View.VISIBLE);
        }

        if ("xcar".equalsIgnoreCase("avispax")) {
            TextView phoneSupport2 = ButterKnife.findById(view, R.id.tvPhoneSupport2);
            if (phoneSupport2 != null) {
                phoneSupport2.setOnClickListener(this::onSupportCallClick);
            }
        }
    }

    /**
     * Method-reference target for the optional second phone view, so the click goes through the
     * same permission check as the other calls.
     */
    private void onSupportCallClick(View view) {
        callFixedNumber();
    }

    /**
     * When the permission is missing, this only requests it; onRequestPermissionsResult calls this
     * method again after a grant with callRequestCode.
     */
    private void callFixedNumber () {
        String phone = "+86 215-255-9798";
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + phone));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, callRequestCode);
        } else {
            startActivity(callIntent);
        }
    }

    @OnClick(R.id.tvPhoneSupport)
    public void onPhoneSupportClick () {
        String phone = getString(R.string.phone_number_support);
        if(TextUtils.isEmpty(phone)) return;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + phone));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, phoneSupportRequestCode);
        }else{
            startActivity(callIntent);
        }
    }


    /**
     * Builds please_read + termsOfUse + and_text + privacy + get_more in order. Each span's start
     * is taken as builder.length() minus the piece just appended, so every span must be set right
     * after its own append.
     */
    private void applyTermsText(TextView view){
        int privacyLineColor = (Color.WHITE);
        boolean isYugo = "xcar".equalsIgnoreCase("yugo");
        if (isYugo) {
            privacyLineColor = Color.BLACK;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.please_read));

        //term of use
        builder.append(getString(R.string.title_termsOfUse));

        ClickableSpan clickableSpanTermsOfUser = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onTermsOfUserClick();
            }
        };
        // For example, with "Please read " (12 chars) and "Terms of Use" (12 chars), the terms
        // span covers 12 to 24.
        builder.setSpan(clickableSpanTermsOfUser, builder.length() - getString(R.string.title_termsOfUse).length(), builder.length(), 0);
        //and

        builder.append(getString(R.string.and_text));
        ForegroundColorSpan privacyLineSpan = new ForegroundColorSpan(privacyLineColor);
        // Starts where the terms link ends and stops at the current length, so it colours only
        // and_text; in the example above, " and " gives 24 to 29.
        builder.setSpan(privacyLineSpan, getString(R.string.title_termsOfUse).length() + getString(R.string.please_read).length(), builder.length(), 0);
        //privacy
        builder.append(getString(R.string.privacy));
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onPrivacyClick();
            }
        };
        builder.setSpan(clickableSpanPrivacy, builder.length() - getString(R.string.privacy).length(), builder.length(), 0);

        builder.append(getString(R.string.get_more));
        // LinkMovementMethod is what routes taps to the ClickableSpans; the text is set as
        // SPANNABLE so the spans are kept.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @OnClick(R.id.txtHotlineAbout)
    protected void onHotlineClick() {
        String phone = "tel: " + getString(R.string.hotlineNumber);
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, hotlineRequestCode);
        }else{
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each branch checks permissions.length before it reads grantResults[0], so an empty
        // result, such as a cancelled prompt, falls through to super without an index error. A
        // denial falls through the same way, and no call is made.
        if ((requestCode == hotlineRequestCode) && (permissions.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            onHotlineClick();
        } else if ((requestCode == phoneSupportRequestCode) && (permissions.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            onPhoneSupportClick();
        } else if ((requestCode == callRequestCode) && (permissions.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            callFixedNumber ();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.txtEmailSupport2)
    protected void onEmailSupport2Click() {
        String supportText = getResources().getString(R.string.app_email_support2);
        // Applies the same 21/15 trim as onViewCreated, but to the second support resource, and
        // recomputes it on each click.
        String emailSupport2 = supportText.substring(21, supportText.length() - 15);
        Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
        sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailSupport2});
        // Subject and body are left empty; the rfc822 type restricts the chooser to apps that
        // accept that MIME type.
        sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, "");
        sendEmail.setType("message/rfc822");
        startActivity(Intent.createChooser(sendEmail, "Choose an Email client :"));
    }

    @OnClick(R.id.tvIfYou)
    protected void onEmailSupportClick() {
        Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
        sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailSupport});
        sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, "");
        sendEmail.setType("message/rfc822");
        startActivity(Intent.createChooser(sendEmail, "Choose an Email client :"));
    }


    /**
     * Starts TermOfUseActivity with fromAction 1, and only when link_term is non-empty; with no
     * link, the tap does nothing.
     */
    public void onTermsOfUserClick() {
        if(!TextUtils.isEmpty(getString(R.string.link_term))){
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

    /**
     * Same as the terms handler, but passes fromAction 2, which TermOfUseActivity treats as the
     * privacy page.
     */
    protected void onPrivacyClick() {
        if(!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }
}

/*
 * Builds the About screen: it inflates the layout, renders the info string as HTML and shows the
 * app's version name. It also wires the terms-of-use and privacy-policy labels so that a tap first
 * reports the click to MessageBus and then opens the matching fixed web address with a view
 * intent.
 */
package com.branorix.pogoda.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.utils.GemiusHelper;

import pl.privozo.pogoda.R;

public class AboutFragment extends Fragment {

    private static final String URL_TERMS_OF_USE = "http://company.example/terms";
    private static final String URL_PRIVACY_POLICY = "http://company.example/privacy-policy";

    private View mRootView;

    private TextView mInfo;
    private TextView mTermsOfUse;
    private TextView mPrivacyPolicy;
    private TextView mVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root takes no layout parameters from the container;
        // every view looked up below comes from this tree.
        mRootView = inflater.inflate(R.layout.about_fragment, null);

        mInfo = (TextView) mRootView.findViewById(R.id.about_info_text);
        mTermsOfUse = (TextView) mRootView.findViewById(R.id.about_terms_of_use);
        mPrivacyPolicy = (TextView) mRootView.findViewById(R.id.about_privacy_policy);
        mVersion = (TextView) mRootView.findViewById(R.id.about_version);

        //read the info text as html
        String infoText = getString(R.string.about_info_text);
        // The string resource holds HTML markup, so it is converted to styled text rather than
        // shown as raw tags.
        mInfo.setText(Html.fromHtml(infoText));

        mTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedTermsOfUse();
            }
        });

        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedPrivacyPolicy();
            }
        });

        // The version line needs the installed package's versionName; if the package lookup fails,
        // the line is hidden rather than left empty.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = getActivity().getString(R.string.about_version, pInfo.versionName);
            mVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            mVersion.setVisibility(View.GONE);
        }

        // Runs each time the view is created, so returning to this screen sends the request again.
        GemiusHelper.sendPartialRequest(getContext());

        return mRootView;
    }

    private void launchInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Protected so a subclass can change what a tap does; the click is reported before the browser
     * is launched.
     */
    protected void onClickedTermsOfUse() {
        MessageBus.INSTANCE.termsOfUseBtnClicked();
        launchInBrowser(URL_TERMS_OF_USE);
    }

    protected void onClickedPrivacyPolicy() {
        MessageBus.INSTANCE.privacyPolicyBtnClicked();
        launchInBrowser(URL_PRIVACY_POLICY);
    }

}

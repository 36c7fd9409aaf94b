/*
 * Fragment that shows four blocks of company text and a button that opens an email composer. The
 * text is chosen by platform level. Below API 23 the old-SDK strings are parsed as HTML with
 * Html.fromHtml; newer versions set the string resources directly. Only the three lower views get
 * LinkMovementMethod, so taps on links work there but not in the top view.
 */
package ru.sc72.ksytal.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.sc72.ksytal.R;

public class CompanyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_manufacture, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView companyText1 = getView().findViewById(R.id.text_top);
        TextView companyText2 = getView().findViewById(R.id.text_bottom1);
        TextView companyText3 = getView().findViewById(R.id.text_bottom2);
        TextView companyText4 = getView().findViewById(R.id.text_bottom3);

        // A movement method is set on these three views only. Links in text_top are therefore not
        // tappable.
        companyText2.setMovementMethod(LinkMovementMethod.getInstance());
        companyText3.setMovementMethod(LinkMovementMethod.getInstance());
        companyText4.setMovementMethod(LinkMovementMethod.getInstance());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Старые версии Android отображение ссылки программно.
            companyText1.setText(Html.fromHtml(getResources().getString(R.string.about_company_old_sdk)));
            companyText2.setText(Html.fromHtml(getResources().getString(R.string.about_company2_old_sdk)));
            companyText3.setText(Html.fromHtml(getResources().getString(R.string.about_company3_old_sdk)));
            companyText4.setText(Html.fromHtml(getResources().getString(R.string.about_company4_old_sdk)));
        } else {
            companyText1.setText(R.string.about_company);
            companyText2.setText(R.string.about_company2);
            companyText3.setText(R.string.about_company3);
            companyText4.setText(R.string.about_company4);
        }

        Button butsendEmail = getView().findViewById(R.id.send_email_manufacture);
        butsendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses. The
                // subject is prefilled and the body is left empty.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@vendor.example", null));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Пользователь приложения 'Кситал' платформа Андроид.");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                try {
                    // The intent is wrapped in an app picker. If no activity can take it,
                    // ActivityNotFoundException is caught and the tap has no visible effect.
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
    }

}

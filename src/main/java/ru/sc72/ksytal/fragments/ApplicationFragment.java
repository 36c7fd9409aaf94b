/*
 * Fragment that inflates a text layout, puts the about text in one view and picks one of two
 * warning strings by platform level.
 */
package ru.sc72.ksytal.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.sc72.ksytal.R;

/**
 * Shows the about-application text and a version-dependent warning.
 */
public class ApplicationFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView aboutText = getView().findViewById(R.id.text_sample);
        aboutText.setText(R.string.about_application);

        TextView warningTextView = getView().findViewById(R.id.warningTextView);
        // A link movement method lets links inside the warning text respond to taps. Without it
        // they would render but not be clickable.
        warningTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Below API 23 (Marshmallow) the old-SDK warning variant is shown. API 23 and newer get
        // the regular one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            warningTextView.setText(R.string.warning_new_application_old_sdk);
        } else {
            warningTextView.setText(R.string.warning_new_application);
        }
    }
}

/*
 * Inflates a fixed layout with text about the developer; it holds no data or state.
 */
package ru.sc72.ksytal.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.sc72.ksytal.R;

/**
 * Shows a short text about the app's developer.
 */
public class DeveloperFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.text_developer, container, false);
    }
}

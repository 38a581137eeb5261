/*
 * Inflates the splash layout and has no other logic. The view is not attached to the container at
 * inflate time, so the fragment machinery adds it.
 */
package com.jallalix.video.presentation.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaldator.video.R;

/** The splash shown over the home screen until HomeActivity dismisses it. */
public class SplashFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.px_splashscreen_activity, container, false);
    }
}

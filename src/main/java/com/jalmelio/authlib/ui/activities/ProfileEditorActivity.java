/*
 * Hosts a single profile-editing fragment chosen by the starting intent's data URI. The layout is
 * set before the base onCreate so the toolbar gets wired. ProfileBaseFragment.getInstance then
 * builds the fragment from the URI, and it replaces whatever is in the container.
 */
package com.jalmelio.authlib.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.ui.profile.ProfileBaseFragment;

public class ProfileEditorActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(AuthResource.layout.mxauth_profile_editor_activity);
        super.onCreate(savedInstanceState);
        showProfileFragment();
    }

    private void showProfileFragment(){
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without a data URI, the container stays empty.
        if(uri==null){
            return;
        }

        ProfileBaseFragment profileBaseFragment = ProfileBaseFragment.getInstance(uri);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(AuthResource.id.fragmentContainer, profileBaseFragment);
        t.commit();
    }
}

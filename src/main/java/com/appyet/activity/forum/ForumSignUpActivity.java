/*
 * Reuses the sign-in screen, shows the email field and relabels the button. newTask returns a
 * SignUpTask, which registers the account first and runs the sign-in steps only if the board
 * accepted it.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bima.app.R;

import ads.banner.ForumApi;

/**
 * Registers an account on the board of a forum module (ARG_MODULE_ID), then signs in with it and keeps it.
 */
public class ForumSignUpActivity extends ForumSignInActivity {

    public EditText emailText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sign_up);
        emailText = findViewById(R.id.email);
        emailText.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.submit)).setText(R.string.sign_up);
    }

    @Override
    public SignInTask newTask(String userName, String password) {
        // The email is trimmed but not required, so an empty one is passed to register.
        return new SignUpTask(userName, password, emailText.getText().toString().trim());
    }

    public class SignUpTask extends SignInTask {
        public final String email;

        public SignUpTask(String userName, String password, String email) {
            super(userName, password);
            this.email = email;
        }

        @Override
        public ForumApi.ApiResult doInBackground(Void... params) {
            // A failed registration is returned as it is and sign-in is not tried. register runs
            // outside the parent's try, so an exception here is not caught there.
            ForumApi.ApiResult registered = appContext.forumManager.register(forum.moduleId, userName, password, email);
            return registered.success ? super.doInBackground(params) : registered;
        }
    }
}

/*
 * Signs in to the board. Submit requires a user name, then runs the task from newTask, which
 * ForumSignUpActivity overrides. The task shows the progress bar, then loads the forum info, logs
 * in and loads the current user off the main thread. On success it stores the name and password
 * for this forum and finishes with RESULT_FIRST_USER; failures keep the screen open with a toast.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bima.app.R;

import ads.banner.ForumApi;
import app.common.BackgroundTask;
import app.core.data.forum.ForumInfo;
import app.ui.base.BaseActivity;
import app.util.PixelLog;

/**
 * Signs in to the board of a forum module (ARG_MODULE_ID) and keeps the account for the next starts.
 */
public class ForumSignInActivity extends BaseActivity {

    public ForumInfo forum;
    public EditText userNameText;
    public EditText passwordText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.sign_in);
        // Looked up once by ARG_MODULE_ID (0 when missing); the task later uses its moduleId.
        forum = appContext.forumManager.getForumInfo(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        userNameText = findViewById(R.id.user_name);
        passwordText = findViewById(R.id.password);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userNameText.getText().toString().trim())) {
                    userNameText.setError(getString(R.string.required));
                } else {
                    // The user name is trimmed, the password is taken as typed.
                    newTask(userNameText.getText().toString().trim(), passwordText.getText().toString()).execute();
                }
            }
        });
    }

    /**
     * The hook that lets a subclass run a different task with the same name and password.
     */
    public SignInTask newTask(String userName, String password) {
        return new SignInTask(userName, password);
    }

    public class SignInTask extends BackgroundTask<Void, Void, ForumApi.ApiResult> {
        public final String userName, password;

        public SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public void onPreExecute() {
            ((ProgressBar) findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        }

        @Override
        public ForumApi.ApiResult doInBackground(Void... params) {
            // This fresh result is what is returned when getForumInfo or login throws, carrying
            // the exception's message.
            ForumApi.ApiResult result = new ForumApi.ApiResult();
            try {
                appContext.forumManager.getForumInfo(forum.moduleId);
                result = appContext.forumManager.login(userName, password);
                if (result.success) {
                    // Runs only after a successful login. If it throws, the login's result is
                    // returned with the exception's message, and it still reports success.
                    appContext.forumManager.loadCurrentUser(forum.moduleId);
                }
            } catch (Exception ex) {
                PixelLog.logException(ex);
                result.message = ex.getMessage();
            }
            return result;
        }

        @Override
        public void onPostExecute(ForumApi.ApiResult result) {
            ((ProgressBar) findViewById(R.id.progress)).setVisibility(View.GONE);
            if (result.success) {
                // The account is stored only on success, so a failed attempt leaves the saved
                // account unchanged.
                appContext.preferences.setForumUserName(forum, userName);
                appContext.preferences.setForumPassword(forum, password);
                setResult(RESULT_FIRST_USER);
                finish();
            } else {
                // A null or empty message falls back to the standard error text.
                Toast.makeText(ForumSignInActivity.this, TextUtils.isEmpty(result.message) ? getString(R.string.standard_error_message)
                        : result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Lets the user fill in or change their name, log in with Facebook, or go to phone verification.
 * Every action reads and writes the user kept in PreferencesCache and passes it on through
 * SaveUser. On create it wires the buttons, sets up the Facebook login button and, if no user is
 * cached yet, requests one save and then keeps checking until a user appears. Views are filled
 * from the cached user on create and again on every resume. A single Handler runs all delayed
 * work, and onDestroy clears it.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.List;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.SaveUser;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class LoginActivity extends FragmentActivity {
    Button mPhoneNumberButton;
    Button mDoneButton;
    Button mCancelButton;
    LoginButton mFacebookButton;
    EditText mEditTextUserName;
    ImageView mProfileImageView;
    CallbackManager callbackManager;
    /**
     * One main-thread handler carries both the createUserIfNeeded rechecks and the Facebook
     * profile polling, so onDestroy can cancel all of them with one call.
     */
    Handler mHandler = new Handler();
    /**
     * Counts createUserIfNeeded runs while no user is cached; 0 means the first save has not been
     * requested yet.
     */
    private int mCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mFacebookButton = findViewById(R.id.login_button);
        mPhoneNumberButton = findViewById(R.id.login_phone_number);
        mEditTextUserName = findViewById(R.id.name_edit_text);
        mProfileImageView = findViewById(R.id.profile_image);
        mDoneButton = findViewById(R.id.done);
        mCancelButton = findViewById(R.id.cancel);
        setupFacebookSDK();
        initViewsForProfile();
        mPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name typed so far is stored before leaving for phone verification so it is
                // not lost; an empty field leaves the cached name as it was.
                if (!TextUtils.isEmpty(mEditTextUserName.getText().toString())) {
                    User user = PreferencesCache.getInstance().getUser();
                    user.setName(mEditTextUserName.getText().toString());
                    PreferencesCache.getInstance().putUser(user);
                }
                PhoneNumberVerificationActivity.startPhoneVerification(LoginActivity.this);
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done accepts only a non-empty name: it writes the name into the cached user,
                // passes the user on through SaveUser and closes the screen. An empty name shows a
                // toast and the screen stays open.
                if (!TextUtils.isEmpty(mEditTextUserName.getText())) {
                    User user = PreferencesCache.getInstance().getUser();
                    user.setName(mEditTextUserName.getText().toString());
                    PreferencesCache.getInstance().putUser(user);
                    SaveUser.saveUser(LoginActivity.this, false);
                    finish();
                } else
                    Toast.makeText(LoginActivity.this, "Please enter a valid username", Toast.LENGTH_LONG).show();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        createUserIfNeeded();
    }

    public static void startLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    private void setupFacebookSDK() {
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("user_friends");
        // Asks only for read permissions, the public profile and the friends list, which the login
        // button requests when tapped.
        mFacebookButton.setReadPermissions(permissions);
        callbackManager = CallbackManager.Factory.create();
        mFacebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("jordan", "Logged In");
                // Profile.getCurrentProfile can still be null right after a successful login, so
                // the name and picture are read by polling instead of here.
                checkIfProfileIsReady();
            }

            @Override
            public void onCancel() {
                Log.i("jordan", "test");

            }

            @Override
            public void onError(FacebookException exception) {
                Log.i("jordan", "onError");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so a phone number stored by PhoneNumberVerificationActivity
        // shows as soon as the user returns.
        initViewsForProfile();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rechecks and the profile polling end with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }


    private void initViewsForProfile() {
        User user = PreferencesCache.getInstance().getUser();
        if (user != null) {
            // A non-empty face field hides the Facebook button and loads the stored picture, if
            // there is one.
            if (!TextUtils.isEmpty(user.getFace())) {
                mFacebookButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(user.getPic())) {
                    Glide.with(this).load(user.getPic())
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontTransform()
                            .into(mProfileImageView);
                }
            }
            // This check runs last, so it settles the Facebook button: with a phone number the
            // button is shown and the phone button is hidden, even for a user whose face field is
            // set; without a phone number the button is hidden.
            if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                mPhoneNumberButton.setVisibility(View.GONE);
                mFacebookButton.setVisibility(View.VISIBLE);
            } else {
                mFacebookButton.setVisibility(View.GONE);
            }
            updateNameIfNeeded();
        }
    }

    // Saves the user once, then checks every 5 seconds (up to 10 times) until it is stored.
    private void createUserIfNeeded() {
        if (checkIfUserExists()) {
            updateNameIfNeeded();
        } else {
            // Only the first run asks SaveUser to save; later runs just check again. Trace: run 1
            // saves and sets the counter to 1, and each miss raises it by one. The run that takes
            // it to 11 posts nothing more, so at most ten rechecks, 5 seconds apart, follow the
            // first run.
            if (mCounter == 0)
                SaveUser.saveUser(this, false);
            mCounter++;
            if (mCounter <= 10) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createUserIfNeeded();

                    }
                }, 5000);
            }
        }
    }

    private void updateNameIfNeeded() {
        String name = PreferencesCache.getInstance().getUser().getName();
        // The placeholder name "Anonymous" is not copied into the field, which leaves it empty for
        // the user to fill.
        if (!"Anonymous".equals(name))
            mEditTextUserName.setText(name);
    }

    // Polls until the Facebook profile becomes available after login.
    private void checkIfProfileIsReady() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Profile fb = Profile.getCurrentProfile();
                // Each attempt re-posts itself 500 ms later while no profile exists. There is no
                // attempt limit; only onDestroy stops it.
                if (fb != null) {
                    // Once the profile exists, the user is saved with true as the second argument,
                    // and the field and image show the Facebook name and a 450 by 450 picture.
                    SaveUser.saveUser(LoginActivity.this, true);
                    mEditTextUserName.setText(fb.getName());
                    Glide.with(LoginActivity.this).load(fb.getProfilePictureUri(450, 450).toString())
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontTransform()
                            .into(mProfileImageView);
                }
                else {
                    checkIfProfileIsReady();

                }
            }
        }, 500);
    }

    private boolean checkIfUserExists() {
        // Any non-null cached user counts as existing, whatever its fields hold.
        User user = PreferencesCache.getInstance().getUser();
        if (user != null)
            return true;
        else {
            return false;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the login button's outcome reach the callback registered in
        // setupFacebookSDK; callbackManager is created in onCreate, so this relies on onCreate
        // having run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

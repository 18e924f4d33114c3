/*
 * Verifies a phone number typed by the user through Firebase PhoneAuthProvider. A non-empty number
 * starts verification and swaps the form for a progress bar. Success stores the number in the
 * cached user, saves it through SaveUser and closes the screen. Failure, or a code that is not
 * read in time, restores the form so the number can be sent again. On Android M and later, each
 * start asks for the contacts permission if it is missing.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.SaveUser;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class PhoneNumberVerificationActivity extends FragmentActivity {
    EditText editTextPhoneNumber;
    Button phoneNumberButton;
    ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_verification);
        phoneNumberButton = findViewById(R.id.verify_button);
        editTextPhoneNumber = findViewById(R.id.phone_number_edit_text);
        progressBar = findViewById(R.id.progress_bar);
        editTextPhoneNumber.requestFocus();
        phoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = editTextPhoneNumber.getText().toString();
                // An empty field shows a toast and starts nothing.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    sendPhoneVerification(phoneNumber);
                    // While the request runs, the field is hidden and the button disabled with its
                    // greyed background, so a second request cannot be sent. Each failure path
                    // undoes these same four changes.
                    editTextPhoneNumber.setVisibility(View.INVISIBLE);
                    phoneNumberButton.setEnabled(false);
                    phoneNumberButton.setBackground(ContextCompat.getDrawable(PhoneNumberVerificationActivity.this, R.drawable.button_background_disabled));
                    progressBar.setVisibility(View.VISIBLE);
                    // The progress bar is passed as the view for Utils.hideKeyboard; the text
                    // field has just been hidden.
                    Utils.hideKeyboard(PhoneNumberVerificationActivity.this, progressBar);
                }
                else
                    Toast.makeText(PhoneNumberVerificationActivity.this ,"Please enter valid phone number", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runtime permission checks exist only from Android M, so older versions skip this; 503 is
        // the request code the result will carry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 503);
        }
    }
    public static void startPhoneVerification(Activity activity) {
        Intent intent = new Intent(activity, PhoneNumberVerificationActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    void sendPhoneVerification(final String pn) {
        // The number goes to Firebase as typed, with a 60 second timeout for reading the code
        // automatically; passing this activity ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                pn, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        Toast.makeText(PhoneNumberVerificationActivity.this, "Verified phone number!!!", Toast.LENGTH_LONG).show();
                        User user = PreferencesCache.getInstance().getUser();
                        // The stored number is the one returned by
                        // Utils.phoeNumberWithOutCountryCode, not the typed string itself.
                        user.setPhoneNumber(Utils.phoeNumberWithOutCountryCode(pn));
                        PreferencesCache.getInstance().putUser(user);
                        // The cached user is updated first, so the save below and LoginActivity on
                        // resume both see the new number.
                        SaveUser.saveUser(PhoneNumberVerificationActivity.this, false);
                        finish();
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // Shows Firebase's own error text, then restores the form.
                        Toast.makeText(PhoneNumberVerificationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        editTextPhoneNumber.setVisibility(View.VISIBLE);
                        phoneNumberButton.setEnabled(true);
                        phoneNumberButton.setBackground(ContextCompat.getDrawable(PhoneNumberVerificationActivity.this, R.drawable.button_background));
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCodeAutoRetrievalTimeOut(String verificationId) {
                        // No code was read in time: the form comes back so the number can be sent again.
                        onVerificationFailed(new FirebaseException("The verification code did not arrive in time"));
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

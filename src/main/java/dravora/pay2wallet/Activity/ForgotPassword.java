/*
 * Starts password recovery by checking a mobile number with the server, then confirming it with an
 * SMS one-time code through the SendOtp verification library. The entered number is stored in
 * phoneStr and used by every later step. After the server accepts it, responceVerifyMobile builds
 * and starts a verification whose callbacks arrive on this class: onInitiated opens a full-screen
 * code dialog with a two-minute countdown, and onVerified opens NewPasswordActivity with the
 * number. The dialog, timer and verification are held as fields so the callbacks and button
 * listeners can reach the same objects.
 */
package dravora.pay2wallet.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dravora.pay2wallet.Models.NewResponseModel;
import dravora.pay2wallet.R;
import dravora.pay2wallet.WebServices.CallApi;

import com.msg91.sendotp.library.SendOtpVerification;
import com.msg91.sendotp.library.Verification;
import com.msg91.sendotp.library.VerificationListener;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener, VerificationListener {
    private ImageView back;
    private Button btn_submit;
    private EditText et_mobile;
    private TextView title;
    /**
     * Set by callForgotPassword and read later by the verification config, the dialog text and the
     * extra passed to NewPasswordActivity, so it must be set before any of those run.
     */
    private String phoneStr;

    private TextView tv_resend, tv_change, tv_phone_txt, tv_timer;
    private EditText et_otp;
    /**
     * Timer and dialog are created in onInitiated and may still be null when onVerified runs,
     * which is why that method checks them before use.
     */
    private CountDownTimer timer;
    private Dialog dialog;

    /**
     * Created only after the server accepts the number; the resend and verify buttons in the
     * dialog call methods on this object.
     */
    private Verification mVerification;
    public String TAG = "OTP_LOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        back = findViewById(R.id.back);
        btn_submit = findViewById(R.id.btn_submit);
        et_mobile = findViewById(R.id.et_mobile);

        title = findViewById(R.id.txt);
        title.setText("Forgot Password");

        back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_submit: {
                callForgotPassword();
            }
            break;
        }
    }

    /**
     * Requires a non-empty number of at least ten characters, then sends only the mobile number;
     * the reply is handled in responceVerifyMobile.
     */
    private void callForgotPassword() {
        phoneStr = et_mobile.getText().toString();
        if (phoneStr.isEmpty()) {
            et_mobile.setError(getResources().getString(R.string.enter_mobile_num));
            et_mobile.requestFocus();
            return;
        }
        if (phoneStr.length() < 10) {
            et_mobile.setError(getResources().getString(R.string.mobile_num_ten_digit));
            et_mobile.requestFocus();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phoneStr);

        new CallApi().requestVerifyMobile(this, map);
    }

    /**
     * Handles a status reply by clearing the number and closing this screen on success, or only
     * showing the message otherwise.
     */
    public void responceForgotPassword(NewResponseModel responceModel) {
        try {
            if (responceModel.getStatus() == 1) {
                et_mobile.setText("");
                customToast(responceModel.getMessage());
                finish();
            } else {
                customToast(responceModel.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }

    /**
     * On status 1 the number is sent for SMS verification; otherwise the server message is shown
     * and no code is sent. Exceptions are caught and their message is toasted.
     */
    public void responceVerifyMobile(NewResponseModel responceModel) {
        try {
            if (responceModel.getStatus() == 1) {
                // The number is given with a leading 91, the same prefix the dialog shows as +91.
                // Automatic reading is off, and the code length is set to 4, which matches the
                // four-character check on the submit button.
                mVerification = SendOtpVerification.createSmsVerification
                        (SendOtpVerification
                                        .config("91" + phoneStr)
                                        .context(this)
                                        .autoVerification(false)
                                        .httpsConnection(true)
                                        .expiry("5")
                                        .senderId("MBSOTP")
                                        .otplength("4")
                                        .message("##OTP## is Your verification code.")
                                        .build()
                                , this);
                // initiate starts sending the code; the library then reports back through
                // onInitiated or onInitiationFailed.
                mVerification.initiate();
            } else {
                customToast(responceModel.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }

    public void customToast(String message) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onInitiated(String response) {
        Log.d(TAG, "Initialized!" + response);
        dialog = new Dialog(ForgotPassword.this, R.style.FullScreenDialog);
        dialog.setContentView(R.layout.activity_otp);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setAttributes(p);
        dialog.show();

        tv_resend = dialog.findViewById(R.id.tv_resend);
        tv_change = dialog.findViewById(R.id.tv_change);
        tv_phone_txt = dialog.findViewById(R.id.tv_phone_txt);
        tv_timer = dialog.findViewById(R.id.tv_timer);
        et_otp = dialog.findViewById(R.id.et_otp);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);

        tv_phone_txt.setText("On +91 " + phoneStr);

        tv_timer.setVisibility(View.VISIBLE);
        tv_resend.setVisibility(View.GONE);

        // Counts down two minutes (120000 ms) in one-second ticks. Each tick splits the remaining
        // time into whole minutes and leftover seconds: 75000 ms gives 1 minute and 75 minus 60 =
        // 15 seconds, shown as "1 min, 15 sec".
        timer = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                tv_timer.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(l),
                        TimeUnit.MILLISECONDS.toSeconds(l) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))
                ));
            }

            @Override
            public void onFinish() {
                tv_timer.setText("0 min, 0 sec");
                tv_timer.setVisibility(View.GONE);
                tv_resend.setVisibility(View.VISIBLE);
            }
        }.start();

        // Closes the current dialog before asking for a new code by text; a later successful
        // initiation builds a new dialog.
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mVerification.resend("text");
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = et_otp.getText().toString();
                // Codes shorter than four characters are rejected locally; the rest are passed to
                // verify, whose result arrives in onVerified or onVerificationFailed.
                if (code.length() < 4) {
                    et_otp.setError("Enter 4 Digit Code");
                    et_otp.requestFocus();
                } else {
                    mVerification.verify(code);
                }
            }
        });

        // Stops the countdown and closes the dialog so another number can be entered on the main
        // screen.
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timer != null) {
                    timer.cancel();
                }

                dialog.dismiss();
            }
        });
    }

    @Override
    public void onInitiationFailed(Exception e) {
        Log.e(TAG, "Verification initialization failed: " + e.getMessage());
        customToast("Verification failed: " + e.getMessage());

    }

    @Override
    public void onVerified(String response) {
        // Stops the countdown first so its callbacks do not keep updating a dialog that is being
        // closed.
        if (timer != null) {
            timer.cancel();
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        Log.d(TAG, "Verified!\n" + response);
        Intent i = new Intent(ForgotPassword.this, NewPasswordActivity.class);
        // The verified number goes to NewPasswordActivity under the "mobile" key. This screen is
        // not finished here, so Back returns to it.
        i.putExtra("mobile", phoneStr);
        startActivity(i);
    }

    @Override
    public void onVerificationFailed(Exception e) {
        Log.e(TAG, "Verification failed: " + e.getMessage());
        customToast("Verification failed: " + e.getMessage());
    }

}

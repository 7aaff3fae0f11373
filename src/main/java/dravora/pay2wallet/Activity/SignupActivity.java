/*
 * Collects sign-up details, checks them, and registers the user only after the mobile number
 * passes an SMS one-time-code check. callSignup copies the form into the String fields and posts
 * them through CallApi.requestVerifyMobile. responceVerifyMobile, on status 2, builds and starts
 * the SendOtp verification, and its VerificationListener callbacks then drive a full-screen code
 * dialog. onVerified posts the same stored fields through CallApi.requestSignup, and
 * responceSignup closes the screen on status 1. The stored fields, dialog, timer and mVerification
 * are shared across these callbacks, so the code request must come before the dialog and the
 * verify step.
 */
package dravora.pay2wallet.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

public class SignupActivity extends AppCompatActivity implements View.OnClickListener, VerificationListener {

    private ImageView back;
    private Button btn_submit;
    private EditText et_fname;
    private EditText et_lname;
    private EditText et_mobile;
    private EditText et_password;
    private EditText et_cnf_password;
    private TextView tv_tnc;
    private TextView tv_signin;
    private TextView title;
    /**
     * Snapshot of the form taken when Submit is pressed. The phone number used for the code and
     * the later signup request both reuse these values instead of rereading the inputs, so edits
     * made after Submit are ignored until Submit is pressed again.
     */
    private String fnameStr;
    private String lnameStr;
    private String mobileStr;
    private String passwordStr;
    private String cnfPasswordStr;


    //OTP VERIFICATION CODE
    private EditText et_otp;
    private TextView tv_resend;
    private TextView tv_change;
    private TextView tv_phone_txt;
    private Dialog dialog;
    private TextView tv_timer;
    private CountDownTimer timer;
    /**
     * Created in responceVerifyMobile and used by the dialog's Submit and Resend handlers, which
     * exist only after onInitiated has run.
     */
    private Verification mVerification;
    public String TAG = "OTP_LOG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        back=findViewById(R.id.back);

        btn_submit=findViewById(R.id.btn_submit);
        et_fname=findViewById(R.id.et_fname);
        et_lname=findViewById(R.id.et_lname);
        et_mobile=findViewById(R.id.et_mobile);
        et_password=findViewById(R.id.et_password);
        et_cnf_password=findViewById(R.id.et_cnf_password);
        tv_tnc=findViewById(R.id.tv_tnc);
        tv_signin=findViewById(R.id.tv_signin);
        title=findViewById(R.id.txt);
        title.setText("Sign Up");


        // The sign-in link and the back arrow both just finish this screen.
        tv_signin.setOnClickListener(this);
        tv_tnc.setOnClickListener(this);
        back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                this.finish();
                break;

            case R.id.btn_submit:
                callSignup();
                break;

            case R.id.tv_signin:
                this.finish();
                break;

            case R.id.tv_tnc:
                openTermsAndCondition();
                break;

            default:
                break;
        }
    }

    private void openTermsAndCondition(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/bike/terms-condition"));
        startActivity(Intent.createChooser(intent, "Choose browser"));
    }

    /**
     * Checks the fields in form order and stops at the first failure, putting the error and focus
     * on that field, so only one error shows at a time. Empty checks come before length checks so
     * that an empty field gets its own message. Mobile length is a minimum only: 9 digits is
     * rejected and 12 is accepted. The password needs at least 6 characters and must equal the
     * confirmation exactly.
     */
    private void callSignup(){
        fnameStr=et_fname.getText().toString();
        lnameStr=et_lname.getText().toString();
        mobileStr=et_mobile.getText().toString();
        passwordStr=et_password.getText().toString();
        cnfPasswordStr=et_cnf_password.getText().toString();

        if (fnameStr.isEmpty()){
            et_fname.setError(getResources().getString(R.string.enter_first_name));
            et_fname.requestFocus();
            return;
        }

        if (lnameStr.isEmpty()){
            et_lname.setError(getResources().getString(R.string.enter_last_name));
            et_lname.requestFocus();
            return;
        }

        if (mobileStr.isEmpty()){
            et_mobile.setError(getResources().getString(R.string.enter_mobile_num));
            et_mobile.requestFocus();
            return;
        }

        if (mobileStr.length()<10){
            et_mobile.setError(getResources().getString(R.string.mobile_num_ten_digit));
            et_mobile.requestFocus();
            return;
        }

        if (passwordStr.isEmpty()){
            et_password.setError(getResources().getString(R.string.enter_password));
            et_password.requestFocus();
            return;
        }

        if (passwordStr.length()<6){
            et_password.setError(getResources().getString(R.string.min_six));
            et_password.requestFocus();
            return;
        }

        if (!passwordStr.equals(cnfPasswordStr)){
            et_cnf_password.setError(getResources().getString(R.string.confirm_password));
            et_cnf_password.requestFocus();
            return;
        }

        // Passing the checks does not register the user yet; this sends the details to the mobile
        // check, and registration waits until the code is verified.
        HashMap<String, String> map = new HashMap<>();
        map.put("fname", fnameStr);
        map.put("lname", lnameStr);
        map.put("mobile", mobileStr);
        map.put("password", passwordStr);

        new CallApi().requestVerifyMobile(SignupActivity.this, map);
    }

    /**
     * Status 1 shows the server message and closes the screen; any other status shows the message
     * and keeps the form open. Any exception, such as one from a null model, is shown as a toast
     * instead of propagating.
     */
    public void responceSignup(NewResponseModel responseModel) {
        try {
            if (responseModel.getStatus() == 1) {
                customToast(responseModel.getMessage());
                this.finish();
            } else {
                customToast(responseModel.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }

    /**
     * Uses the application context, so the toast can still show after this activity finishes.
     */
    public void customToast(String msg) {
        Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onInitiated(String response) {
        Log.d(TAG, "Initialized!" + response);

        // Each successful initiation builds a new full-screen dialog and replaces the dialog
        // field, and the code views below are looked up in it, not in the activity layout.
        dialog = new Dialog(this,R.style.FullScreenDialog);
        dialog.setContentView(R.layout.activity_otp);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        tv_resend=dialog.findViewById(R.id.tv_resend);
        tv_change=dialog.findViewById(R.id.tv_change);
        tv_phone_txt=dialog.findViewById(R.id.tv_phone_txt);
        tv_timer=dialog.findViewById(R.id.tv_timer);
        et_otp=dialog.findViewById(R.id.et_otp);
        Button btn=dialog.findViewById(R.id.btn_submit);

        // The shown +91 matches the 91 prefix used when the verification is configured.
        tv_phone_txt.setText("On +91 "+mobileStr);
        tv_timer.setVisibility(View.VISIBLE);
        tv_resend.setVisibility(View.GONE);

        // Counts down 120000 ms in 1000 ms ticks, which is two minutes. Each tick splits the time
        // left into whole minutes and leftover seconds: with 75000 ms left, minutes = 1 and
        // seconds = 75 - 60 = 15, giving "1 min, 15 sec". The Resend link stays hidden until the
        // countdown ends.
        timer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_timer.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                tv_timer.setText("0 min, 0 sec");
                tv_timer.setVisibility(View.GONE);
                tv_resend.setVisibility(View.VISIBLE);
            }
        }.start();

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current dialog is dismissed before the new text code is requested.
                dialog.dismiss();
                mVerification.resend("text");
            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects codes shorter than 4 characters, matching the otplength of 4 set on the
                // verification; longer input is passed to verify unchanged.
                if (et_otp.getText().toString().length()<4){
                    et_otp.setError("Enter 4 Digit Code");
                    et_otp.requestFocus();
                } else {
                    String otpStr=et_otp.getText().toString();
                    mVerification.verify(otpStr);
                }
            }
        });

        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling stops later ticks from writing to the dismissed dialog's timer view;
                // the user can then edit the form and press Submit again to restart the flow.
                if (timer!=null){
                    timer.cancel();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onInitiationFailed(Exception e) {
        // Only logs and shows a toast; nothing is retried here.
        Log.e(TAG, "Verification initialization failed: " + e.getMessage());

        customToast("Verification failed: " +  e.getMessage());
    }

    @Override
    public void onVerified(String response) {
        // The timer and dialog are only created in onInitiated, hence the null checks.
        if (timer!=null){
            timer.cancel();
        }

        if (dialog!=null){
            dialog.dismiss();
        }

        Log.d(TAG, "Verified!\n" + response);

        //OTP VERIFIED API CALL

        HashMap<String, String> map = new HashMap<>();
        map.put("fname", fnameStr);
        map.put("lname", lnameStr);
        map.put("mobile", mobileStr);
        map.put("password", passwordStr);

        new CallApi().requestSignup(SignupActivity.this, map);
    }

    @Override
    public void onVerificationFailed(Exception e) {
        Log.e(TAG, "Verification failed: " + e.getMessage());

        customToast("Verification failed: " +  e.getMessage());
    }

    /**
     * Status 2 is the only value that starts code verification; any other status shows the server
     * message and stops the flow there. The number gets a 91 prefix, auto verification is off so
     * the code must be typed in, and the code length is 4. This activity is passed as the
     * listener, so initiate() reports back through onInitiated or onInitiationFailed.
     */
    public void responceVerifyMobile(NewResponseModel responseModel) {
        try {
            if (responseModel.getStatus() == 2) {
                mVerification = SendOtpVerification.createSmsVerification(SendOtpVerification.config("91" + mobileStr)
                        .context(this)
                        .autoVerification(false)
                        .httpsConnection(true)
                        .expiry("5")
                        .senderId("MBSOTP")
                        .otplength("4")
                        .message("##OTP## is Your verification code.")
                        .build(), this);
                mVerification.initiate();
            } else {
                customToast(responseModel.getMessage());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }
}

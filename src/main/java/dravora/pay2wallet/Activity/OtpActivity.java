/*
 * Shows an OTP screen with resend and change links; change closes the screen, returning to the one
 * that opened it, and resend goes to resentOtp. The phone text and timer views are looked up but
 * get no listeners or content here.
 */
package dravora.pay2wallet.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import dravora.pay2wallet.R;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView tv_resend, tv_change, tv_phone_txt, tv_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        tv_resend = findViewById(R.id.tv_resend);
        tv_change = findViewById(R.id.tv_change);
        tv_phone_txt = findViewById(R.id.tv_phone_txt);
        tv_timer = findViewById(R.id.tv_timer);

        tv_resend.setOnClickListener(this);
        tv_change.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_resend:
                resentOtp();
                break;
            case R.id.tv_change:
                finish();
                break;
            default:
                break;
        }
    }

    private void resentOtp() {

    }
}

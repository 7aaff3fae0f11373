/*
 * Sets a new password for the mobile number passed in the "mobile" intent extra. The reset button
 * checks the new password and its confirmation, then sends the mobile and password through
 * CallApi.requestForgotPassword with this activity. The reply arrives in responceResetPassword: on
 * status 1 it opens LoginActivity as the only screen in the task, and otherwise it shows the
 * server's message.
 */
package dravora.pay2wallet.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dravora.pay2wallet.Models.NewResponseModel;
import dravora.pay2wallet.R;
import dravora.pay2wallet.WebServices.CallApi;

import java.util.HashMap;

public class NewPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    Button btn_reset;
    private EditText et_password, et_cnf_password;
    String mobileStr, passwordStr, cnfPasswordStr;
    ImageView back;
    TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);

        Intent intent = getIntent();
        // Without the extra, mobileStr stays null, and that null is sent as the "mobile" value,
        // since HashMap accepts null values.
        if (intent.hasExtra("mobile"))
            mobileStr = intent.getStringExtra("mobile");


        btn_reset = findViewById(R.id.btn_reset);
        et_password = findViewById(R.id.et_password);
        et_cnf_password = findViewById(R.id.et_cnf_password);
        back = findViewById(R.id.back);

        txt = findViewById(R.id.txt);
        txt.setText("Reset Password");
        back.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_reset:
                submitResetPassword();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void submitResetPassword() {
        passwordStr = et_password.getText().toString();
        cnfPasswordStr = et_cnf_password.getText().toString();

        // Checks run in order and stop at the first failing field, setting its error and moving
        // focus there.
        if (passwordStr.isEmpty()) {
            et_password.setError(getResources().getString(R.string.enter_password));
            et_password.requestFocus();
            return;
        }
        if (passwordStr.length() < 6) {
            et_password.setError(getResources().getString(R.string.min_six));
            et_password.requestFocus();
            return;
        }
        // Runs after the length checks, so the confirmation needs no rules of its own: "abc123"
        // against "abc124" is rejected here.
        if (!passwordStr.equals(cnfPasswordStr)) {
            et_cnf_password.setError(getResources().getString(R.string.confirm_password));
            et_cnf_password.requestFocus();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobileStr);
        params.put("password", passwordStr);

        new CallApi().requestForgotPassword(NewPasswordActivity.this, params);
    }

    /**
     * Called with the server reply; status 1 means success, and any exception, such as a null
     * reply, is shown as a toast.
     */
    public void responceResetPassword(NewResponseModel response) {

        try {

            if (response.getStatus() == 1) {// success case

                customToast(response.getMessage());
                startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
                // Removes this screen and those below it in the task, so back from LoginActivity
                // does not return to the reset flow.
                finishAffinity();
            } else {
                //failure case
                customToast(response.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }

    public void customToast(String msg) {
        Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}

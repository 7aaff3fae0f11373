/*
 * Changes the password of the logged-in user. The stored login record is read once in onCreate.
 * The old password, new password and confirmation are checked, then mobile, user_id, password and
 * old_password go through CallApi.requestChangePassword with this activity. responceChangePassword
 * closes the screen on status 1, or otherwise shows the server's message.
 */
package dravora.pay2wallet.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dravora.pay2wallet.Helper.CommonPreference;
import dravora.pay2wallet.Models.NewResponseModel;
import dravora.pay2wallet.Models.UsersModel;
import dravora.pay2wallet.R;
import dravora.pay2wallet.WebServices.CallApi;

import java.util.HashMap;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {


    Button btn_reset;
    private EditText et_old_password, et_password, et_cnf_password;
    String oldPasswordStr, passwordStr, cnfPasswordStr;
    private CommonPreference mPreference = new CommonPreference();
    private UsersModel usersModel;
    ImageView back;
    TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // submitChangePassword reads the mobile and id from this record, so a login record must
        // exist before this screen is used.
        usersModel = mPreference.getLoginSharedPref(ResetPasswordActivity.this);

        btn_reset = findViewById(R.id.btn_reset);
        et_old_password = findViewById(R.id.et_old_password);
        et_password = findViewById(R.id.et_password);
        et_cnf_password = findViewById(R.id.et_cnf_password);
        back = findViewById(R.id.back);
        txt = findViewById(R.id.txt);
        txt.setText("Change Password");

        back.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_reset:
                submitChangePassword();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void submitChangePassword() {
        oldPasswordStr = et_old_password.getText().toString();
        passwordStr = et_password.getText().toString();
        cnfPasswordStr = et_cnf_password.getText().toString();

        if (oldPasswordStr.isEmpty()) {
            et_old_password.setError(getResources().getString(R.string.enter_password));
            et_old_password.requestFocus();
            return;
        }
        // The old password follows the same rules as the new one, at least 6 characters, so a
        // shorter entry is rejected before any request is sent.
        if (oldPasswordStr.length() < 6) {
            et_old_password.setError(getResources().getString(R.string.min_six));
            et_old_password.requestFocus();
            return;
        }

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
        // Compared only after both length checks pass; the confirmation field has no separate
        // empty or length check.
        if (!passwordStr.equals(cnfPasswordStr)) {
            et_cnf_password.setError(getResources().getString(R.string.confirm_password));
            et_cnf_password.requestFocus();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", usersModel.getMobile());
        params.put("user_id", usersModel.getId());
        params.put("password", passwordStr);
        params.put("old_password", oldPasswordStr);

        new CallApi().requestChangePassword(ResetPasswordActivity.this, params);
    }

    public void responceChangePassword(NewResponseModel response) {

        try {

            if (response.getStatus() == 1) {// success case

                customToast(response.getMessage());
                // Returns to the previous screen; the stored login record is not changed here.
                finish();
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

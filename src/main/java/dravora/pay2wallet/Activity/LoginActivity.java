/*
 * Shows the login form, or goes straight to MainActivity when CommonPreference already holds a
 * login record. Pressing login checks the mobile number and password on the device, then passes
 * them to CallApi.requestLogin with this activity. The reply comes back through responceLogin. On
 * success it stores the returned user as the login record, saves or clears the remember-me record,
 * and opens MainActivity. A saved remember-me record fills in the fields and ticks the checkbox
 * the next time this screen is created.
 */
package dravora.pay2wallet.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dravora.pay2wallet.Helper.CommonPreference;
import dravora.pay2wallet.Models.NewResponseModel;
import dravora.pay2wallet.Models.UsersModel;
import dravora.pay2wallet.R;
import dravora.pay2wallet.WebServices.CallApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles clicks on the login button, the signup link and the forgot-password link, which onCreate
 * registers.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {


    private EditText et_username, et_password;
    private Button btn_login;
    private TextView tv_signup, tv_forgot_password;
    private AppCompatCheckBox checkbox;
    CommonPreference mPreference = new CommonPreference();
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // finish() does not return from onCreate, so the view setup below still runs after
        // MainActivity has been started.
        if (mPreference.getLoginSharedPref(LoginActivity.this) != null) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }

        tv_signup = findViewById(R.id.tv_signup);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        checkbox = findViewById(R.id.checkbox);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        tv_signup.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);

        // Fills the mobile and password fields from the record that resetFields wrote after an
        // earlier successful login with the box ticked.
        if (mPreference.getRememberPref(LoginActivity.this) != null) {
            UsersModel mRemberMe = mPreference.getRememberPref(LoginActivity.this);
            et_username.setText(mRemberMe.getMobile());
            et_password.setText(mRemberMe.getPassword());
            checkbox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                callLogin();
                break;
            case R.id.tv_signup:
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                break;
            case R.id.tv_forgot_password:
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
                break;
            default:
                break;
        }
    }

    private void callLogin() {

        String username = et_username.getText().toString();
        String password = et_password.getText().toString();

        // The checks run in order and stop at the first failure, which sets an error on that field
        // and moves focus to it.
        if (username.isEmpty()) {
            et_username.setError(getResources().getString(R.string.enter_mobile_num));
            et_username.requestFocus();
            return;
        }
        // Only a minimum length is checked: "98765" (5 chars) is rejected, while a 12-character
        // entry passes.
        if (username.length() < 10) {
            et_username.setError(getResources().getString(R.string.mobile_num_ten_digit));
            et_username.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            et_password.setError(getResources().getString(R.string.enter_password));
            et_password.requestFocus();
            return;
        }
        if (password.length() < 6) {
            et_password.setError(getResources().getString(R.string.min_six));
            et_password.requestFocus();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // No reply is handled here; CallApi is given this activity, and the result arrives in
        // responceLogin.
        new CallApi().requestLogin(LoginActivity.this, params);
    }

    /**
     * Only status 1 counts as success; any other status shows just the server's message and leaves
     * the fields untouched.
     */
    public void responceLogin(NewResponseModel response) {

        try {

            if (response.getStatus() == 1) {
                // success case
                JSONObject jsonObject = new JSONObject(gson.toJson(response.getResponse()));

                // The payload is turned into JSON by Gson and parsed back as a UsersModel, so any
                // payload type with matching field names becomes the stored login record.
                Type type = new TypeToken<UsersModel>() {
                }.getType();
                UsersModel loginData = gson.fromJson(jsonObject.toString(), type);
                mPreference.setLoginSharedPref(LoginActivity.this, loginData);

                customToast(response.getMessage());
                // Must run before the activity closes, since it reads the typed values into the
                // remember-me record before clearing the fields.
                resetFields();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Closes this activity and any below it in the task, so pressing back in
                // MainActivity does not return to the login form.
                finishAffinity();
            } else {
                //failure case
                customToast(response.getMessage());
            }
        } catch (Exception e) {
            // Any exception here, such as a reply whose payload cannot be turned into a
            // UsersModel, is shown as a toast with its message.
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }

    private void resetFields() {
        // A ticked box stores the mobile and password as typed; an unticked box passes null in
        // place of a record.
        if (checkbox.isChecked()) {

            UsersModel mRemberMe = new UsersModel();

            mRemberMe.setPassword(et_password.getText().toString());
            mRemberMe.setMobile(et_username.getText().toString());

            mPreference.setRememberPref(LoginActivity.this, mRemberMe);
        } else {

            mPreference.setRememberPref(LoginActivity.this, null);

        }

        et_username.setText("");
        et_password.setText("");
    }

    public void customToast(String msg) {
        // Uses the application context rather than the activity, which may already be finishing
        // when the toast shows.
        Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}

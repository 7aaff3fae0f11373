/*
 * Collects the details of a new bike service from a form, checks them in a fixed order and sends
 * them to the server through CallApi.requestSaveService. The service date is never typed: tapping
 * its field opens a date picker whose listener writes the chosen day back into that field. The
 * logged-in user is read from preferences in onCreate, and its id is added to every request. A
 * successful reply clears the form and opens MainActivity as a fresh start; any other reply only
 * shows the server's message.
 */
package dravora.pay2wallet.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dravora.pay2wallet.Helper.ApiConstant;
import dravora.pay2wallet.Helper.CommonPreference;
import dravora.pay2wallet.Helper.DatePickerFragment;
import dravora.pay2wallet.Models.NewResponseModel;
import dravora.pay2wallet.Models.UsersModel;
import dravora.pay2wallet.R;
import dravora.pay2wallet.WebServices.CallApi;

import java.util.Calendar;
import java.util.HashMap;

public class AddNewCardActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView back;
    TextView btn_save, txt;
    EditText et_name, et_mobile_num, et_bike_num, et_bike_company, et_bike_model, et_km, et_service_date;
    CommonPreference mPreference = new CommonPreference();
    /**
     * Logged-in user read from shared preferences when the screen is created; only its id is used,
     * as the request's user_id.
     */
    UsersModel usersModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_card);
        // Loaded before any listener is attached, so usersModel is already set whenever
        // callSaveData runs.
        usersModel = mPreference.getLoginSharedPref(AddNewCardActivity.this);
        btn_save = findViewById(R.id.btn_save);
        txt = findViewById(R.id.txt);
        back = findViewById(R.id.back);

        et_name = findViewById(R.id.et_name);
        et_mobile_num = findViewById(R.id.et_mobile_num);
        et_bike_num = findViewById(R.id.et_bike_num);
        et_bike_company = findViewById(R.id.et_bike_company);
        et_bike_model = findViewById(R.id.et_bike_model);
        et_km = findViewById(R.id.et_km);
        et_service_date = findViewById(R.id.et_service_date);

        txt.setText("Add New Service");

        back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        et_service_date.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save: {
                callSaveData();
            }
            break;
            case R.id.et_service_date:
                showDatePicker();
                break;
        }
    }

    /**
     * Reads every field first, then checks them top to bottom and stops at the first failure: it
     * sets an error on that field, focuses it and sends nothing. Only when all checks pass is the
     * request built and sent.
     */
    private void callSaveData() {
        String name = et_name.getText().toString();
        String mobile = et_mobile_num.getText().toString();
        String bikeNum = et_bike_num.getText().toString();
        String bikeCompany = et_bike_company.getText().toString();
        String bikeModel = et_bike_model.getText().toString().trim();
        // After trimming, a blank model becomes "-", so the request always carries a non-empty
        // bike_model value.
        if (bikeModel.isEmpty()) bikeModel = "-";
        String km = et_km.getText().toString();
        String serviceDate = et_service_date.getText().toString();

        if (name.isEmpty()) {
            et_name.setError(getResources().getString(R.string.enter_name));
            et_name.requestFocus();
            return;
        }

        if (mobile.isEmpty()) {
            et_mobile_num.setError(getResources().getString(R.string.enter_mobile_num));
            et_mobile_num.requestFocus();
            return;
        }

        // Only a minimum length is enforced, so a 12-digit entry passes while a 9-digit one is
        // rejected; the text is not checked to be all digits.
        if (mobile.length() < 10) {
            et_mobile_num.setError(getResources().getString(R.string.mobile_num_ten_digit));
            et_mobile_num.requestFocus();
            return;
        }

        if (bikeNum.isEmpty()) {
            et_bike_num.setError(getResources().getString(R.string.enter_bike_num));
            et_bike_num.requestFocus();
            return;
        }

        if (bikeCompany.isEmpty()) {
            et_bike_company.setError(getResources().getString(R.string.enter_bike_company));
            et_bike_company.requestFocus();
            return;
        }

        if (bikeModel.isEmpty()) {
            et_bike_model.setError(getResources().getString(R.string.enter_bike_model));
            et_bike_model.requestFocus();
            return;
        }

        if (km.isEmpty()) {
            et_km.setError(getResources().getString(R.string.enter_km));
            et_km.requestFocus();
            return;
        }

        // The keys here are the parameter names the save request carries. next_date has no check,
        // so it is sent as an empty string when no date was picked.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("bike_num", bikeNum);
        map.put("bike_company", bikeCompany);
        map.put("bike_model", bikeModel);
        map.put("km", km);
        map.put("next_date", serviceDate);
        map.put("user_id", usersModel.getId());

        new CallApi().requestSaveService(this, map);
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();

        // The picker opens on today's date, passed as year, zero-based month and day arguments
        // along with the isDisableNext flag.
        final Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();

        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        args.putBoolean("isDisableNext", true);
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are zero-based, so the month is shifted by one before formatting:
            // picking 5 March 2024 gives dayOfMonth 5 and monthOfYear 2, which are passed to
            // convert as 5 and 3 and joined as day-month-year with the year appended unchanged.
            String date = ApiConstant.convert(dayOfMonth) + "-" + ApiConstant.convert(monthOfYear + 1) + "-" + year;
            et_service_date.setText(date);
        }
    };

    /**
     * Handles the save reply: status 1 means success, and any other status only shows the message.
     * An exception thrown here, for example by a null reply, is caught and its message is shown as
     * a toast.
     */
    public void responceSaveService(NewResponseModel responceModel) {
        try {
            if (responceModel.getStatus() == 1) {
                customToast(responceModel.getMessage());
                resetFields();
                startActivity(new Intent(AddNewCardActivity.this, MainActivity.class));
                // finishAffinity closes this screen and those below it in the task, so Back from
                // the new MainActivity does not return to the filled form.
                finishAffinity();
            } else {
                customToast(responceModel.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }

    private void resetFields() {
        et_name.setText("");
        et_mobile_num.setText("");
        et_bike_num.setText("");
        et_bike_company.setText("");
        et_bike_model.setText("");
        et_km.setText("");
        et_service_date.setText("");
    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    public void customToast(String message) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();

    }
}

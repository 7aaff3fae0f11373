/*
 * Edits an existing service record passed in as JSON and sends the changed values to the server
 * through CallApi.requestUpdateService. onCreate parses the record into sModel, binds the views,
 * then initView fills the form from it. The record's status decides whether the completion section
 * (service date, amount, next km) is shown and whether those fields are required when saving. On a
 * successful reply the app returns to MainActivity with this task's earlier screens closed.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dravora.pay2wallet.Helper.ApiConstant;
import dravora.pay2wallet.Helper.CommonPreference;
import dravora.pay2wallet.Helper.DatePickerFragment;
import dravora.pay2wallet.Models.NewResponseModel;
import dravora.pay2wallet.Models.ServicesModel;
import dravora.pay2wallet.Models.UsersModel;
import dravora.pay2wallet.R;
import dravora.pay2wallet.WebServices.CallApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

public class EditService extends AppCompatActivity implements View.OnClickListener {
    ImageView back;
    TextView btn_save, txt;
    EditText et_name, et_mobile_num, et_bike_num, et_bike_company, et_bike_model, et_km, et_service_date, et_amount, et_next_km ;
    LinearLayout ly_done;
    /**
     * Record being edited, parsed from the "data" extra. Its id selects the record on the server,
     * and its status controls which fields are shown and checked.
     */
    private ServicesModel sModel;
    private Gson gson = new Gson();
    private CommonPreference mPrefrnce = new CommonPreference();
    private UsersModel usersModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_service);
        usersModel = mPrefrnce.getLoginSharedPref(EditService.this);
        Intent intent = getIntent();
        // The TypeToken supplies the target type to Gson; if the extra is missing or cannot be
        // parsed into a record, sModel can be null.
        Type type = new TypeToken<ServicesModel>() {
        }.getType();
        sModel = gson.fromJson(intent.getStringExtra("data"), type);

        ly_done = findViewById(R.id.ly_done);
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
        et_amount = findViewById(R.id.et_amount);
        et_next_km = findViewById(R.id.et_next_km);

        txt.setText("Edit Service");

        back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        et_service_date.setOnClickListener(this);
        // Runs after every view is bound, because initView writes into those fields.
        initView();
    }

    /**
     * Copies the record into the form and returns without changes when there is no record. Status
     * 1 fills and shows the completion section; any other status clears those three fields and
     * hides the section with GONE, so it takes no space.
     */
    private void initView() {
        if (sModel == null) return;
        et_name.setText(sModel.getName());
        et_mobile_num.setText(sModel.getMobile());
        et_bike_num.setText(sModel.getBike_no());
        et_bike_company.setText(sModel.getBike_company());
        et_bike_model.setText(sModel.getBike_model());
        et_km.setText(sModel.getBike_km());

        if (sModel.getStatus() == 1) {
            et_service_date.setText(sModel.getService_date());
            // Prefixing with "" turns the amount and next km values into strings, because setText
            // is called here with text rather than a resource id.
            et_amount.setText("" + sModel.getAmount());
            et_next_km.setText("" + sModel.getBike_next_km());
            ly_done.setVisibility(View.VISIBLE);
        }else{
            et_service_date.setText("");
            et_amount.setText("");
            et_next_km.setText("");
            ly_done.setVisibility(View.GONE);
        }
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
     * Same first-failure-stops order as the add form for the shared fields, then two extra checks
     * that apply only when the record's status is 1.
     */
    private void callSaveData() {
        String name = et_name.getText().toString();
        String mobile = et_mobile_num.getText().toString();
        String bikeNum = et_bike_num.getText().toString();
        String bikeCompany = et_bike_company.getText().toString();
        String bikeModel = et_bike_model.getText().toString();
        String km = et_km.getText().toString();
        String serviceDate = et_service_date.getText().toString();
        String amount = et_amount.getText().toString();
        String nextKm = et_next_km.getText().toString();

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

        // Next km and service date are required only when status is 1, the case in which their
        // section is visible. For other statuses they are sent as empty strings.
        if (nextKm.isEmpty() && sModel.getStatus() == 1) {
            et_next_km.setError(getResources().getString(R.string.enter_next_km));
            et_next_km.requestFocus();
            return;
        }
        if (serviceDate.isEmpty() && sModel.getStatus() == 1) {
            // The date field is only filled by the picker, so a toast is shown instead of setting
            // an error and requesting focus as the other checks do.
            Toast.makeText(getApplication(), getResources().getString(R.string.enter_sevice_date), Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The numeric id is turned into a string so it fits the String-to-String map.
        map.put("id", sModel.getId() + "");
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("bike_num", bikeNum);
        map.put("bike_company", bikeCompany);
        map.put("bike_model", bikeModel);
        map.put("km", km);
        map.put("next_date", serviceDate);
        // amount is never checked, so it may be sent empty even when status is 1.
        map.put("amount", amount);
        map.put("next_km", nextKm);
        map.put("user_id", usersModel.getId());

        new CallApi().requestUpdateService(this, map);
    }

    /**
     * Opens the shared date picker on today's date, passing the same arguments and flag as the add
     * form, with ondate as the callback.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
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
            // Adds one to the zero-based month before formatting as day-month-year; for example 31
            // December 2024 arrives as monthOfYear 11 and is passed to convert as 12.
            String date = ApiConstant.convert(dayOfMonth) + "-" + ApiConstant.convert(monthOfYear + 1) + "-" + year;

            et_service_date.setText(date);
        }
    };

    /**
     * On status 1 it shows the message, opens MainActivity and closes this task's earlier screens
     * with finishAffinity; otherwise it only shows the message. Exceptions, such as a null reply,
     * are caught and their message is toasted.
     */
    public void responceUpdateService(NewResponseModel responceModel) {
        try {
            if (responceModel.getStatus() == 1) {
                customToast(responceModel.getMessage());
                startActivity(new Intent(EditService.this, MainActivity.class));
                finishAffinity();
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
}

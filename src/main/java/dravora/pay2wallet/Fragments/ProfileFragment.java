/*
 * Shows the logged-in user's stored details and lets them edit first name, last name, mobile
 * number and shop name. updateProfile checks the fields and sends them with the user id through
 * CallApi. responceUpdateProfile, on status 1, copies the submitted values into the user model,
 * saves it back to preferences, and redraws the screen from what was saved.
 */
package dravora.pay2wallet.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private EditText et_fname, et_lname, et_mobile, et_shop;
    private Context context;
    private Button btn_submit;
    private TextView tv_latter, tv_name, tv_mobile;
    /**
     * Hold the values sent in the last valid update, so the response handler stores what was
     * submitted even if the fields change while waiting.
     */
    private String fnameStr, shopStr, mobileStr, lnameStr;
    private UsersModel usersModel;
    private CommonPreference preference = new CommonPreference();
    private CallApi callApi = new CallApi();
    private Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        context = getActivity();
        usersModel = preference.getLoginSharedPref(getActivity());
        btn_submit = view.findViewById(R.id.btn_submit);
        et_fname = view.findViewById(R.id.et_fname);
        et_lname = view.findViewById(R.id.et_lname);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_shop = view.findViewById(R.id.et_shop);
        tv_latter = view.findViewById(R.id.tv_latter);
        tv_name = view.findViewById(R.id.tv_name);
        tv_mobile = view.findViewById(R.id.tv_mobile);
        initView();
        btn_submit.setOnClickListener(this);
        return view;
    }

    /**
     * Reloads the user from preferences each time, so after a save it shows exactly what was
     * stored.
     */
    private void initView() {
        usersModel = preference.getLoginSharedPref(getActivity());
        // charAt(0) needs both stored names to be non-empty. A first name "Ab" and last name "Cd"
        // show "AC".
        tv_latter.setText(usersModel.getFname().charAt(0) + "" + usersModel.getLname().charAt(0));
        tv_name.setText(usersModel.getFname() + " " + usersModel.getLname());
        tv_mobile.setText(usersModel.getMobile());
        et_mobile.setText(usersModel.getMobile());
        et_fname.setText(usersModel.getFname());
        et_lname.setText(usersModel.getLname());
        et_shop.setText(usersModel.getS_name());
    }

    private void updateProfile() {
        fnameStr = et_fname.getText().toString();
        lnameStr = et_lname.getText().toString();
        mobileStr = et_mobile.getText().toString();
        shopStr = et_shop.getText().toString();
        // Checks run in order and stop at the first failure, so only one field gets an error and
        // focus per tap.
        if (fnameStr.isEmpty()) {
            et_fname.setError(getResources().getString(R.string.enter_first_name));
            et_fname.requestFocus();
        } else if (lnameStr.isEmpty()) {
            et_lname.setError(getResources().getString(R.string.enter_last_name));
            et_lname.requestFocus();
        } else if (mobileStr.isEmpty()) {
            et_mobile.setError(getResources().getString(R.string.enter_mobile_num));
            et_mobile.requestFocus();
        } else if (mobileStr.length() < 10) {
            et_mobile.setError(getResources().getString(R.string.mobile_num_ten_digit));
            et_mobile.requestFocus();
        } else if (shopStr.isEmpty()) {
            et_shop.setError(getResources().getString(R.string.enter_shop_name));
            et_shop.requestFocus();
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("fname", fnameStr);
            hashMap.put("lname", lnameStr);
            hashMap.put("mobile", mobileStr);
            hashMap.put("shop", shopStr);
            // The user id comes from the model loaded when the view was created.
            hashMap.put("user_id", usersModel.getId());
            callApi.requestUpdateProfile(this, hashMap);
        }
    }

    public void responceUpdateProfile(NewResponseModel responseModel) {
        try {
            if (responseModel.getStatus() == 1) {
                customToast(responseModel.getMessage());
                usersModel.setFname(fnameStr);
                usersModel.setLname(lnameStr);
                usersModel.setMobile(mobileStr);
                usersModel.setS_name(shopStr);
                // The model must be updated and saved before initView, because initView reads from
                // preferences rather than from this object.
                preference.setLoginSharedPref(getActivity(), usersModel);
                initView();
            } else {
                customToast(responseModel.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
    }

    /**
     * Relies on the context stored in onCreateView.
     */
    public void customToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                updateProfile();
                break;
        }
    }
}

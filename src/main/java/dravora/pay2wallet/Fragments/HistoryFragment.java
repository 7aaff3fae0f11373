/*
 * Shows the logged-in user's service history as a paged list with a date filter. populateData asks
 * for the first page. Scrolling to the last row runs loadMore, which adds a null row at the end
 * and asks for the next page. responceSeviceList removes that null row when isFirstLoad is false,
 * then appends the parsed rows and updates total. isLoading stops a new request while one is
 * pending. Submitting the filter dialog resets page, total and the list, then starts again from
 * page 1 with createdStr and serviceStr sent on every request.
 */
package dravora.pay2wallet.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dravora.pay2wallet.Activity.AddNewCardActivity;
import dravora.pay2wallet.Adapters.ServicesHistoryAdapter;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    View view;
    private RecyclerView recyclerView;
    /**
     * Set to true whenever a page request starts and back to false by responceSeviceList once a
     * success or refusal is handled, so the scroll listener cannot start a second request at the
     * same time.
     */
    boolean isLoading = false;
    private ServicesHistoryAdapter recyclerViewAdapter;
    private ArrayList<ServicesModel> rowsArrayList;
    private Context context;
    private Dialog mDialog;
    private Gson gson = new Gson();
    private CommonPreference mPrefrence = new CommonPreference();
    private CallApi callApi = new CallApi();
    private UsersModel usersModel;
    private TextView tv_no_data;
    /**
     * One-based page number. loadMore increments it before sending, so the first scroll-triggered
     * request asks for page 2, and submitting the filter puts it back to 1.
     */
    private int page = 1;
    /**
     * Compared with the list size to decide whether another page may be requested. It is set to
     * the loaded row count, plus one while the last page brought rows, after each response.
     */
    private int total = 0;
    CardView card_add;
    private ImageView img_filter, img_clear1,img_clear2;
    private EditText et_created, et_service,et_service_date;

    private EditText et_date;
    /**
     * Filter values sent as "created" and "service" with every page request; they change only when
     * the filter dialog is submitted.
     */
    String createdStr = "", serviceStr = "";
    /**
     * Writes the picked date as day-month-year into whichever field et_date points to at that
     * moment, so the click handler must set et_date before the picker opens.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month_of_year, int day_of_month) {
            // DatePicker months count from zero, so January arrives as 0 and is passed to convert
            // as 1.
            String date = ApiConstant.convert(day_of_month) + "-" + ApiConstant.convert(month_of_year + 1) + "-" + year;
            et_date.setText(date);
        }
    };
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);
        usersModel = mPrefrence.getLoginSharedPref(getActivity());
        context = getActivity();
        tv_no_data = view.findViewById(R.id.tv_no_data);
        img_filter = view.findViewById(R.id.img_filter);
        card_add = view.findViewById(R.id.card_add);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The list must exist before initAdapter hands it to the adapter, and the adapter then
        // shows this same list as responses fill it.
        rowsArrayList = new ArrayList<>();
        populateData();
        initAdapter();
        initScrollListener();
        card_add.setOnClickListener(this);
        img_filter.setOnClickListener(this);
        return view;

    }

    /**
     * Requests the current page with isFirstLoad true, so the response handler does not try to
     * remove a placeholder row.
     */
    private void populateData() {
        tv_no_data.setVisibility(View.GONE);
        isLoading = true;
        HashMap hashMap = new HashMap<>();
        hashMap.put("user_id", usersModel.getId());
        hashMap.put("page", page + "");
        hashMap.put("created", createdStr);
        hashMap.put("service", serviceStr);
        hashMap.put("list", "history");
        callApi.requestSeviceList(this, hashMap, true);
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAdapter = new ServicesHistoryAdapter(getActivity(), rowsArrayList);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // Loads more only when the last row is fully visible and total is above the
                    // row count. For example, after a first page of 10 rows, total is 11, so
                    // reaching row 9 asks for page 2. After an empty or refused page, total equals
                    // the row count and loading stops.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == rowsArrayList.size() - 1 && total > rowsArrayList.size()) {
                        loadMore();
                        // Set right after loadMore in the same callback, so later scroll events
                        // are ignored until the response arrives.
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void loadMore() {
        tv_no_data.setVisibility(View.GONE);
        // The null row marks the pending page at the end of the list. responceSeviceList removes
        // the last element on non-first loads, so nothing may be appended after it before the
        // response.
        rowsArrayList.add(null);
        recyclerViewAdapter.notifyItemInserted(rowsArrayList.size() - 1);
        HashMap hashMap = new HashMap<>();
        hashMap.put("user_id", usersModel.getId());
        hashMap.put("page", ++page + "");
        hashMap.put("created", createdStr);
        hashMap.put("service", serviceStr);
        hashMap.put("list", "history");
        callApi.requestSeviceList(this, hashMap, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_add:
                Intent intent = new Intent(getActivity(), AddNewCardActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.img_filter:
                openFilter();
                break;
        }
    }

    /**
     * Builds a fresh dialog on each open, filled with the current filter. The clear icons and date
     * pickers change only the dialog's text fields; nothing takes effect until submit.
     */
    private void openFilter() {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_job_filter);

        img_clear1 = mDialog.findViewById(R.id.img_clear1);
        img_clear2 = mDialog.findViewById(R.id.img_clear2);
        et_created = mDialog.findViewById(R.id.et_created);
        et_service = mDialog.findViewById(R.id.et_service);
        TextView tv_cancel = mDialog.findViewById(R.id.tv_cancel);
        TextView tv_submit = mDialog.findViewById(R.id.tv_submit);

        et_created.setText(createdStr);
        et_service.setText(serviceStr);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting page, total and the list before populateData keeps the new results
                // from being added after the old rows. notifyDataSetChanged tells the adapter the
                // list was cleared.
                createdStr = et_created.getText().toString();
                serviceStr = et_service.getText().toString();
                page = 1;
                total = 0;
                rowsArrayList.clear();
                recyclerViewAdapter.notifyDataSetChanged();
                mDialog.dismiss();
                populateData();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        img_clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                et_created.setText("");
            }
        });

        img_clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                et_service.setText("");
            }
        });

        // Both date fields share one listener, ondate. Pointing et_date at the tapped field first
        // decides where the chosen date is written.
        et_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_date = et_service;
                showDatePicker(false);
            }
        });

        et_created.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_date = et_created;
                showDatePicker(false);
            }
        });

        mDialog.show();
    }

    /**
     * On a non-first load the last element is the null row added by loadMore. For example, with 10
     * rows the null row is at index 10; removing it leaves size 10, which is then the removed
     * position reported to the adapter. On status 1, the response is turned into JSON text and
     * each element is parsed into a ServicesModel and appended.
     */
    public void responceSeviceList(NewResponseModel responseModel, boolean isFirstLoad) {
        try {
            if (!isFirstLoad) {
                rowsArrayList.remove(rowsArrayList.size() - 1);
                int scrollPosition = rowsArrayList.size();
                recyclerViewAdapter.notifyItemRemoved(scrollPosition);
            }
            if (responseModel.getStatus() == 1) {
                // Serializing the response with Gson and reading it back as a JSONArray lets each
                // element be parsed on its own into ServicesModel.
                JSONArray jsonArray = new JSONArray(gson.toJson(responseModel.getResponse()));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Type type = new TypeToken<ServicesModel>() {
                    }.getType();
                    ServicesModel rowsModel = gson.fromJson(jsonObject.toString(), type);
                    rowsArrayList.add(rowsModel);
                }
                // Counts loaded rows, not a total reported by the server, and one more while pages
                // bring rows; an empty page ends the list.
                total = rowsArrayList.size() + (jsonArray.length() > 0 ? 1 : 0);
                recyclerViewAdapter.notifyDataSetChanged();
                isLoading = false;
            } else {
                isLoading = false;
                // A refused page ends the list.
                total = rowsArrayList.size();
                customToast(responseModel.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
        // total is zero only when no rows are loaded, which shows the empty-list message. If an
        // exception was caught, total keeps its earlier value.
        if (total == 0) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the activity context stored in onCreateView.
     */
    public void customToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the shared date picker fragment with today's year, month and day as arguments, and
     * hands it ondate as the callback that writes the result.
     */
    private void showDatePicker(boolean isDisableNext) {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();

        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        args.putBoolean("isDisableNext", isDisableNext);
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getActivity().getSupportFragmentManager(), "Date Picker");
    }


}

/*
 * Shows the logged-in user's service history as a paged list that can be filtered. onCreateView
 * reads the user from preferences, sends the page-one request through CallApi and wires the list.
 * Replies arrive in responceSeviceList, whose isFirst flag matches the true sent for page one and
 * the false sent for later pages. Scrolling to the last fully visible row asks for the next page
 * only while isLoading is false and total exceeds the row count. loadMore shows a null placeholder
 * row, and the reply removes that row before it appends anything. The filter dialog saves two text
 * values, resets paging and reloads from page one; its fields are filled by one shared date
 * picker.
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

public class UpcomingFragment extends Fragment implements View.OnClickListener {

    View view;
    /**
     * True from the moment a request is sent until its reply is parsed or refused; while true, the
     * scroll listener sends no page request.
     */
    boolean isLoading = false;
    CardView card_add;
    private Gson gson = new Gson();
    private Context context;
    private CommonPreference mPrefrence = new CommonPreference();
    private CallApi callApi = new CallApi();
    private RecyclerView recyclerView;
    private ServicesHistoryAdapter recyclerViewAdapter;
    private TextView tv_no_data;
    private Dialog dialog;
    /**
     * The adapter is given this same list, so each change here needs a notify call; during a page
     * load its last entry is the null placeholder.
     */
    private ArrayList<ServicesModel> rowsArrayList;
    /**
     * page is 1-based. total is reset after every response: the row count, plus one while pages
     * bring rows.
     */
    private int page = 1, total = 0;
    /**
     * populateData and loadMore call getId on this, so a stored login must exist before the first
     * request.
     */
    private UsersModel usersModel;
    private Dialog mDialog;
    private ImageView img_filter, img_clear1, img_clear2;
    private EditText et_created, et_service;
    /**
     * Filter values sent with every page request; both stay empty until the filter dialog is
     * submitted.
     */
    String createdStr = "", serviceStr = "";
    /**
     * The date picker callback writes into this field; it is pointed at one of the two dialog
     * fields just before the picker opens.
     */
    private EditText et_date, et_service_date;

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
        rowsArrayList = new ArrayList<>();

        // The first request is sent with isFirst true, so its reply removes no placeholder row.
        populateData();
        initAdapter();
        initScrollListener();

        card_add.setOnClickListener(this);
        img_filter.setOnClickListener(this);
        return view;
    }


    private void populateData() {
        tv_no_data.setVisibility(View.GONE);
        // Set before sending, so scrolling during the first load cannot start a second request.
        isLoading = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", usersModel.getId());
        map.put("page", "" + page);
        map.put("created", createdStr);
        map.put("service", serviceStr);
        map.put("list", "history");
        callApi.requestSeviceList(UpcomingFragment.this, map, true);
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
                    // The check compares against the list size, which still counts the placeholder
                    // while a load is running; isLoading already blocks that case.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == rowsArrayList.size() - 1) {
                        //bottom of list!
                        if (total > rowsArrayList.size()) {
                            loadMore();
                            // Blocks further loads until the reply clears the flag.
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }


    private void loadMore() {
        tv_no_data.setVisibility(View.GONE);
        // The null entry is the loading row, so the adapter must accept nulls; responceSeviceList
        // removes the last entry and expects it to be this one.
        rowsArrayList.add(null);
        recyclerViewAdapter.notifyItemInserted(rowsArrayList.size() - 1);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", usersModel.getId());
        // Pre-increment: from page 1 this sends "2" and leaves page at 2 whatever the reply.
        map.put("page", "" + (++page));
        map.put("created", createdStr);
        map.put("service", serviceStr);
        map.put("list", "history");
        callApi.requestSeviceList(UpcomingFragment.this, map, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_filter:
                openFilter();
                break;
            case R.id.card_add:
                Intent intent = new Intent(getActivity(), AddNewCardActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    private void openFilter() {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside taps do not close the dialog; it closes only through cancel or
        // submit.
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_job_filter);

        img_clear1 = mDialog.findViewById(R.id.img_clear1);
        img_clear2 = mDialog.findViewById(R.id.img_clear2);
        et_created = mDialog.findViewById(R.id.et_created);
        et_service = mDialog.findViewById(R.id.et_service);

        TextView tv_cancel = mDialog.findViewById(R.id.tv_cancel);
        TextView tv_submit = mDialog.findViewById(R.id.tv_submit);

        // Fields open with the saved values; edits take effect only on submit.
        et_created.setText(createdStr);
        et_service.setText(serviceStr);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createdStr = et_created.getText().toString();
                serviceStr = et_service.getText().toString();
                // Paging restarts and the old rows are cleared before the new page-one request;
                // total 0 keeps the scroll listener idle until that reply arrives.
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
                // Closes without copying the fields, so the next open shows the saved values
                // again.
                mDialog.dismiss();
            }
        });
        img_clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_created.setText("");
            }
        });
        img_clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_service.setText("");
            }
        });

        // Both fields open the same picker and et_date records which one gets the result; passing
        // false leaves past dates selectable.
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


    public void responceSeviceList(NewResponseModel responseModel, boolean isFirst) {
        try {
            if (!isFirst) {
                // With 10 rows plus the placeholder there are 11 entries; removing index 10 leaves
                // 10 rows and notifies position 10.
                rowsArrayList.remove(rowsArrayList.size() - 1);
                int scrollPosition = rowsArrayList.size();
                recyclerViewAdapter.notifyItemRemoved(scrollPosition);
            }
            if (responseModel.getStatus() == 1) {
                // The payload is turned into JSON text by Gson and parsed as an array, then each
                // element is parsed back into ServicesModel; a payload that is not an array throws
                // and is handled by the catch.
                JSONArray jsonArray = new JSONArray(gson.toJson(responseModel.getResponse()));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Type type = new TypeToken<ServicesModel>() {
                    }.getType();
                    ServicesModel rowsModel = gson.fromJson(object.toString(), type);
                    rowsArrayList.add(rowsModel);
                }
                // total is the rows held, including earlier pages, plus one while pages bring rows.
                total = rowsArrayList.size() + (jsonArray.length() > 0 ? 1 : 0);

                recyclerViewAdapter.notifyDataSetChanged();
                isLoading = false;

            } else {
                // A reply with a status other than 1 clears the flag and shows the server message.
                isLoading = false;
                // A refused page ends the list.
                total = rowsArrayList.size();
                customToast(responseModel.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }
        // The empty label follows total, not the list: a refused or failed first page leaves total
        // at 0, so the label shows.
        if (total == 0) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.GONE);
        }

    }


    public void customToast(String message) {
        // Uses the context stored in onCreateView.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Opens the picker on today's date; true for isNext sets today as the earliest selectable
     * date. The picked date comes back through ondate.
     */
    private void showDatePicker(boolean isNext) {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        args.putBoolean("isDisableNext", isNext);
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getActivity().getSupportFragmentManager(), "Date Picker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker gives a 0-based month, hence the +1; day 5 with month 0 gives "05-01-"
            // followed by the year.
            String date = ApiConstant.convert(day) + "-" + ApiConstant.convert(month + 1) + "-" + year;
            et_date.setText(date);
        }
    };

}

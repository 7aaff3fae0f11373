/*
 * Shows a paged list of the logged-in user's current service jobs. It asks CallApi for each page
 * and gets the answer back in responceSeviceList, which appends rows to the list the adapter
 * draws. The fields page, total, isLoading and rowsArrayList are shared by the first load, the
 * scroll-driven loadMore and the filter dialog. The filter dialog resets them and reloads from
 * page one with new created and service values. The public callJobDone and callEditJob open a
 * job-done dialog or the edit screen for one row. Every date field is filled through one shared
 * picker callback that writes into whichever field et_date points at.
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
import dravora.pay2wallet.Activity.EditService;
import dravora.pay2wallet.Activity.MainActivity;
import dravora.pay2wallet.Adapters.ServicesAdapter;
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

public class ServicesFragment extends Fragment implements View.OnClickListener {

    View view;
    private Context context;
    /**
     * Rows shown by the adapter. A trailing null marks a page that loadMore is still fetching.
     */
    private ArrayList<ServicesModel> rowsArrayList;
    /**
     * True while a page request is outstanding, so scrolling does not fire a second request for
     * the same page.
     */
    boolean isLoading = false;
    private ServicesAdapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    private Gson gson = new Gson();
    private UsersModel usersModel;
    private CommonPreference mPrefrence = new CommonPreference();
    private CallApi callApi = new CallApi();
    /**
     * page is the last page requested. total is the row count at which paging stops, kept one
     * above the row count while pages keep bringing rows.
     */
    private int page = 1, total = 0;
    private TextView tv_no_data;
    private ImageView img_filter, img_clear1, img_clear2;
    CardView card_add;
    private EditText et_service_date;
    /**
     * Field that the next picked date is written to. It is set just before each picker is shown,
     * because ondate is shared by both dialogs.
     */
    private EditText et_date;
    private Dialog mDialog, dialog;
    private EditText et_service, et_created;
    /**
     * Filter values sent with every page request. They stay empty strings until the filter dialog
     * submits.
     */
    String createdStr = "", serviceStr = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_services, container, false);
        // The user must be loaded before populateData, which reads its id for the request.
        usersModel = mPrefrence.getLoginSharedPref(getActivity());
        context = getActivity();
        tv_no_data = view.findViewById(R.id.tv_no_data);
        img_filter = view.findViewById(R.id.img_filter);
        card_add = view.findViewById(R.id.card_add);
        recyclerView = view.findViewById(R.id.recyclerView);
        rowsArrayList = new ArrayList<>();
        populateData();
        initAdapter();
        initScrollListener();

        card_add.setOnClickListener(this);
        img_filter.setOnClickListener(this);
        return view;
    }

    /**
     * Requests the page held in page with the current filters. The true flag marks a first load,
     * so the handler removes no placeholder row.
     */
    private void populateData() {
        tv_no_data.setVisibility(View.GONE);
        isLoading = true;
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", usersModel.getId());
        map.put("page", "" + page);
        map.put("created", createdStr);
        map.put("service", serviceStr);
        map.put("list", "current");
        callApi.requestSeviceList(this, map, true);
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAdapter = new ServicesAdapter(this, rowsArrayList);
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

                // Fetches more only when no request is outstanding, the last row is fully visible
                // and total allows it. For example, with 10 rows and total 11, fully showing row 9
                // calls loadMore; with total 10, paging stops.
                if (!isLoading) {
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == rowsArrayList.size() - 1) {
                        if (total > rowsArrayList.size()) {
                            loadMore();
                            // loadMore leaves isLoading alone, so it is set here;
                            // responceSeviceList clears it.
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends a null placeholder row and asks for the next page. page is incremented before it is
     * sent, so after page 1 the request carries 2. The false flag tells the handler to drop the
     * placeholder first.
     */
    private void loadMore() {
        tv_no_data.setVisibility(View.GONE);
        rowsArrayList.add(null);
        recyclerViewAdapter.notifyItemInserted(rowsArrayList.size() - 1);
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", usersModel.getId());
        map.put("page", "" + ++page);
        map.put("created", createdStr);
        map.put("service", serviceStr);
        map.put("list", "current");
        callApi.requestSeviceList(this, map, false);
    }

    /**
     * Handles the two views registered in onCreateView: the add card opens AddNewCardActivity and
     * the filter icon opens the filter dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Builds a non-cancelable filter dialog prefilled with the current filter values, so only
     * Cancel or Submit close it.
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
            public void onClick(View v) {
                createdStr = et_created.getText().toString();
                serviceStr = et_service.getText().toString();

                // Submitting resets paging and empties the list, so populateData starts again from
                // page one under the new filters.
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
            public void onClick(View v) {

                mDialog.dismiss();
            }
        });

        // The clear icons only blank the fields; nothing changes until Submit is pressed.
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


        // Both filter fields take their value from the date picker with isDisableNext false.
        // et_date is pointed at the tapped field so ondate writes there.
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
     * Handles a page response. isFirst false means a loadMore placeholder sits at the end of the
     * list. On status 1 the rows are mapped and appended; any other status shows the server
     * message.
     */
    public void responceSeviceList(NewResponseModel responseModel, boolean isFirst) {
        try {
            if (!isFirst) {
                // Removes the placeholder from loadMore, whatever the status. After removal its old
                // index equals the new size, which is why size is used as the removed position.
                rowsArrayList.remove(rowsArrayList.size() - 1);
                int scrollPosition = rowsArrayList.size();
                recyclerViewAdapter.notifyItemRemoved(scrollPosition);
            }
            if (responseModel.getStatus() == 1) {

                // The response object is turned into JSON and read as a JSONArray, so each element
                // can be parsed into a ServicesModel by Gson.
                JSONArray response = new JSONArray(gson.toJson(responseModel.getResponse()));
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = response.getJSONObject(i);
                    Type type = new TypeToken<ServicesModel>() {
                    }.getType();
                    ServicesModel data = gson.fromJson(jsonObject.toString(), type);
                    rowsArrayList.add(data);
                }
                // total runs one past the rows held while pages bring rows, so the last row asks for
                // the next page; an empty page ends the list.
                total = rowsArrayList.size() + (response.length() > 0 ? 1 : 0);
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
        // The empty message shows only when total is 0. For example, a filter that matches nothing
        // gives an empty first page, so total is 0 + 0.
        if (total == 0)
            tv_no_data.setVisibility(View.VISIBLE);
        else
            tv_no_data.setVisibility(View.GONE);

    }

    /**
     * Shows a long toast using the activity context saved in onCreateView.
     */
    public void customToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a non-cancelable dialog to record a finished job with this id. Submitting sends
     * amount, next km and next date to requestSaveJob, and the result arrives in responceSaveJob.
     */
    public void callJobDone(final int id, final int position) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_job_done);

        final EditText et_amount = dialog.findViewById(R.id.et_amount);
        final EditText et_next_km = dialog.findViewById(R.id.et_next_km);
        et_service_date = dialog.findViewById(R.id.et_service_date);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_submit = dialog.findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amout = et_amount.getText().toString();
                String km = et_next_km.getText().toString().trim();
                // A blank next-km entry is sent as a dash.
                if (km.isEmpty())
                    km = "-";
                // The service date is required. Without it a toast asks for the date and nothing
                // is sent.
                String date = et_service_date.getText().toString();
                if (km.isEmpty()) {
                    et_next_km.setError(getResources().getString(R.string.enter_next_km));
                    et_next_km.requestFocus();
                } else if (date.isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_sevice_date), Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("amount", amout);
                    map.put("next_km", km);
                    map.put("next_date", date);
                    map.put("id", "" + id);
                    map.put("user_id", usersModel.getId());
                    // The amount is sent as typed, with no check on its content.
                    new CallApi().requestSaveJob(ServicesFragment.this, map);

                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The service date passes true for isDisableNext, unlike the filter fields.
        et_service_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_date = et_service_date;
                showDatePicker(true);

            }
        });
        dialog.show();
    }

    /**
     * Opens DatePickerFragment set to today. month is Calendar's zero-based month, and
     * isDisableNext is passed through in the arguments. The picked date comes back through ondate.
     */
    private void showDatePicker(boolean isDisableNext) {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        args.putBoolean("isDisableNext", isDisableNext);
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Builds day-month-year with ApiConstant.convert on day and month, adding 1 to the zero-based
     * month. For example, dayOfMonth 5 and monthOfYear 2 become convert(5) + "-" + convert(3) +
     * "-" + year.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String date = ApiConstant.convert(dayOfMonth) + "-" + ApiConstant.convert(monthOfYear + 1) + "-" + year;
            et_date.setText(date);


        }
    };

    /**
     * On status 1 it closes the job dialog, shows the message, starts MainActivity and calls
     * finishAffinity on the current activity. Other statuses only show the message.
     */
    public void responceSaveJob(NewResponseModel responseModel) {
        try {
            if (responseModel.getStatus() == 1) {
               if (dialog!=null)
                dialog.dismiss();
                customToast(responseModel.getMessage());
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finishAffinity();
            } else {
                customToast(responseModel.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            customToast(e.getMessage());
        }

    }

    /**
     * Passes the row to EditService as a Gson JSON string under the "data" extra.
     */
    public void callEditJob(ServicesModel servicesModel) {
        Intent intent = new Intent(getActivity(), EditService.class);
        intent.putExtra("data", gson.toJson(servicesModel));
        getActivity().startActivity(intent);
    }
}

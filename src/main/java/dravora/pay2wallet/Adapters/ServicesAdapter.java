/*
 * Shows a list of service records in a RecyclerView, with null entries in the list standing for
 * loading rows that show a progress bar. getItemViewType picks the row type from whether the entry
 * is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills item rows.
 * Taps on a row's job-done and edit controls are handed back to the owning ServicesFragment, which
 * does the work. The caller's list is kept without a copy, so the caller changes it and notifies
 * the adapter.
 */
package dravora.pay2wallet.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dravora.pay2wallet.Fragments.ServicesFragment;
import dravora.pay2wallet.Models.ServicesModel;
import dravora.pay2wallet.R;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries may be null; each null becomes a loading row.
     */
    public List<ServicesModel> mItemList;
    public Context context;
    public ServicesFragment fragment;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public ServicesAdapter(ServicesFragment fragment, ArrayList<ServicesModel> mItemList ) {
        this.mItemList = mItemList;
        // The context comes from the fragment's activity at construction, so the fragment should
        // be attached when the adapter is created.
        this.context = fragment.getActivity();
        this.fragment=fragment;
    }


    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_services, parent, false);
            return new ItemViewHolder(view);
        }else{
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) holder, position);
        } else if(holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType is never called on it.
        return mItemList ==null?0: mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position)==null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Runs on every bind of a recycled holder, so each view's text, visibility and listener is set
     * again, overwriting whatever the previous record left.
     */
    private void populateItemRows(ItemViewHolder holder, final int position) {
        final ServicesModel item = mItemList.get(position);
        // Concatenating with an empty string turns non-string values such as numbers into text for
        // setText.
        holder.tv_name.setText("" + item.getName());
        holder.tv_mobile.setText("" + item.getMobile());
        holder.tv_bike_num.setText("" + item.getBike_no());
        holder.tv_model.setText(item.getBike_company()+" ("+item.getBike_model()+")");
        // An empty service date is shown as NaN; getService_date must not return null here.
        if (item.getService_date().isEmpty()){
            holder.tv_service_date.setText("NaN");
        }else {
            holder.tv_service_date.setText("" + item.getService_date());
        }
        holder.tv_created.setText("Created : " + item.getS_date());
        holder.tv_km.setText(item.getBike_km() + " KM");

        // Job-done shows only for status 0; both branches set the visibility because a recycled
        // holder may still carry the other state.
        if (item.getStatus() == 0) {
            holder.tv_jobdone.setVisibility(View.VISIBLE);
        }else {
            holder.tv_jobdone.setVisibility(View.GONE);
        }

        holder.tv_jobdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound, so it refers to the row's place
                // in the list at that moment.
                fragment.callJobDone(item.getId(), position);
            }
        });

        holder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.callEditJob(item);
            }
        });
    }

    /**
     * Loading rows need no data, because the inflated layout already holds the progress bar.
     */
    private void showLoadingView(LoadingViewHolder holder, int position) {
        //ProgressBar would be displayed
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_jobdone, tv_name, tv_mobile, tv_bike_num, tv_model, tv_km, tv_service_date, tv_created;
        ImageView img_edit;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_jobdone = itemView.findViewById(R.id.tv_jobdone);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_mobile = itemView.findViewById(R.id.tv_mobile);
            tv_bike_num = itemView.findViewById(R.id.tv_bike_num);
            tv_model = itemView.findViewById(R.id.tv_model);
            tv_km = itemView.findViewById(R.id.tv_km);
            tv_service_date = itemView.findViewById(R.id.tv_service_date);
            tv_created = itemView.findViewById(R.id.tv_created);
            img_edit=itemView.findViewById(R.id.img_edit);

        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}

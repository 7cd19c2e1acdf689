/*
 * Feeds a ListView with expert rows built from JoinProfile objects in a caller-supplied list. It
 * uses the same holder pattern as the other list adapters: child views are looked up once per
 * inflated row and cached in the row's tag. Each bind then starts an avatar load through the
 * shared ImageLoaderManager and sets eight text fields: call name, degree, bachelor, master and
 * doctor majors, job start, job duty and direction. The adapter stores the list reference only, so
 * it reflects whatever the caller later puts into that list.
 */
package com.brivolix.major.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.brivolix.major.R;
import com.brivolix.major.model.JoinProfile;
import com.brivolix.major.utils.ImageLoaderManager;

import java.util.ArrayList;

/**
 *
 * <p>志愿专家适配器</p>
 */
public class ExpertAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<Object> items = null;

    public ExpertAdapter(Context context, ArrayList<Object> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, not anything taken from the profile.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpertViewHolder holder;
        View view;
        // Only a freshly inflated row pays for the nine findViewById lookups; recycled rows get
        // them back from the tag.
        if (convertView == null) {
            holder = new ExpertViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_expert_list, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.img_headImg);
            holder.callName = (TextView) view.findViewById(R.id.txt_call_name);
            holder.degree = (TextView) view.findViewById(R.id.txt_degree);
            holder.bachelorMajor = (TextView) view.findViewById(R.id.txt_bachelor_major);
            holder.masterMajor = (TextView) view.findViewById(R.id.txt_master_major);
            holder.doctorMajor = (TextView) view.findViewById(R.id.txt_doctor_major);
            holder.jobTime = (TextView) view.findViewById(R.id.txt_job_time);
            holder.jobDuty = (TextView) view.findViewById(R.id.txt_job_duty_con);
            holder.direction = (TextView) view.findViewById(R.id.txt_direction_con);
            view.setTag(holder);
        } else {
            holder = (ExpertViewHolder) convertView.getTag();
            view = convertView;
        }
        // Elements must be JoinProfile instances or the cast throws; a null element skips binding,
        // so a reused row keeps its earlier avatar and text.
        JoinProfile joinProfile = (JoinProfile) items.get(position);
        if (joinProfile != null) {
            // 加载头像,默认图和失败图相同
            ImageLoaderManager.getInstance(context).getImageLoader().get(joinProfile.getPhotoUrl(), ImageLoader.getImageListener(holder.icon, R.drawable.expert_default, R.drawable.expert_default));
            holder.callName.setText(joinProfile.getCallName());
            holder.degree.setText(joinProfile.getDegree());
            holder.bachelorMajor.setText(joinProfile.getBachelorMajor());
            holder.masterMajor.setText(joinProfile.getMasterMajor());
            holder.doctorMajor.setText(joinProfile.getDoctorMajor());
            // The job time view shows the value from getJobBegin.
            holder.jobTime.setText(joinProfile.getJobBegin());
            holder.jobDuty.setText(joinProfile.getJobDuty());
            holder.direction.setText(joinProfile.getDirection());
        }
        return view;
    }

    /**
     * Static so that holders keep no reference to the adapter; each row's tag holds one holder.
     */
    private static class ExpertViewHolder {
        ImageView icon;
        TextView callName;
        TextView degree;
        TextView bachelorMajor;
        TextView masterMajor;
        TextView doctorMajor;
        TextView jobTime;
        TextView jobDuty;
        TextView direction;
    }
}

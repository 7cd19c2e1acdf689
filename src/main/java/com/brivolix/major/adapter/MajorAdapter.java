/*
 * Builds text-only list rows from ConsultProfile objects in a caller-supplied list, with no image
 * loading. Each row shows five intended majors and an introduction. Child views are looked up once
 * when a row is inflated and cached in a holder stored as the row's tag, so recycled rows are only
 * rebound.
 */
package com.brivolix.major.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolix.major.R;
import com.brivolix.major.model.ConsultProfile;

import java.util.ArrayList;

/**
 *
 * <p>专业适配器</p>
 */
public class MajorAdapter extends BaseAdapter{
    private Context context = null;
    private ArrayList<Object> items = null;
    public MajorAdapter(Context context, ArrayList<Object> items){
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
        // Row ids equal positions and change whenever items shift.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MajorViewHolder holder;
        View view;
        // No recycled row is available here, so a new one is inflated without attaching it and its
        // six text views are looked up once.
        if (convertView == null) {
            holder = new MajorViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_major_list, parent, false);
            holder.intentMajorOne = (TextView) view.findViewById(R.id.txt_intent_major_one);
            holder.intentMajorTwo = (TextView) view.findViewById(R.id.txt_intent_major_two);
            holder.intentMajorThree = (TextView) view.findViewById(R.id.txt_intent_major_three);
            holder.intentMajorFour = (TextView) view.findViewById(R.id.txt_intent_major_four);
            holder.intentMajorFive = (TextView) view.findViewById(R.id.txt_intent_major_five);
            holder.intentDescription = (TextView) view.findViewById(R.id.txt_intent_des_con);
            view.setTag(holder);
        } else {
            holder = (MajorViewHolder) convertView.getTag();
            view = convertView;
        }
        // Every element must be a ConsultProfile or this cast throws; for a null element a
        // recycled row keeps the text of its previous item.
        ConsultProfile consultProfile = (ConsultProfile) items.get(position);
        if (consultProfile != null) {
            holder.intentMajorOne.setText(consultProfile.getIntentMajorOne());
            holder.intentMajorTwo.setText(consultProfile.getIntentMajorTwo());
            holder.intentMajorThree.setText(consultProfile.getIntentMajorThree());
            holder.intentMajorFour.setText(consultProfile.getIntentMajorFour());
            holder.intentMajorFive.setText(consultProfile.getIntentMajorFive());
            // The description view takes its text from getIntroduce.
            holder.intentDescription.setText(consultProfile.getIntroduce());
        }
        return view;
    }

    /**
     * The holder is kept as the row's tag and lives as long as the row view does.
     */
    private static class MajorViewHolder {
        TextView intentMajorOne;
        TextView intentMajorTwo;
        TextView intentMajorThree;
        TextView intentMajorFour;
        TextView intentMajorFive;
        TextView intentDescription;
    }
}

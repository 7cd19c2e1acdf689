/*
 * Feeds a ListView with rows built from the Article objects in a list handed in by the caller.
 * getView reuses a recycled row when one is given, and looks up its child views only when a row is
 * first inflated. It keeps those views in a holder set as the row's tag, then fills the picture,
 * title, modify time and brief from the article at that position. Only the list reference is
 * stored, so later changes to that list show once the ListView redraws.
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
import com.brivolix.major.model.Article;
import com.brivolix.major.utils.ImageLoaderManager;

import java.util.ArrayList;

/**
 *
 * <p>文章参考适配器</p>
 */
public class ArticleAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<Object> items = null;
    public ArticleAdapter(Context context, ArrayList<Object> items){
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
        // The row id is simply the position, so ids do not stay with an article if the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleViewHolder holder;
        View view;
        // A null convertView means there is no row to recycle; inflating with attachToRoot false
        // leaves adding the view to the ListView.
        if (convertView == null) {
            holder = new ArticleViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_article_list, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.img_icon);
            holder.title = (TextView) view.findViewById(R.id.txt_aname);
            holder.time = (TextView) view.findViewById(R.id.txt_atime);
            holder.description = (TextView) view.findViewById(R.id.txt_ades);
            view.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
            view = convertView;
        }
        // The cast expects every element to be an Article; any other type throws
        // ClassCastException. On a null element a recycled row keeps the text and image of
        // whatever it showed before.
        Article article = (Article) items.get(position);
        if (article != null) {
            // 加载图片,带默认图和失败图
            ImageLoaderManager.getInstance(context).getImageLoader().get(article.getPictureUrl(), ImageLoader.getImageListener(holder.icon, R.drawable.article_01, R.drawable.article_02));
            holder.title.setText(article.getTitle());
            holder.time.setText(article.getModifyTime());
            holder.description.setText(article.getBrief());
        }
        return view;
    }

    private static class ArticleViewHolder {
        ImageView icon;
        TextView title;
        TextView time;
        TextView description;
    }
}

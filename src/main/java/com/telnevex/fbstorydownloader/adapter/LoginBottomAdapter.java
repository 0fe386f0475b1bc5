/*
 * Pager adapter that turns each LoginBottomModel into one page inflated from login_bottom, showing
 * its title, its description and an image loaded by Glide. ViewPager calls instantiateItem to
 * build and attach a page and destroyItem to detach it, while pageList mirrors the pages currently
 * attached to the container.
 */
package com.telnevex.fbstorydownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.models.LoginBottomModel;

import java.util.ArrayList;
import java.util.List;

public class LoginBottomAdapter extends PagerAdapter {
    Context context;
    LayoutInflater mLayoutInflater;
    List<LoginBottomModel> list;
    /**
     * Pages currently attached to the container; each is added in instantiateItem and removed in
     * destroyItem.
     */
    private List<View> pageList;
    public LoginBottomAdapter(List<LoginBottomModel> list, Context context) {
        this.list = list;
        this.context = context;
        pageList =  new ArrayList<>();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Casts the key to LinearLayout, so the root of login_bottom must be a LinearLayout or
        // this throws ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.login_bottom, container, false);
        // A position past the end of the list gets a blank page that is never attached, instead of
        // an IndexOutOfBoundsException from list.get.
        if(list.size() <= position){
            return itemView;
        }

        ImageView imageView = itemView.findViewById(R.id.image);
        TextView title = itemView.findViewById(R.id.title);
        TextView des = itemView.findViewById(R.id.des);

        title.setText(list.get(position).getTitle());
        des.setText(list.get(position).getDes());

        Glide.with(context).load(list.get(position).getImage()).into(imageView);


        container.addView(itemView);
        pageList.add(itemView);


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pageList.remove(object);
    }


}

package com.calvabex.shareintentutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The share dialog's rows: each target's icon and label. */
public class AppListAdapter extends BaseAdapter {

    private final Context context;
    private List<App> apps = new ArrayList<>();
    private Map<String, Drawable> icons = new HashMap<>();

    public AppListAdapter(Context context) {
        this.context = context;
    }

    public void setListItems(List<App> apps) {
        this.apps = apps;
    }

    public void setIcons(Map<String, Drawable> icons) {
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(apps.get(position).getTitle());
        row.setPadding(24, 24, 24, 24);
        row.setCompoundDrawablesWithIntrinsicBounds(icons.get(apps.get(position).getPackageName()), null, null, null);
        return row;
    }
}

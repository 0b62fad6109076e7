/*
 * Adapts a list of title/detail maps into rows, each holding a checkbox that mirrors and updates
 * the static exit-clear flag in ConfigHelper. getView inflates a fresh row on every call without
 * reusing convertView. It fills the two text views from the map at that position and logs both
 * values. getItem and getItemId both return the position itself, not the map.
 */
package com.brinofen.mwuaah.more;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.List;
import java.util.Map;

/*
 *
 *                    listview设置页
 *
 */
public class MoreAdapter extends BaseAdapter {

    private String LOGTAG = "MoreAdapter";

    private Context context;

    private List<Map<String, String>> cleanStorelist;
    
    public MoreAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        cleanStorelist = list;
    }
    
    public int getCount() {
        return cleanStorelist.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vholder = new ViewHolder();
        // The context must be an Activity because the cast is used to reach its layout inflater;
        // any other Context throws ClassCastException here.
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.more_set_cleanstore, null);
        vholder.checkBox = (CheckBox) view.findViewById(R.id.setCheckBox);
        vholder.title = (TextView) view.findViewById(R.id.setTitleTextView);
        vholder.detail = (TextView) view.findViewById(R.id.setDetailsTextView);
        view.setTag(vholder);
        vholder.title.setText(cleanStorelist.get(position).get("title"));
        vholder.detail.setText(cleanStorelist.get(position).get("detail"));
        CommFunc.PrintLog(Log.WARN, LOGTAG, "title="
                + cleanStorelist.get(position).get("title"));
        CommFunc.PrintLog(Log.WARN, LOGTAG, "detail="
                + cleanStorelist.get(position).get("detail"));
        // Every row's checkbox shows the same single global flag, so with several rows they would
        // all start from one value and each would overwrite it.
        vholder.checkBox.setChecked(ConfigHelper.bExitClearMemory);
        vholder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        CommFunc.PrintLog(Log.WARN, LOGTAG, "isChecked="
                                + isChecked);
                        // This writes straight to the static flag without saving it anywhere in
                        // this code, so MoreActivity's exit dialog sees the new value at once.
                        ConfigHelper.bExitClearMemory = isChecked;
                    }
                });
        return view;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView title;
        TextView detail;
    }

}

/*
 * Adapts a list of group titles, plus a map from each title to its child strings, for an
 * ExpandableListView. Children are looked up by the exact header string, so every header needs a
 * map entry. Each child string is comma-separated; a child row shows its first field and its third
 * field, and the second is never displayed.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/** Commission (Comm): a group per service, a child per operator as "Operator,Id,Amount". */
public class ExpandableListAdapter1 extends BaseExpandableListAdapter {
    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    public ExpandableListAdapter1(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no map entry yields null here, and size() then throws a
        // NullPointerException; getChild has the same lookup.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, which is consistent with hasStableIds() returning false: the list
     * cannot treat them as identities across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled: a layout is inflated only when the list offers no old view, but the
        // text is rebound on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group_comm, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvGroup)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_comm, parent, false);
        }
        // For "Op,12,1.5" the row shows "Op" and "1.5". "Op,12" splits into only two parts, so the
        // amount is left blank. split drops trailing empty strings, so "Op,12," also gives two
        // parts and a blank amount.
        String[] child = ((String) getChild(groupPosition, childPosition)).split(",");
        ((TextView) convertView.findViewById(R.id.tvOperator)).setText(child[0]);
        ((TextView) convertView.findViewById(R.id.tvAmount)).setText(child.length > 2 ? child[2] : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

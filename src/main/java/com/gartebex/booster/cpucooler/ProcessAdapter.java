package com.gartebex.booster.cpucooler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartebex.booster.R;

import java.util.List;

/**
 * Binds ProcessInfo rows with a checkbox. Unticking a row appends its package to sparedNames,
 * which the activity reads to spare it; ticking it again removes the name.
 */
public class ProcessAdapter extends RecyclerView.Adapter {

    public static class ProcessViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameText;
        CheckBox checkBox;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.pAppName);
            iconView = itemView.findViewById(R.id.IconBig);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    private List<ProcessInfo> items;
    public SparseBooleanArray checkStates;
    public StringBuilder sparedNames = new StringBuilder();
    public String lastSpared;
    boolean checked[];
    public String packages[];

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ProcessViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Keeps the caller's list itself, so removeItem changes that list too. packages is sized once
     * and indexed by adapter position.
     */
    public ProcessAdapter(List<ProcessInfo> processes){
        items = processes;
        checked = new boolean[items.size()];
        packages = new String[items.size()];
        checkStates = new SparseBooleanArray(items.size());
    }

    public ProcessViewHolder createHolder(ViewGroup parent, int type){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_processes_entry,parent, false);
        ProcessViewHolder holder = new ProcessViewHolder(v);

        return holder;
    }

    public void bindItem(ProcessViewHolder vh, final int pos) {

        final ProcessInfo item = items.get(pos);
        vh.nameText.setText(item.getName());
        vh.iconView.setImageDrawable(item.getIcon());
        CheckBox checkbox = vh.checkBox;

        // Set before the checked state below. Restoring a state that differs from a recycled view
        // therefore fires this listener for the current item; the name is appended only when a
        // ticked item is unticked, so a rebound row adds no second copy.
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                if (isChecked) {

                    item.setSelected(true);
                    removeName(sparedNames,String.valueOf(items.get(pos).getPackageName()));
                    lastSpared = sparedNames.toString();

                } else if (item.isSelected()) {

                    item.setSelected(false);
                    packages[pos] = String.valueOf(items.get(pos).getPackageName());
                    // Each appended entry is followed by " , ".
                    sparedNames.append(packages[pos]).append(" , ");
                    lastSpared = sparedNames.toString();
                }
            }
        });

        if (item.isSelected()) {

            checkbox.setChecked(true);

        } else {

            checkbox.setChecked(false);
        }
    }

    /**
     * Where the whole entry name starts in names, whose entries are each followed by " , "; -1 if
     * it is absent. A name that only begins another entry's name does not match it.
     */
    static int indexOfName(CharSequence names, String name) {

        return (" , " + names).indexOf(" , " + name + " , ");
    }

    /**
     * Deletes the first whole entry name plus one following character; does nothing if it is
     * absent.
     */
    private void removeName(StringBuilder names, String name) {

        int idx = indexOfName(names, name);
        if (idx >= 0) {
            names.delete(idx, idx + name.length() + 1);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Removes the entry from the shared list; rows from that position on are rebound.
     */
    public void removeItem(int position, View view) {

        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }
}

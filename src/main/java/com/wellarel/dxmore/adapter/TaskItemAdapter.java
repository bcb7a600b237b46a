/*
 * Lists TaskEntity rows, showing each task's count, name and save remark. A checked entity is
 * drawn in the theme colour with its box ticked; any other is drawn in black and unticked. Row
 * taps go to an optional OnItemClickListener with the holder's current position, and getItem lets
 * that listener fetch the tapped entity. The list is held by reference, so callers change an
 * entity's check flag and then notify the adapter to redraw the row.
 */
package com.wellarel.dxmore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.TaskEntity;
import com.wellarel.dxmore.util.OnItemClickListener;
import com.wellarel.dxmore.view.MineCheckBox;

import java.util.List;
import java.util.Locale;

public class TaskItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<TaskEntity> dataList;

    public TaskItemAdapter(Context context, List<TaskEntity> tasks) {
        mContext = context;
        dataList = tasks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_import, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        ViewHolder viewHolder = (ViewHolder) holder;
        TaskEntity entity = dataList.get(adapterPosition);
        // Locale.CHINA fixes how the number is formatted; for example, num 35 becomes "35条".
        viewHolder.tvNum.setText(String.format(Locale.CHINA, "%d条", entity.getNum()));
        viewHolder.tvName.setText(entity.getName());
        // The remark is prefixed with "保存于", so a remark r is shown as "保存于" followed by r.
        viewHolder.tv_remark.setText(String.format("保存于%s", entity.getRemark()));
        // Both branches set every colour and the check state, because a recycled holder otherwise
        // keeps the previous row's styling.
        if (entity.isCheck()) {
            viewHolder.tvNum.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
            viewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
            viewHolder.tv_remark.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
            viewHolder.cb_check.setCheck(true);
        } else {
            viewHolder.tvNum.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            viewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            viewHolder.tv_remark.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            viewHolder.cb_check.setCheck(false);
        }
        // A listener set after rows were bound reaches them only when they are bound again. The
        // position is read at click time, so it reflects any moves made since binding.
        if (onItemClickListener != null) holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClickView(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Throws for a position outside the list, including -1, which getAdapterPosition returns for a
     * row that is no longer in the adapter.
     */
    public TaskEntity getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Stays null until setOnItemClickListener is called, and while it is null rows are bound
     * without click handling.
     */
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the three text views and the check box of item_task_import so each bind avoids
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvNum, tvName, tv_remark;
        private final MineCheckBox cb_check;

        public ViewHolder(View view) {
            super(view);
            tvNum = view.findViewById(R.id.tv_num);
            tvName = view.findViewById(R.id.tv_name);
            tv_remark = view.findViewById(R.id.tv_remark);
            cb_check = view.findViewById(R.id.select_check_box);
        }
    }

}

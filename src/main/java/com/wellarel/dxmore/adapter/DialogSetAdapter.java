/*
 * Shows a popup menu of actions on a phone list, one row per string. A tap dismisses the popup and
 * acts by row position. Position 0 opens OptimizePhoneActivity with the phone count, or shows a
 * toast when the count is zero. Position 1 shows the archive-task dialog. Position 2 asks for
 * confirmation and then posts a clearPhoneList event on the default EventBus, where subscribers do
 * the clearing. The count is fixed when the adapter is built.
 */
package com.wellarel.dxmore.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.activity.OptimizePhoneActivity;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DialogSetAdapter extends RecyclerView.Adapter<DialogSetAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<String> arrayList;
    private final PopupWindow mPopupWindow;
    /**
     * The count is captured at construction and never updated, so a later change in the number of
     * phones needs a new adapter.
     */
    private final int phoneSize;

    public DialogSetAdapter(Context mContext, int phoneSize, ArrayList<String> arrayList, PopupWindow mPopupWindow) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.mPopupWindow = mPopupWindow;
        this.phoneSize = phoneSize;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.phone_popup_a, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        holder.tvPopupDeriveMode.setText(arrayList.get(adapterPosition));
        holder.tvPopupDeriveMode.setOnClickListener(view -> {
            mPopupWindow.dismiss();
            Log.i("TAG", "onClick: " + adapterPosition);
            // A dialog is created on every tap, but only positions 1 and 2 use it.
            BottomCenterDialog dialog = new BottomCenterDialog(mContext);
            switch (adapterPosition) {
                case 0:
                    // Example: with phoneSize 0 only a toast appears, while with phoneSize 12
                    // OptimizePhoneActivity receives the extra "size" set to 12.
                    if (phoneSize == 0) ToastUtil.showToast(mContext, "没有待优化的号码");
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("size", phoneSize);
                        Intent intent = new Intent(mContext, OptimizePhoneActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                    break;
                case 1:
                    dialog.showArchiveTask();
                    break;
                case 2:
                    // The listener goes on the view returned by showCenterDialog; the adapter
                    // clears nothing itself and leaves that to the event's subscribers.
                    dialog.showCenterDialog("清空号码", "确定清空列表吗", "取消", "确定").setOnClickListener(v -> {
                        // Event code 0, key "clearPhoneList" and a null payload are what
                        // subscribers see; after posting, the lambda closes the dialog's
                        // bottomDialog.
                        EventBus.getDefault().post(new EventEntity(0, "clearPhoneList", null));
                        dialog.bottomDialog.dismiss();
                    });
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvPopupDeriveMode;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPopupDeriveMode = itemView.findViewById(R.id.tv_popup_derive_mode);
        }
    }
}

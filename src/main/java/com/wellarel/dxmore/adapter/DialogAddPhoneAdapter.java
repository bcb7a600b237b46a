/*
 * Shows each string of the given list as a row in a popup menu. A tap dismisses the popup and
 * opens an import screen chosen by row position. Positions 0 to 4 map in order to
 * ImportByTextActivity, ImportByWechatActivity, ImportByPictureActivity, ImportByDistrictActivity
 * and ImportByTaskActivity. The row labels come only from the list, so the list's order must match
 * that mapping.
 */
package com.wellarel.dxmore.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.activity.ImportByDistrictActivity;
import com.wellarel.dxmore.activity.ImportByPictureActivity;
import com.wellarel.dxmore.activity.ImportByTaskActivity;
import com.wellarel.dxmore.activity.ImportByTextActivity;
import com.wellarel.dxmore.activity.ImportByWechatActivity;

import java.util.ArrayList;

public class DialogAddPhoneAdapter extends RecyclerView.Adapter<DialogAddPhoneAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<String> arrayList;
    private final PopupWindow mPopupWindow;

    /**
     * The list is kept by reference, so getItemCount follows later changes to it, but the adapter
     * still has to be notified of them.
     */
    public DialogAddPhoneAdapter(Context mContext, ArrayList<String> arrayList, PopupWindow mPopupWindow) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.mPopupWindow = mPopupWindow;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.phone_popup_a, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position is read once at bind time, and the click lambda captures this value instead
        // of reading it again when tapped.
        int adapterPosition = holder.getAdapterPosition();
        holder.tvPopupDeriveMode.setText(arrayList.get(adapterPosition));
        holder.tvPopupDeriveMode.setOnClickListener(view -> {
            // The popup is dismissed on every tap, including positions that have no case below.
            mPopupWindow.dismiss();
            Log.i("", "onClick: " + adapterPosition);
            // For example, tapping the third row (position 2) opens ImportByPictureActivity, while
            // position 5 or higher only closes the popup.
            switch (adapterPosition) {
                case 0:
                    mContext.startActivity(new Intent(mContext, ImportByTextActivity.class));
                    break;
                case 1:
                    mContext.startActivity(new Intent(mContext, ImportByWechatActivity.class));
                    break;
                case 2:
                    mContext.startActivity(new Intent(mContext, ImportByPictureActivity.class));
                    break;
                case 3:
                    mContext.startActivity(new Intent(mContext, ImportByDistrictActivity.class));
                    break;
                case 4:
                    mContext.startActivity(new Intent(mContext, ImportByTaskActivity.class));
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Each holder keeps the single TextView of a row, so binding needs no repeated lookup.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvPopupDeriveMode;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPopupDeriveMode = itemView.findViewById(R.id.tv_popup_derive_mode);
        }
    }
}

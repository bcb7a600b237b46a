/*
 * Shows a drop-down menu anchored to a view, choosing an import menu or a settings menu from the
 * origin string. The constructor fills two fixed label lists. showPopupWindow inflates the
 * matching layout, wraps it in the platform PopupWindow, and fills its rv_problem_sets list with
 * an adapter that also receives the popup instance.
 */
package com.wellarel.dxmore.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.adapter.DialogAddPhoneAdapter;
import com.wellarel.dxmore.adapter.DialogSetAdapter;

import java.util.ArrayList;

public class PopupWindow {
    private final Context mContext;
    private final ArrayList<String> importList = new ArrayList<>();
    private final ArrayList<String> setList = new ArrayList<>();
    /**
     * Builds five import labels and three settings labels once per instance.
     */
    public PopupWindow(Context context){
        this.mContext = context;
        importList.add("文本粘贴");
        importList.add("微信文件");

        importList.add("拍照识别");

        importList.add("地区号码");

        importList.add("任务导入");

        setList.add("号码优化");
        setList.add("保存任务");
        setList.add("清空列表");
    }
    public void showPopupWindow(View popupWindowView,int phoneSize ,String origin) {

        // 一个自定义的布局，作为显示的内容
        View contentView ;
        // Any origin other than "addPhone" or "set" returns without showing anything. A null
        // origin throws here, because equals is called on it.
        if(origin.equals("addPhone")){
            contentView  = LayoutInflater.from(mContext).inflate(R.layout.left_popup, null);
        }else if(origin.equals("set")){
            contentView  = LayoutInflater.from(mContext).inflate(R.layout.right_popup, null);
        }else{
            return;
        }

        // 创建PopupWindow对象，指定宽度和高度
        android.widget.PopupWindow popupWindow = new android.widget.PopupWindow(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置其他属性，例如背景、焦点等
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 点击外部，关闭弹框
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.color00000000));

        RecyclerView rvProblem = contentView.findViewById(R.id.rv_problem_sets);
        if(origin.equals("addPhone")){
            DialogAddPhoneAdapter mAdapter = new DialogAddPhoneAdapter(mContext,importList,popupWindow);
            rvProblem.setLayoutManager(new LinearLayoutManager(mContext));
            rvProblem.setAdapter(mAdapter);
            popupWindow.showAsDropDown(popupWindowView,0,0,Gravity.BOTTOM);
        }else if (origin.equals("set")){
            // phoneSize is passed only to the settings adapter. This menu is offset 10 pixels left
            // of the anchor, while the import menu uses no offset.
            DialogSetAdapter mAdapter = new DialogSetAdapter(mContext,phoneSize,setList,popupWindow);
            rvProblem.setLayoutManager(new LinearLayoutManager(mContext));
            rvProblem.setAdapter(mAdapter);
            // 在指定View的下方弹出
            popupWindow.showAsDropDown(popupWindowView,-10,0,Gravity.BOTTOM);
        }


    }
}

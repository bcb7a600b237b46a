/*
 * Shows a fixed-width dialog through BaseDialog and forwards clicks on six views from its layout
 * to one ViewListener, which tells them apart by view id. Clicks that arrive before setListener is
 * called are dropped.
 */
package com.wellarel.dxmore.dialog;

import android.content.Context;
import android.view.View;

import com.wellarel.dxmore.R;

public class CallFlagDialog extends BaseDialog implements View.OnClickListener  {

    private ViewListener mListener;

    public CallFlagDialog(Context context) {
        super(context, R.layout.call_flag_dialog_layout);
        widthDimen(R.dimen.dp310);
    }

    /**
     * Makes this dialog the click handler for all six views, so every click passes through
     * onClick.
     */
    @Override
    protected void bindView(View view) {
        View rl_wechat = view.findViewById(R.id.rl_wechat);
        View fl_bottom=  view.findViewById(R.id.fl_bottom);
        View ll_collect=  view.findViewById(R.id.ll_collect);
        View btn_cancel = view.findViewById(R.id.btn_cancel);
        View btn_nextPhone = view.findViewById(R.id.btn_nextPhone);
        View fl_black = view.findViewById(R.id.fl_black);
        rl_wechat.setOnClickListener(this);
        fl_black.setOnClickListener(this);
        fl_bottom.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_nextPhone.setOnClickListener(this);
    }

    public void setListener(ViewListener listener) {
        this.mListener = listener;
    }

    /**
     * onClick never dismisses the dialog itself; the listener decides what each click does,
     * including closing.
     */
    @Override
    public void onClick(View v) {
        if (null != mListener)
            mListener.clickView(v);
    }

    /**
     * Receives the clicked view; compare view.getId() with the layout ids to tell the six views
     * apart.
     */
    public interface ViewListener{
        void clickView(View view);
    }
}

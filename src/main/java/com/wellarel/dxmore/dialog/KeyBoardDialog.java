/*
 * Shows a bottom-anchored phone dial pad whose twelve grid keys append characters to a number
 * display, and hands the typed number to a listener when the call button is pressed. bindView
 * wires the views and builds the key list, getKeyBoards supplies the key labels through
 * KeyBoardAdapter, and the click handlers edit the text: key taps append, delete trims and call
 * forwards. The TextView text is the only state the handlers share; it starts empty and is not
 * cleared after a call.
 */
package com.wellarel.dxmore.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.BasePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class KeyBoardDialog  extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Kept so onItemClick can map a grid position back to its key label.
     */
    private KeyBoardAdapter commonAdapter;
    private TextView et_numbers = null;
    private ImageButton img_back = null;
    private ImageButton img_delete = null;
    private ImageButton btn_call = null;
    private ViewListener mViewListener;
    /**
     * Context passed to the adapter for inflating key cells.
     */
    private final Context context;

    public KeyBoardDialog(Context context) {
        super(context, R.layout.dialog_keyboad);
        this.context = context;
    }

    @Override
    protected void bindView(View v) {
        super.bindView(v);

        // The display is reset to empty each time the layout is bound.
        et_numbers = v.findViewById(R.id.et_numbers);
        et_numbers.setText("");
        img_back = v.findViewById(R.id.img_back);
        img_delete = v.findViewById(R.id.img_delete);
        btn_call = v.findViewById(R.id.btn_call);


        GridView gv_key = v.findViewById(R.id.gv_key);
        // The adapter is stored in the field as it is created, so key taps resolve against the
        // same list the grid shows.
        gv_key.setAdapter(commonAdapter = new KeyBoardAdapter(context, getKeyBoards()));
        gv_key.setOnItemClickListener(this);

        img_back.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }


    /**
     * Builds the twelve keys in dial-pad order: 1 to 9, then *, 0 and #, so grid position 9 is "*"
     * and position 10 is "0".
     */
    private List<KeyBoardModel> getKeyBoards() {
        List<KeyBoardModel> keyBoardModels = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            KeyBoardModel model = new KeyBoardModel();
            switch (i) {
                case 1:
                    model.setNumber("1");
                    break;
                case 2:
                    model.setNumber("2");
                    break;
                case 3:
                    model.setNumber("3");
                    break;
                case 4:
                    model.setNumber("4");
                    break;
                case 5:
                    model.setNumber("5");
                    break;
                case 6:
                    model.setNumber("6");
                    break;
                case 7:
                    model.setNumber("7");
                    break;
                case 8:
                    model.setNumber("8");
                    break;
                case 9:
                    model.setNumber("9");
                    break;
                case 10:
                    model.setNumber("*");
                    break;
                case 11:
                    model.setNumber("0");
                    break;
                case 12:
                    model.setNumber("#");
                    break;
            }
            keyBoardModels.add(model);
        }
        return keyBoardModels;
    }



    /**
     * Removes the last character: "123" becomes "12", a single character such as "1" becomes
     * empty, and empty text is left unchanged.
     */
    private void delete() {
        if (et_numbers.getText() != null && et_numbers.getText().length() > 1) {
            StringBuilder all = new StringBuilder(et_numbers.getText());
            all = all.delete(all.length() - 1, all.length());
            et_numbers.setText(all);
        } else if (et_numbers.getText() != null && !"".contentEquals(et_numbers.getText())) {
            et_numbers.setText("");
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getWindow()).getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Appends the tapped key's label, so text "12" plus a tap at position 11 gives "12#".
        String number = ((KeyBoardModel)(commonAdapter.getItem(position))).getNumber();
        et_numbers.setText(String.format("%s%s", et_numbers.getText(), number));
    }

    @Override
    public void onClick(View v) {
        // The three checks are independent ifs, and each button matches only one of them.
        if (v == img_back) {
            dismiss();
        }
        if (v == btn_call) {
            String number = et_numbers.getText().toString();
            // An empty number is not forwarded, and nothing happens when no listener has been set.
            if (!TextUtils.isEmpty(number)) {
                if (mViewListener != null) {
                    mViewListener.call(number);
                }
            }
        }
        if (v == img_delete) {
            delete();
        }
    }

    /**
     * Receives the typed number when the call button is pressed with non-empty text.
     */
    public interface ViewListener {
        void call(String phone);
    }

    /**
     * Returns the dialog itself so the setter can be chained after construction.
     */
    public KeyBoardDialog setViewListener(ViewListener listener) {
        mViewListener = listener;
        return this;
    }

    @Override
    public boolean getCancelable() {
        return true;
    }

    @Override
    public boolean getCanceledOnTouchOutside() {
        return true;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Grid adapter that shows each key's label in a cell inflated from the item layout.
     */
    private static class KeyBoardAdapter extends BaseAdapter {
        Context context;
        List<KeyBoardModel> keyBoardModels;

        public KeyBoardAdapter(Context context, List<KeyBoardModel> keyBoardModels) {
            this.context = context;
            this.keyBoardModels = keyBoardModels;
        }

        @Override
        public int getCount() {
            return keyBoardModels.size();
        }

        @Override
        public Object getItem(int position) {
            return keyBoardModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Panel panel;
            KeyBoardModel model = keyBoardModels.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new cell is inflated only when there is no view to recycle; its Panel is kept in
            // the tag so later reuse skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_keyboard, null);
                panel = new Panel(convertView);
                convertView.setTag(panel);
            } else {
                panel = (Panel) convertView.getTag();
            }

            String number = "" + model.getNumber();
            panel.tvNum.setText(number);

            return convertView;
        }

        public static class Panel extends BasePanel {
            TextView tvNum;

            public Panel(View convertView) {
                super(convertView);
                tvNum = convertView.findViewById(R.id.tv_number);
            }
        }
    }

    /**
     * Holds one key's label as set by getKeyBoards.
     */
    public static class KeyBoardModel {
        String Number;

        public String getNumber() {
            return Number;
        }

        public void setNumber(String number) {
            Number = number;
        }
    }
}

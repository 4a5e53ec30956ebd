/*
 * Shows a cancelable confirmation dialog from the dialog_open_success layout, whose only wired
 * control, open_vip_tv, closes it.
 */
package com.dorrivik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cesudashi.jinli.R;

public class OpenVipSuccessDialog extends Dialog {

    TextView open_vip_tv;

    public OpenVipSuccessDialog(Context context) {
        super(context, R.style.popup_dialog_anim);
        setCancelable(true); // 点返回键
        // 影响手机点边界处自动消失的效果
        this.setCanceledOnTouchOutside(true); // 点边界处
        View view = View.inflate(context, R.layout.dialog_open_success, null);
        this.setContentView(view);
        setYesOncliceListener(view);

    }


    private void setYesOncliceListener(View view) {
        open_vip_tv = view.findViewById(R.id.open_vip_tv);
        // The handler only dismisses the dialog; no result is passed back to whoever opened it.
        open_vip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

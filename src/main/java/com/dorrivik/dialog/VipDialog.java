/*
 * Offers the VIP upgrade in a cancelable dialog: tapping open_vip_tv starts PayWebActivity and
 * then closes the dialog, so payment continues in that activity.
 */
package com.dorrivik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cesudashi.jinli.R;
import com.dorrivik.myapplication.PayWebActivity;

public class VipDialog extends Dialog {


    ImageView imgvip_iv;
    TextView count_tv;
    TextView open_vip_tv;

    public VipDialog(Context context) {
        super(context, R.style.popup_dialog_anim);
        setCancelable(true); // 点返回键
        this.setCanceledOnTouchOutside(true); // 点边界处
        View view = View.inflate(context, R.layout.dialog_vip, null);
        this.setContentView(view);
        setYesOncliceListener(view);

    }


    private void setYesOncliceListener(View view) {
        imgvip_iv = view.findViewById(R.id.imgvip_iv);
        count_tv = view.findViewById(R.id.count_tv);
        open_vip_tv = view.findViewById(R.id.open_vip_tv);
        open_vip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The activity is started with the inflated layout's context, which is the Context
                // given to the constructor.
                Intent intent = new Intent(view.getContext(), PayWebActivity.class);
                view.getContext().startActivity(intent);
                // The dialog closes as soon as the payment screen is requested and gives no result
                // back.
                dismiss();

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

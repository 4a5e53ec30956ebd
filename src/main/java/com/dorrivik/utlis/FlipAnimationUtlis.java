/*
 * Spins a view around its Y axis from 0 to 360 degrees over 2000 ms. flipAnimation plays once and
 * then calls ennAnimation on the given callback; startAnimation plays three times with no
 * callback.
 */
package com.dorrivik.utlis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.dorrivik.irface.AnimationInterface;

public class FlipAnimationUtlis {

    public static void flipAnimation(View iv, AnimationInterface animationInterface){
        ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotationY", 0, 360);
        //设置动画时长，毫秒为单位
        oa.setDuration(2000);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also fires after a cancel, so the callback runs whether the spin
                // finished or was cancelled.
                animationInterface.ennAnimation();
            }
        });
        oa.start();
    }
    public static void startAnimation(View iv){
        ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotationY", 0, 360);
        oa.setDuration(2000);
        // Two repeats after the first play make three turns, 6000 ms in all.
        oa.setRepeatCount(2);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        oa.start();
    }
}

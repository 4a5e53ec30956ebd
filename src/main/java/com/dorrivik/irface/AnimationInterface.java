/*
 * One-method callback interface taking no arguments and returning nothing.
 */
package com.dorrivik.irface;

//动画结束
public interface AnimationInterface {
    void ennAnimation();
}

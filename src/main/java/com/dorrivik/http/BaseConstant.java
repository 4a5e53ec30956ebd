/*
 * Holds request endpoints. getBaseUrl picks one of three hosts at random on each call, and callers
 * append the encoded payload after its trailing p=.
 */
package com.dorrivik.http;

import java.util.Random;

public class BaseConstant {

    public static String BASE_URL = "http://203.0.113.10:8060/sdk/open/api/post/AppT/call?p=";
    public static int COUNT = 3;

    public static String getBaseUrl(){


        Random rand=new Random();
        // Values 0, 1 and 2 map to the three hosts with equal chance, and a fresh Random per call
        // keeps the choices independent.
        int number = rand.nextInt(3);

        if(number == 0){

            return "https://apk.host-one.example/sdk/open/api/post/AppT/call?p=";
        }else if(number == 1){

            return "https://apk.host-two.example/sdk/open/api/post/AppT/call?p=";
        }else{

            return "https://apk.host-three.example/sdk/open/api/post/AppT/call?p=";
        }
    }
}

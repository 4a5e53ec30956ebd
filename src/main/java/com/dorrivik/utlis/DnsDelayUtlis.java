/*
 * Runs one system ping to the host named by the "dns.ping.host" property, falling back to a fixed
 * address, and logs the exit status and the process's error-stream output. On every path,
 * including any caught exception, the method returns "fail".
 */
package com.dorrivik.utlis;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DnsDelayUtlis {
    public static String getNetworkDelay(){
        try {
            String pingURL = System.getProperty("dns.ping.host", "203.0.113.10");
            String strPing = "ping -c 1 -w 1 " + pingURL;//1s
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(strPing);
            MethodUtils.e("" + proc);
            // waitFor blocks the calling thread until ping exits, which the -w 1 deadline bounds
            // to about one second.
            int status = proc.waitFor();
            if (status == 0) {
                MethodUtils.e("success");
            } else {
                MethodUtils.e("failed");
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            MethodUtils.e("55555555 pro:" + in.readLine());
            String line = null;
            while ((line = in.readLine()) != null) {
                System.out.println(line);
            }
            MethodUtils.e("line:"+line);
        } catch (Exception e) {
        }
        return "fail";
    }
}

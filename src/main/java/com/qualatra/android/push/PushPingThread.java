/*
 * Runs a loop that sleeps one second per tick and on every third tick runs one system ping command
 * and logs the outcome, until its volatile exit flag is set. Success is judged only by the process
 * exit status; the output is read and logged but not parsed.
 */
package com.qualatra.android.push;

import android.content.Context;

import com.qualatra.android.push.diagnostic.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 推送SDK连接检测线程.
 * 
 * 描述：每3秒自动ping一次固定服务
 * 
 */
public class PushPingThread implements Runnable {

    /**
     * Ping服务器
     */
	private static final String PING_HOST = "mqpush.example";
    /**
     * 是否终止线程
     */
    public volatile boolean exit = false;

    private Context context;

    /**
     * 构造方法
     *
     * @param context Context
     */
    public PushPingThread(Context context) {
        this.context = context;
    }

    /**
     * 设置是否终止线程
     *
     * @param exit
     */
    public void setExit(boolean exit) {
        this.exit = exit;
    }

    @Override
    public void run() {
        // run clears the flag on entry, so setExit(true) stops only a loop that is already
        // running.
        exit = false;
        int i = 0;
        while (!exit) {
            try {
                // An interrupt is logged and swallowed; the tick still counts and the loop goes on
                // until exit is set.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 每3秒ping一次
            if(++i < 3) {
                continue;
            }
            // Ticks 1 and 2 are skipped; on tick 3 the counter resets and ping runs, so about one
            // ping per three seconds plus the ping's own duration.
            i = 0;
            ping();
        }
    }

    /**
     * ping服务器
     *
     * @return ping是否成功
     */
    public final boolean ping() {
        String result = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ping -c 1 -w 3 " + PING_HOST);// ping一次，超时3秒
            // 读取ping的内容
            InputStream is = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));


            StringBuffer strbuffer = new StringBuffer();
            String s;
            // Output is drained before waitFor so the child process cannot stall on a full pipe.
            while ((s = in.readLine()) != null) {
                strbuffer.append(s);
            }

            Logger.debug("------ping start----- result content = " + strbuffer.toString());
            // ping的状态
            int status = p.waitFor();

            // Exit status 0 means a reply came back; any other status or an exception yields
            // false.
            if (status == 0) {
                result = "success";
            } else {
            	result = "----ping status--- status = " + status + " ---  result =failed";
            	Logger.debug(result);
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException" + e.getMessage();
        } catch (InterruptedException e) {
            result = "InterruptedException" + e.getMessage();
        } finally {
            Logger.debug("----ping end --- result = " + result);
        }
        return (result == "success");
    }
}

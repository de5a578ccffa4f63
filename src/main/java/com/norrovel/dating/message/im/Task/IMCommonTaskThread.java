package com.norrovel.dating.message.im.Task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the chat's background tasks one after another.
 */
public class IMCommonTaskThread extends Thread {

    /** The member whose chat is open, or null; that chat's new messages count as read. */
    public Integer mIMUserID;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public IMCommonTaskThread() {
        super("IMCommonTaskThread");
        setDaemon(true);
    }

    public void enqueue(Runnable task) {
        tasks.add(task);
    }

    @Override
    public void run() {
        while (true) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * A background writer for queued byte arrays. enqueue adds items under the thread's lock, and run
 * takes them one at a time, writing each through ImageSaver.writeFile outside the lock. Once run
 * finds the queue empty, it marks itself finished and returns; any later enqueue writes on the
 * caller's thread instead.
 */
package com.draratro.motionshot.Util;

import android.content.Context;

import java.util.LinkedList;

/**
 * Writes the queued frames one after another and ends when the queue is empty.
 */
final class FileSaveThread extends Thread {
    private final Context context;
    private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
    private boolean writing = false;
    private boolean finished = false;

    FileSaveThread(ImageSaver saver, Context context) {
        this.context = context;
    }

    /**
     * An item that comes after the thread has decided to end is written at once by the caller.
     */
    void enqueue(byte[] data, String fid) {
        synchronized (this) {
            if (!finished) {
                queue.add(new Object[] { data, fid });
                return;
            }
        }
        ImageSaver.writeFile(context, data, fid);
    }

    /**
     * Busy while a write is running or items are waiting; writing covers the gap after an item has
     * left the queue.
     */
    synchronized boolean isBusy() {
        return writing || !queue.isEmpty();
    }

    @Override
    public void run() {
        while (true) {
            Object[] item;
            synchronized (this) {
                item = queue.poll();
                if (item == null) {
                    // Set under the same lock that enqueue checks, so no item can be queued after
                    // the thread has decided to stop.
                    finished = true;
                    return;
                }
                writing = true;
            }
            ImageSaver.writeFile(context, (byte[]) item[0], (String) item[1]);
            synchronized (this) {
                writing = false;
            }
        }
    }
}

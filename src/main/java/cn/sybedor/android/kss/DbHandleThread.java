/*
 * Keeps one running handler thread for database work: getInstance replaces a thread that has died
 * and starts the thread if it is not yet alive.
 */
package cn.sybedor.android.kss;

import android.os.HandlerThread;

public class DbHandleThread extends HandlerThread {
    
    private DbHandleThread() {
        super("KssFile DB Handle Thread", 1);
    }
    
    private static DbHandleThread instance;
    
    static DbHandleThread getInstance(){
        if (instance == null || !instance.isAlive()){
            instance = new DbHandleThread();
        }
        
        if (!instance.isAlive()){
            instance.start();
        }
        
        return instance;
    }

}

/*
 * Moves local report writing and UDP sending onto one lowest-priority background thread, which
 * getWriter creates on demand and which shuts down after ten idle minutes. Static entry points
 * post messages under a shared lock; handleMessage then writes each report as a line to a per-user
 * daily log file or sends it as one datagram, while each HTTP send runs on its own ReportSender
 * thread. Open streams are cached per user and closed at local midnight, so the next write opens
 * the new day's file. Quitting clears the singleton under the same lock, so a later post starts a
 * fresh thread.
 */
package cn.sybedor.android.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import cn.sybedor.android.utils.NetworkUtils;
import com.sybedor.client.ApiConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class ReportWriter extends Handler {
    private static volatile ReportWriter instance;
    
    /**
     * Posting and quitIfIdle both take this lock, so a message is never posted to a writer whose
     * looper is about to quit.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    
    private static final int MSG_WRITE_REPORT = 2;
    private static final int MSG_SEND_REPORT_UDP = 3;
    private static final int MSG_ROTATE_DAY = 4;
    private static final int MSG_QUIT_IF_IDLE = 1;
    
    /**
     * 600,000 ms without write or UDP messages ends the thread.
     */
    private static final int QUIT_INTERVAL = 10 * 60 * 1000; // 10Min
    private static final int ROTATE_INTERVAL = 24 * 60 * 60 * 1000; // 1 d
    
    private final Context context;
    /**
     * Maps account name to an open PrintStream; a null value is cached when opening failed, so
     * writes for that user are skipped until rotation or idle quit clears the map.
     */
    private HashMap printers = new HashMap();
    /**
     * Starts at 0, which forces a rotation on the first getPrinter call.
     */
    private long nextRotateTime;
    private Date currentDay;
    
    private String language;
    private static String japaneseLanguage = "ja";
    
    public ReportWriter(Context context, Looper looper){
    	super(looper);
    	this.context = context;
    	this.language = this.context.getResources().getConfiguration().locale.getLanguage();
    }
    
    private PrintStream getPrinter(String user) {
    	PrintStream ret = null;
    	// Rotating first ensures the cached streams belong to currentDay.
    	rotateDayIfNeeded();
    	if (printers.containsKey(user)) {
    		ret = (PrintStream) printers.get(user);
    	} else {
            try {
            	File file = ReportStore.getLogFile(context, currentDay, user);
    			// Opened in append mode with auto-flush, so each println reaches the file and
    			// existing content survives reopening.
    			ret = new PrintStream(new FileOutputStream(file, true), true);
    			// A new or empty file first gets a ReportBasic header line for the user.
    			if(file.length() <= 0){
    				writeReport(ret, new ReportBasic(context, user));
    			}
    		} catch (Throwable e) {
    			Logger.logWarn("ReportWriter",
    					"Faied create log printer.", e);
    		} finally {
    			printers.put(user, ret);
    		}
    	}
    	
    	return ret;
    }
    
    private void rotateDayIfNeeded() {
    	long now = System.currentTimeMillis();
    	// Also rotates when the clock reads earlier than the start of the current day, so a clock
    	// set back does not leave the wrong day's file open.
    	if (now >= nextRotateTime || now < nextRotateTime - ROTATE_INTERVAL) {
    		closePrinters();
    		
    		// The deprecated Date setters truncate to local midnight but keep the milliseconds,
    		// which the next division removes.
    		Date today = new Date(now);
    		today.setHours(0);
    		today.setMinutes(0);
    		today.setSeconds(0);

    		currentDay = today;
			// Example: at 15:30:12.345 today becomes 00:00:00.345, the division drops the .345,
			// and adding 86,400,000 ms gives the next midnight, so the rotate message fires about
			// 8.5 hours later.
			nextRotateTime = today.getTime() / 1000 * 1000 + ROTATE_INTERVAL;
    		sendEmptyMessageDelayed(MSG_ROTATE_DAY, nextRotateTime - now);
    		
    	}
    }
	
	public static void writeLocal(Context context, AbsReport report) {
		// Only posts to the writer thread; handleMessage writes the report later.
		lock.lock();
		try {
			getWriter(context)
					.obtainMessage(MSG_WRITE_REPORT, report).sendToTarget();
		} finally {
			lock.unlock();
		}
	}
	
	private void sendUdp(AbsReport report) throws IOException {
		// Checks again on the writer thread, so a report is dropped without notice if the network
		// went away after posting.
		if (report == null || !report.isFlag2Enabled()
				|| !NetworkUtils.isNetworkAvailable(context))
			return;
		
		// The whole serialized report goes in one UTF-8 datagram to port 8080 of the host chosen
		// by language; the socket is closed even when sending fails.
		String msg = report.buildSendString(context, true);
		DatagramSocket socket = new DatagramSocket();
		try {
		InetSocketAddress server = ApiConstants
				.serverUdp(isJapanese(context) ? "stats-jp.example"
						: "udp.stats.example", 8080);
		byte[] sendData = msg.getBytes("UTF-8");
		DatagramPacket dp = new DatagramPacket(sendData, sendData.length,
				server);
		socket.send(dp);
		} finally {
			socket.close();
		}
     }
    
    private void writeReport(PrintStream out, AbsReport report) {
    	// A null stream from a failed open, or a report whose isFlag1Enabled is false, writes
    	// nothing.
    	if(report == null || out == null || !report.isFlag1Enabled()) return;
    	
    	String msg = ReportStore.buildReportString(report, context);
    	if(!TextUtils.isEmpty(msg))
			out.println(msg);
    }
    
    private static ReportWriter getWriter(Context context){
    	// Creates the HandlerThread and writer lazily with double-checked locking; the volatile
    	// instance makes the unsynchronized read see a fully built writer.
    	ReportWriter ret = instance;
    	if(ret == null){
    		synchronized (ReportWriter.class) {
    			ret = instance;
    			if(ret == null){
    				HandlerThread t = new HandlerThread("Report writer",
    				        Process.THREAD_PRIORITY_LOWEST);
    				t.start();
    				ret = new ReportWriter(context, t.getLooper());
    				instance = ret;
    			}
			}
    	}
    	
    	return ret;
    }

    private void closePrinters() {
    	if(printers.isEmpty()) return;
    	
    	// The map is copied and cleared before closing, so the cache is empty even if a close
    	// fails; close errors are ignored.
    	HashMap map = new HashMap(printers);
		printers.clear();
		
		for(Iterator it = map.values().iterator(); it.hasNext();){
			PrintStream ps = (PrintStream)it.next();
			if(ps != null){
				try {
					ps.close();
				} catch (Throwable e) {
				}
			}
		}
	}
    
	public static void sendUdpAsync(Context context, AbsReport report) {
		lock.lock();
		try {
			getWriter(context)
					.obtainMessage(MSG_SEND_REPORT_UDP, report).sendToTarget();
		} finally {
			lock.unlock();
		}
	}

	public static void sendHttpAsync(Context context, AbsReport report) {
		// Each HTTP send starts a new thread, bypassing the handler queue and its idle timer.
		new ReportSender(report, context).start();
	}
	
	private void scheduleIdleQuit(){
		// Removing the pending quit first restarts the ten-minute countdown after every handled
		// write or send.
		removeMessages(MSG_QUIT_IF_IDLE);
		sendEmptyMessageDelayed(MSG_QUIT_IF_IDLE, QUIT_INTERVAL);
	}
	
	/**
	 * 是否为日文语言环境
	 */
	static boolean isJapanese(Context context) {
		// Chooses between the regional and default servers for both UDP and HTTP.
		String language = context.getResources().getConfiguration().locale
				.getLanguage();

		return japaneseLanguage.equalsIgnoreCase(language);
	}
	
	private void quitIfIdle(){
		lock.lock();
		try {
			// A queued write or send means the thread is still busy; the quit is skipped, and
			// handling that message schedules another.
			if(hasMessages(MSG_WRITE_REPORT) 
					|| hasMessages(MSG_SEND_REPORT_UDP)) return;
			closePrinters();
			instance = null;
		} finally {
			lock.unlock();
		}
		
		// The looper quits outside the lock; instance is already null, so new posts go to a new
		// thread.
		Looper looper = getLooper();
		if(looper != null) looper.quit();
		
		// Called for its side effect of deleting log files older than fourteen days; the returned
		// list is not used.
		ReportStore.getInstance(context).getLogStoreReports();
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		// Closes any streams still cached when the handler is collected.
		closePrinters();
		super.finalize();
	}
    
	@Override
	public void handleMessage(Message msg){
		switch (msg.what) {
		case MSG_QUIT_IF_IDLE:
			quitIfIdle();
			break;
		case MSG_ROTATE_DAY:
			// Closing all printers makes the next getPrinter call rotate and open the new day's
			// file.
			closePrinters();
			break;
		case MSG_WRITE_REPORT:
			try {
				AbsReport report = (AbsReport) msg.obj;
				// The stream is looked up by the report's account name, which also triggers day
				// rotation; exceptions are swallowed so one bad report does not stop the thread.
				writeReport(getPrinter(report.getAccountName()), report);
			} catch (Throwable e) {
			}
			scheduleIdleQuit();
			break;
		case MSG_SEND_REPORT_UDP:
			try {
				sendUdp((AbsReport)msg.obj);
			} catch (Throwable e) {
			}
			scheduleIdleQuit();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

}

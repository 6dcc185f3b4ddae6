/*
 * Manages on-disk report files in two app-private directories: per-day, per-user logs in log_store
 * and gzip-compressed copies in pre_send. submit routes a report to UDP, HTTP and local writing
 * through ReportWriter according to the report's flags. Listing either directory also deletes
 * files whose names sort before the date fourteen days back, and returns only .log files dated
 * before today. Compression writes a .tmp file and then renames it to .log, so listings skip
 * unfinished archives.
 */
package cn.sybedor.android.log;

import android.content.Context;
import android.text.TextUtils;

import cn.sybedor.android.utils.DeviceInfoKey;
import cn.sybedor.android.utils.DeviceInfoUtils;
import cn.sybedor.android.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

public class ReportStore {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	/**
	 * volatile lets the unsynchronized first read in getInstance see a fully built instance.
	 */
	private static volatile ReportStore instance;

	private final Context context;
	private final Comparator fileComparator = new FileComparator(this);

	private ReportStore(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking keeps only the first caller's context; contexts passed later are
	 * ignored.
	 */
	public static ReportStore getInstance(Context context) {
		ReportStore tmp = instance;
		if (tmp == null) {
			synchronized (ReportStore.class) {
				tmp = instance;
				if (tmp == null) {
					tmp = new ReportStore(context);
					instance = tmp;
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Builds a name like yyyyMMdd_user.log, or yyyyMMdd_user_suffix.log in a secondary process, so
	 * each day, user and process gets its own file; a null or empty user becomes no_user.
	 */
	static File getLogFile(Context context, Date day, String user) {
		File baseDir = context.getDir("log_store", 0);
		if(TextUtils.isEmpty(user)) user = "no_user";
		String date = formatDate(day);
		String appendix = getProcessSuffix(context);
		if(TextUtils.isEmpty(appendix)){
			appendix = String.format("%s_%s", date, user);			
		}else{
			appendix = String.format("%s_%s_%s", date, user, appendix);
		}
		return new File(baseDir, appendix + ".log");
	}
	
	private File getPreSendFile(String id, String subfix) {
		File baseDir = context.getDir("pre_send", 0);
		return new File(baseDir, id + subfix);
	}

	private static String getDateStringOffset(int offset) {
		long time = System.currentTimeMillis();
		// Casting to long before multiplying avoids int overflow; an offset of -14 shifts the time
		// by -1,209,600,000 ms.
		time += (long) offset * 24 * 60 * 60000;
		return formatDate(new Date(time));
	}

	protected static String buildReportString(AbsReport report, Context context) {
		if (report != null) {
			try {
				String msg = report.getBasicData(context).toString();
				// Newlines and carriage returns become ESC characters, so each report fills
				// exactly one line when printed with println.
				msg = msg.replaceAll("\n", "\033");
				msg = msg.replaceAll("\r", "\033");
				return msg;
			} catch (JSONException e) {
				Logger.logWarn("ReportFactory",
						"Failed save report. type:" + report.reportType, e);
			}
		}
		// Null is returned both for a null report and when building the JSON fails; writeReport
		// treats an empty result as nothing to write.
		return null;
	}

	/**
	 * Synchronized because the shared SimpleDateFormat is not safe for concurrent use.
	 */
	private static synchronized String formatDate(Date day) {
		return dateFormat.format(day);
	}

	private void compressFile(File source, File dest) throws IOException {
		byte[] buf = new byte[16 * 1024];
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(source));
			os = new FileOutputStream(dest);
			// The buffered stream wraps the gzip stream, so closing os flushes the buffer and then
			// writes the gzip trailer; os is closed before is.
			os = new BufferedOutputStream(new GZIPOutputStream(os));

			// Copies in 16 KiB chunks until read returns -1.
			for (int len = is.read(buf);; len = is.read(buf)) {
				if (len < 0) {
					break;
				}
				os.write(buf, 0, len);
			}
		} finally {
			if (os != null)
				os.close();
			if (is != null)
				is.close();
		}
	}

	private static String getProcessSuffix(Context context) {
		String processName = DeviceInfoUtils.getValue(context, DeviceInfoKey.PROCESS_NAME);
		String packageName = DeviceInfoUtils.getValue(context, DeviceInfoKey.APP_PACKAGE);
		int packageLen = packageName == null ? 0 : packageName.length();
		// Returns empty when the process name is no longer than the package name, as for the main
		// process.
		if(processName == null || processName.length() <= packageLen) return "";

		// Drops the package name plus one separator character, so a process named package +
		// ":remote" yields remote.
		return processName.substring(packageLen + 1);
	}
	
	private List listReportFiles(String type, String ext) {
		File baseDir = context.getDir(type, 0);
		File[] files = baseDir == null ? null : baseDir.listFiles();
		if (files == null || files.length <= 0) {
			return null;
		}
		
		// Sorting by path brings the date-prefixed names out oldest first.
		Arrays.sort(files, fileComparator);
		// Names are compared as strings against bare yyyyMMdd values: a file from today starts
		// with today's string but is longer, so it sorts after it and is left out; for the same
		// reason a file dated exactly fourteen days back is kept.
		String todayFile = getDateStringOffset(0);
		String oldFile = getDateStringOffset(-14);
		List ret = new ArrayList();
		for (File f : files){
			if(f == null || !f.isFile()) continue;
			String fn = f.getName();
			if(oldFile.compareTo(fn) > 0){
				// 超过14天的日志删掉
				f.delete();
			}else if(todayFile.compareTo(fn) > 0 && fn.endsWith(ext)){
				// Only files strictly before today with the given extension are returned; newer or
				// other files stay on disk untouched.
				ret.add(f);
			}
		}
		// Null comes back when the directory is missing or empty; otherwise the list may still be
		// empty.
		return ret;
	}

	private void sendHttp(AbsReport report){
		ReportWriter.sendHttpAsync(context, report);
	}

	private void sendUdp(AbsReport report) {
		ReportWriter.sendUdpAsync(context, report);
	}

	private void saveLocal(AbsReport report) {
		ReportWriter.writeLocal(context, report);
	}
	
	public String getReportName(File file){
		// Returns the name without .log, or null for a null file or any other extension.
		if(file == null) return null;
		String name = file.getName();
		if(name.endsWith(".log")){
			name = name.substring(0, name.length() - ".log".length());
			return name;
		}
		return null;
	}

	/**
	 * 获得准备发送的文件列表
	 */
	public List getPreSendReports() {
		// Listing also prunes pre_send files whose names sort before the date fourteen days back.
		return listReportFiles("pre_send", ".log");
	}

	/**
	 * 提交数据。
	 * 
	 * @param report 上报的数据。
	 */
	public void submit(AbsReport report) {
		// The three flags are checked independently, so one report can go out by UDP, HTTP and
		// local file at once; network availability gates only the two sends.
		if (report.isFlag2Enabled() && NetworkUtils.isNetworkAvailable(context)) {
			sendUdp(report);
		}
		if (report.isFlag4Enabled() && NetworkUtils.isNetworkAvailable(context)) {
			sendHttp(report);
		}
		if(report.isFlag1Enabled()){
			saveLocal(report);
		}
	}

	/**
	 * 压缩到准备发送的日志文件
	 * 
	 * @param file 要压缩的日志文件。
	 */
	public boolean compressToPreSend(File file, String reportId) {
		// Returns false at once for a missing file, a directory or an empty id.
		if (file == null || TextUtils.isEmpty(reportId)
				|| !file.exists() || !file.isFile()) {
			return false;
		}

		boolean isErr = false;
		try {
			// The archive is built as id.tmp and only then renamed to id.log, so
			// getPreSendReports, which lists only .log names, never returns a partly written
			// archive; any previous archive for the id is deleted first.
			File tempFile = getPreSendFile(reportId, ".tmp");
			tempFile.delete();
			compressFile(file, tempFile);
			File targetFile = getPreSendFile(reportId, ".log");
			targetFile.delete();
			tempFile.renameTo(targetFile);
		} catch (Throwable t) {
			Logger.logWarn(
					"ReportFactory",
					"Meet exception when genreate Send Data.", t);
			isErr = true;
		}

		return !isErr;
	}
	
	/**
	 * Besides listing, this deletes log_store files older than fourteen days.
	 */
	public List getLogStoreReports(){
		return listReportFiles("log_store", ".log");
	}

}

package cn.sybedor.android.collect;

import cn.sybedor.android.log.AbsReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report of kind "page".
 */
public class PageEvent extends AbsReport {

	private String state;

	public PageEvent(String user, String event, String page, String... param) {
		super("page");
		String[] newParam = param;
		// "st" and the page are appended only when other params exist. For example, {"a","1"}
		// becomes {"a","1","st",page}. With null or empty params, the page is not passed on.
		if (param != null && param.length > 0) {
			List<String> p = Arrays.asList(param);
			ArrayList<String> l = new ArrayList<String>();
			l.addAll(p);
			l.add("st");
			l.add(page);
			newParam = l.toArray(new String[l.size()]);
		}
		this.setup(user, event, newParam);
	}

	@Override
	protected int getFlags() {
		return 1;
	}

	@Override
	protected JSONObject buildParams() throws JSONException {
		JSONObject params = new JSONObject();
		// put with a null state removes "st", so it is absent from params.
		params.put("st", state);
		return params;
	}
}

/*
 * Translates the server's error-name strings into Android string resource ids, and then into
 * display text. The static block fills one map from lowercased names to ErrorCodes constants.
 * lookupErrorCode lowercases its input the same way, so matching ignores case. getErrorMessage
 * resolves the id through the Context's resources and falls back to the ErrorCodes.unknown string
 * when the name is not known. The map is built once at class load and only read afterwards.
 */
package com.sybedor.client.errors;

import android.content.Context;

import cn.sybedor.android.ErrorCodes;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {

	/**
	 * Maps a lowercased error name to a resource id; every key passes through putErrorCode, which
	 * keeps lookups case-insensitive.
	 */
	private static final Map errorCodes = new HashMap();
	
	static {
		// Each entry pairs a server error name with the string resource shown for it; supporting a
		// new server error takes one more putErrorCode line here.
		putErrorCode("unknownerror", ErrorCodes.unknownerror);
		putErrorCode("malrequest", ErrorCodes.malrequest);
		putErrorCode("funcvernotmatch", ErrorCodes.funcvernotmatch);
		putErrorCode("sessionnotfound", ErrorCodes.sessionnotfound);
		putErrorCode("nonedata", ErrorCodes.nonedata);
		putErrorCode("unknown", ErrorCodes.unknown);
		putErrorCode("maldata", ErrorCodes.maldata);
		putErrorCode("domainnotexist", ErrorCodes.domainnotexist);
		putErrorCode("domainalreadyexist", ErrorCodes.domainalreadyexist);
		putErrorCode("notinsamedomain", ErrorCodes.notinsamedomain);
		putErrorCode("alreadysamedomain", ErrorCodes.alreadysamedomain);
		putErrorCode("domainuserexist", ErrorCodes.domainuserexist);
		putErrorCode("domainnotactive", ErrorCodes.domainnotactive);
		putErrorCode("departmentnotexist", ErrorCodes.departmentnotexist);
		putErrorCode("deldeptrootnotallowed",
				ErrorCodes.deldeptrootnotallowed);
		putErrorCode("groupnotexist", ErrorCodes.groupnotexist);
		putErrorCode("notdomainmember", ErrorCodes.notdomainmember);
		putErrorCode("notdomainmanager", ErrorCodes.notdomainmanager);
		putErrorCode("notdepartmentmember", ErrorCodes.notdepartmentmember);
		putErrorCode("notdepartmentmanager", ErrorCodes.notdepartmentmanager);
		putErrorCode("notgroupmember", ErrorCodes.notgroupmember);
		putErrorCode("notgroupmanager", ErrorCodes.notgroupmanager);
		// Names registered twice, such as this one, simply overwrite the earlier entry with the
		// same value.
		putErrorCode("notinsamedomain", ErrorCodes.notinsamedomain);
		putErrorCode("notinsamedepartment", ErrorCodes.notinsamedepartment);
		putErrorCode("notinsamegroup", ErrorCodes.notinsamegroup);
		putErrorCode("foldernotfound", ErrorCodes.foldernotfound);
		putErrorCode("exeerror", ErrorCodes.exeerror);
		putErrorCode("sessiongeterror", ErrorCodes.sessiongeterror);
		putErrorCode("sessionchangeerror", ErrorCodes.sessionchangeerror);
		putErrorCode("bademailformat", ErrorCodes.bademailformat);
		putErrorCode("emailinused", ErrorCodes.emailinused);
		putErrorCode("membernotactive", ErrorCodes.membernotactive);
		putErrorCode("permissionerror", ErrorCodes.permissionerror);
		putErrorCode("departmentrelatedgroup", ErrorCodes.departmentrelatedgroup);
		putErrorCode("notallowedhandleself", ErrorCodes.notallowedhandleself);
		putErrorCode("hangonsubnotallowed",ErrorCodes.hangonsubnotallowed);
		putErrorCode("hangonmembernotallowed", ErrorCodes.hangonmembernotallowed);
		putErrorCode("writenotpermited", ErrorCodes.writenotpermited);
		putErrorCode("readnotpermited", ErrorCodes.readnotpermited);
		putErrorCode("deletenotpermitted", ErrorCodes.deletenotpermitted);
		putErrorCode("nohandlepower", ErrorCodes.nohandlepower);
		putErrorCode("endowpowernotallowed", ErrorCodes.endowpowernotallowed);
		putErrorCode("recyclerhandleforbidden", ErrorCodes.recyclerhandleforbidden);
		putErrorCode("groupfolderhandleforbidden", ErrorCodes.groupfolderhandleforbidden);
		putErrorCode("accesslimited", ErrorCodes.accesslimited);
		putErrorCode("valueformaterror", ErrorCodes.valueformaterror);
		putErrorCode("notgroupfolder",ErrorCodes.notgroupfolder);
		putErrorCode("membernotverified", ErrorCodes.membernotverified);
		putErrorCode("memberdeleted", ErrorCodes.memberdeleted);
		putErrorCode("memberexisted", ErrorCodes.memberexisted);
		putErrorCode("groupmanagernotquit", ErrorCodes.groupmanagernotquit);
		putErrorCode("filenotfound",ErrorCodes.filenotfound);
		putErrorCode("accountinfogeterror",ErrorCodes.accountinfogeterror);
		putErrorCode("departmentidnotfound",ErrorCodes.departmentidnotfound);
		putErrorCode("loginnotonweb",ErrorCodes.loginnotonweb);
		putErrorCode("notallowedhandleself",ErrorCodes.notallowedhandleself);
		putErrorCode("personalspacenotenough",ErrorCodes.personalspacenotenough);
		putErrorCode("spacehasbeentaken",ErrorCodes.spacehasbeentaken);
		putErrorCode("domainspacenotenough",ErrorCodes.domainspacenotenough);
		putErrorCode("deletenotgroupcreator",ErrorCodes.deletenotgroupcreator);
		putErrorCode("addmanagernotallowed",ErrorCodes.addmanagernotallowed);
		putErrorCode("addactivemembernotallowed",ErrorCodes.addactivemembernotallowed);
		putErrorCode("payverifyerror", ErrorCodes.payverifyerror);
		putErrorCode("ekpkeyverifyerror", ErrorCodes.ekpkeyverifyerror);
		putErrorCode("addspaceerror", ErrorCodes.addspaceerror);
		
		// The key and the constant name are spelled differently here; incoming text must match the
		// key, not the constant.
		putErrorCode("clientnologin", ErrorCodes.clientnotlogin);
		putErrorCode("memberdeleted", ErrorCodes.memberdeleted);
		putErrorCode("accountnotmatch", ErrorCodes.accountnotmatch);
		putErrorCode("emailnonactivated", ErrorCodes.emailnonactivated);
		putErrorCode("inviladid", ErrorCodes.inviladid);
		putErrorCode("targetexist", ErrorCodes.targetexist);
		putErrorCode("filebeenlocked", ErrorCodes.filebeenlocked);
		putErrorCode("folderbeenlocked", ErrorCodes.folderbeenlocked);
		putErrorCode("nolockpower", ErrorCodes.nolockpower);
		putErrorCode("nounlockpower", ErrorCodes.nounlockpower);
		putErrorCode("lockconflict", ErrorCodes.lockconflict);
		putErrorCode("filenotlocked", ErrorCodes.filenotlocked);
		putErrorCode("batchunlockfileerror", ErrorCodes.batchunlockfileerror);
		
		
		// The key has two spaces between "request" and "ioexception", and incoming text must
		// contain both of them to map to ErrorCodes.networkerror.
		putErrorCode("httpurlconnection request  ioexception", ErrorCodes.networkerror);
		putErrorCode("unknown", ErrorCodes.unknown);
	}
	
	/**
	 * Returns the resource id for a name, matched case-insensitively, or -1 when the name is
	 * absent. For example, "FileNotFound" becomes "filenotfound" and finds
	 * ErrorCodes.filenotfound. A null name throws NullPointerException at toLowerCase.
	 */
	public static int lookupErrorCode(String errorCode) {
		errorCode = errorCode.toLowerCase();
		Integer code = (Integer) errorCodes.get(errorCode);
		return code != null ? code.intValue() : -1;
	}
	
	/**
	 * Any result of 0 or below, including the -1 for an unknown name, falls back to the text of
	 * ErrorCodes.unknown; Resources.getString throws if the id does not name a string resource.
	 */
	public static String getErrorMessage(Context context, String errorCode) {
		int resId = lookupErrorCode(errorCode);
		return resId > 0 ? context.getResources().getString(resId) :
			context.getResources().getString(ErrorCodes.unknown);
	}
	
	/**
	 * Lowercases the key before storing it, so that it matches the lowercased text lookupErrorCode
	 * searches with; the int is boxed to an Integer, which lookupErrorCode casts back.
	 */
	private static final void putErrorCode(String error, int code) {
		errorCodes.put(error.toLowerCase(), code);
	}
}

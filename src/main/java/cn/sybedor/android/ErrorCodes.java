/*
 * Holds named int constants that callers use to pick an error message, one field per error case.
 * Every field except errordefault is a blank final assigned in the static initializer, so its
 * value is fixed when the class is initialized.
 */
package cn.sybedor.android;

/**
 * String resource ids of the error messages
 * 
 */
public final class ErrorCodes {

    /**
     * Blank finals like this one are not compile-time constants. Their values are read from this
     * class at run time rather than copied into callers, and they cannot be used as case labels in
     * a switch statement.
     */
    public static final int accesslimited;
    public static final int accountinfogeterror;
    public static final int accountnotmatch;
    public static final int addactivemembernotallowed;
    public static final int addmanagernotallowed;
    public static final int addspaceerror;
    public static final int alreadysamedomain;
    public static final int bademailformat;
    public static final int batchunlockfileerror;
    public static final int clientnotlogin;
    public static final int deldeptrootnotallowed;
    public static final int deletenotgroupcreator;
    public static final int deletenotpermitted;
    public static final int departmentidnotfound;
    public static final int departmentnotexist;
    public static final int departmentrelatedgroup;
    public static final int domainalreadyexist;
    public static final int domainnotactive;
    public static final int domainnotexist;
    public static final int domainspacenotenough;
    public static final int domainuserexist;
    public static final int ekpkeyverifyerror;
    public static final int emailinused;
    public static final int emailnonactivated;
    public static final int endowpowernotallowed;
    /**
     * Unlike the other fields, this one is initialized inline with a literal, which makes it a
     * compile-time constant. Java copies its value into each class that uses it, so a change here
     * takes effect only after those classes are recompiled. It is the only field that may appear
     * as a switch case label.
     */
    public static final int errordefault = 2131099713;
    public static final int exeerror;
    public static final int filebeenlocked;
    public static final int filenotfound;
    public static final int filenotlocked;
    public static final int folderbeenlocked;
    public static final int foldernotfound;
    public static final int funcvernotmatch;
    public static final int groupfolderhandleforbidden;
    public static final int groupmanagernotquit;
    public static final int groupnotexist;
    public static final int hangonmembernotallowed;
    public static final int hangonsubnotallowed;
    public static final int inviladid;
    public static final int lockconflict;
    public static final int loginnotonweb;
    public static final int maldata;
    public static final int malrequest;
    public static final int memberdeleted;
    public static final int memberexisted;
    public static final int membernotactive;
    public static final int membernotverified;
    /**
     * Like its neighbours, this field is declared without a value and gets it in the static block
     * below. Declaring a new field that way without adding its assignment is a compile error.
     */
    public static final int networkerror;
    public static final int nohandlepower;
    public static final int nolockpower;
    public static final int nonedata;
    public static final int notallowedhandleself;
    public static final int notdepartmentmanager;
    public static final int notdepartmentmember;
    public static final int notdomainmanager;
    public static final int notdomainmember;
    public static final int notgroupfolder;
    public static final int notgroupmanager;
    public static final int notgroupmember;
    public static final int notinsamedepartment;
    public static final int notinsamedomain;
    public static final int notinsamegroup;
    public static final int nounlockpower;
    public static final int payverifyerror;
    public static final int permissionerror;
    public static final int personalspacenotenough;
    public static final int readnotpermited;
    public static final int recyclerhandleforbidden;
    public static final int sessionchangeerror;
    public static final int sessiongeterror;
    public static final int sessionnotfound;
    public static final int spacehasbeentaken;
    public static final int targetexist;
    public static final int unknown;
    public static final int unknownerror;
    public static final int valueformaterror;
    public static final int writenotpermited;

    static {
        // Each blank final must be assigned exactly once in this block. A missing or repeated
        // assignment fails to compile. The order of the assignments does not matter, because none
        // of them reads another field.
        accesslimited = 2131099691;
        accountinfogeterror = 2131099699;
        accountnotmatch = 2131099712;
        addactivemembernotallowed = 2131099707;
        addmanagernotallowed = 2131099706;
        addspaceerror = 2131099710;
        alreadysamedomain = 2131099658;
        bademailformat = 2131099676;
        batchunlockfileerror = 2131099723;
        clientnotlogin = 2131099711;
        deldeptrootnotallowed = 2131099662;
        deletenotgroupcreator = 2131099705;
        deletenotpermitted = 2131099686;
        departmentidnotfound = 2131099700;
        departmentnotexist = 2131099661;
        departmentrelatedgroup = 2131099680;
        domainalreadyexist = 2131099656;
        domainnotactive = 2131099660;
        domainnotexist = 2131099655;
        domainspacenotenough = 2131099704;
        domainuserexist = 2131099659;
        ekpkeyverifyerror = 2131099709;
        emailinused = 2131099677;
        emailnonactivated = 2131099714;
        endowpowernotallowed = 2131099688;
        exeerror = 2131099673;
        filebeenlocked = 2131099717;
        filenotfound = 2131099698;
        filenotlocked = 2131099722;
        folderbeenlocked = 2131099718;
        foldernotfound = 2131099672;
        funcvernotmatch = 2131099650;
        groupfolderhandleforbidden = 2131099690;
        groupmanagernotquit = 2131099697;
        groupnotexist = 2131099663;
        hangonmembernotallowed = 2131099683;
        hangonsubnotallowed = 2131099682;
        inviladid = 2131099715;
        lockconflict = 2131099721;
        loginnotonweb = 2131099701;
        maldata = 2131099654;
        malrequest = 2131099649;
        memberdeleted = 2131099695;
        memberexisted = 2131099696;
        membernotactive = 2131099678;
        membernotverified = 2131099694;
        networkerror = 2131099724;
        nohandlepower = 2131099687;
        nolockpower = 2131099719;
        nonedata = 2131099652;
        notallowedhandleself = 2131099681;
        notdepartmentmanager = 2131099667;
        notdepartmentmember = 2131099666;
        notdomainmanager = 2131099665;
        notdomainmember = 2131099664;
        notgroupfolder = 2131099693;
        notgroupmanager = 2131099669;
        notgroupmember = 2131099668;
        notinsamedepartment = 2131099670;
        notinsamedomain = 2131099657;
        notinsamegroup = 2131099671;
        nounlockpower = 2131099720;
        payverifyerror = 2131099708;
        permissionerror = 2131099679;
        personalspacenotenough = 2131099702;
        readnotpermited = 2131099685;
        recyclerhandleforbidden = 2131099689;
        sessionchangeerror = 2131099675;
        sessiongeterror = 2131099674;
        sessionnotfound = 2131099651;
        spacehasbeentaken = 2131099703;
        targetexist = 2131099716;
        unknown = 2131099653;
        // The last assignment in the block; errordefault is absent here because it already has its
        // value at its declaration.
        unknownerror = 2131099648;
        valueformaterror = 2131099692;
        writenotpermited = 2131099684;
    }

}

/*
 * Gives each back-end endpoint a fixed address: a shared base followed by a path under /api/ that
 * ends in '?'. All of them are computed once, when the class is first used. Every constant is a
 * plain String, so a request is made by appending query pairs to it.
 */
package com.prirazo.yuepark.http;

/**
 * The back-end's endpoint addresses. BASE is the setting "yuepark.server" (by default this machine,
 * where stubs/server/ParkServer listens); each address already holds the '?' because callers append
 * "&key=value" pairs.
 */
public class HttpUrl {
	/**
	 * Read only during class initialization, so a property set after any address has been used
	 * changes nothing for the rest of the process; when the property is absent the default is
	 * used.
	 */
	private static final String BASE = System.getProperty("yuepark.server", "http://localhost:8080");

	/**
	 * With no property set this is the default base followed by "/api/AccountPay?". A caller
	 * adding "&mobileno=1" gets "...AccountPay?&mobileno=1", so the query starts with '&'.
	 */
	public static final String AccountPay_Url = BASE + "/api/AccountPay?";
	public static final String AlipayResult_Url = BASE + "/api/AlipayResult?";
	public static final String Alipay_Url = BASE + "/api/Alipay?";
	public static final String ApplyCashOut_Url = BASE + "/api/ApplyCashOut?";
	public static final String BalanceDetail_Url = BASE + "/api/BalanceDetail?";
	public static final String BalanceRecharge_Url = BASE + "/api/BalanceRecharge?";
	public static final String BerthCodeApply_Url = BASE + "/api/BerthCodeApply?";
	public static final String BerthManage_Url = BASE + "/api/BerthManage?";
	public static final String CancelOrder_Url = BASE + "/api/CancelOrder?";
	public static final String ChangeMobilecode_Url = BASE + "/api/ChangeMobilecode?";
	public static final String ChangePwd_Url = BASE + "/api/ChangePwd?";
	public static final String CurrentOrder_Url = BASE + "/api/CurrentOrder?";
	public static final String FriendShare_Url = BASE + "/api/FriendShare?";
	public static final String GetGISParkInfo_Url = BASE + "/api/GetGISParkInfo?";
	public static final String GetLockinfo_Url = BASE + "/api/GetLockinfo?";
	public static final String GetOrderList_Url = BASE + "/api/GetOrderList?";
	public static final String GetParkInfo_Url = BASE + "/api/GetParkInfo?";
	public static final String GetPlate_Url = BASE + "/api/GetPlate?";
	public static final String GetPushList_Url = BASE + "/api/GetPushList?";
	public static final String Getfriendslist_Url = BASE + "/api/Getfriendslist?";
	public static final String Getsafecode_Url = BASE + "/api/Getsafecode?";
	public static final String Getshareinfo_Url = BASE + "/api/Getshareinfo?";
	public static final String Login_Url = BASE + "/api/Login?";
	public static final String Logout_Url = BASE + "/api/Logout?";
	public static final String ParkApply_Url = BASE + "/api/ParkApply?";
	public static final String ParkMapInfo_Url = BASE + "/api/ParkMapInfo?";
	public static final String PlateNo_Url = BASE + "/api/PlateNo?";
	public static final String PreApply_Url = BASE + "/api/PreApply?";
	public static final String QueryBalance_Url = BASE + "/api/QueryBalance?";
	public static final String Register_Url = BASE + "/api/Register?";
	public static final String RentApply_Url = BASE + "/api/RentApply?";
	public static final String ResetPwd_Url = BASE + "/api/ResetPwd?";
	public static final String SeachLockinfo_Url = BASE + "/api/SeachLockinfo?";
	public static final String SetFriends_Url = BASE + "/api/SetFriends?";
	public static final String SetStatus_Url = BASE + "/api/SetStatus?";
	public static final String Setberthstatus_Url = BASE + "/api/Setberthstatus?";
	public static final String ShareDetailList_Url = BASE + "/api/ShareDetailList?";
	public static final String SharePersonalBerth_Url = BASE + "/api/SharePersonalBerth?";
	/**
	 * Like every address here, it expects only "&key=value" pairs after it; anything appended
	 * lands in the query, not the path.
	 */
	public static final String Weixinpay_Url = BASE + "/api/Weixinpay?";
}

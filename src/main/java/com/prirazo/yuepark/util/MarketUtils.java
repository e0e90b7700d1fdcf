package com.prirazo.yuepark.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {
	/**
	 * Opens the app's page in a market; an empty market package lets the user choose one.
	 */
	public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
		if (marketPkg != null && !marketPkg.equals("")) {
			intent.setPackage(marketPkg);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

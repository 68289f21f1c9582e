/*
 * Builds intents to share text through a chooser, open the dialer with a number, or view a URL.
 */
package cn.com.do1.idouzi.util;

import android.content.Intent;
import android.net.Uri;

public class IntentFactory {
	public static Intent createIntentForShare(String content, String htmlContent) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK lets the share intent start from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, htmlContent);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The same text goes in EXTRA_TEXT and in "sms_body", so messaging apps that read
		// "sms_body" get it too.
		intent.putExtra("sms_body", htmlContent);
		intent.putExtra("subject", "分享");
		return Intent.createChooser(intent, "分享");
	}

	public static Intent createIntentForCall(String number) {
		// ACTION_DIAL only fills in the dialer. It places no call and needs no call permission.
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	}
	
	public static Intent createIntentForBrowser(String url){
		return new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	}
}

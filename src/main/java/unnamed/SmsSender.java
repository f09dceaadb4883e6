/*
 * Composes a registration SMS whose body is AppConfig.ttid, or defaultTtid when that is null,
 * prefixed with TBC. The number is chosen by operator code 1, 2 or 3, and other codes send
 * nothing. Example: ttid "x" gives the body "TBCx".
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsSender {

	public static void sendRegisterSms(Context context, int operator) {
		String ttid = AppConfig.ttid;
		if (ttid == null) {
			ttid = "defaultTtid";
		}
		ttid = "TBC" + ttid;

		switch (operator) {
		case 1:
			sendSms("106500000001", ttid, context);
			break;
		case 2:
			sendSms("106500000002", ttid, context);
			break;
		case 3:
			sendSms("106500000003", ttid, context);
			break;
		default:
			break;
		}
	}

	public static void sendSms(String sendTo, String smsContent, Context context) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("sms:" + sendTo));
			sendIntent.putExtra("sms_body", smsContent);
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			String gotoUrl = UrlBuilder.getRegisterUrl();
			if (gotoUrl == null || "".equals(gotoUrl.trim())) {
				return;
			}
			Uri uri = Uri.parse(gotoUrl);
			Intent itent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(itent);
			} catch (ActivityNotFoundException ee) {
				// do nothing
			}
		}
	}
}

package org.android.agoo.channel.chunked;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Map;

import org.android.agoo.channel.ChannelConfig;
import org.android.agoo.log.AgooLog;
import org.android.agoo.net.ConnectManager;
import org.android.agoo.net.async.RequestParams;
import org.android.agoo.net.mtop.MtopRequest;
import org.android.agoo.net.mtop.MtopRequestHelper;

public class MTopRequestBuilder
{
  static final String TAG = "Agoo.Channel.MTopRequestBuilder";

  public static String buildMTopGetUrl(ChannelConfig config)
  {
    MtopRequest request = new MtopRequest();
    request.setApi("mtop.push.msg.new");
    request.setV("6.0");
    request.setAppKey(config.appKey);
    request.setAppSecret(config.appSecret);
    request.setTtId(config.ttid);
    request.setDeviceId(config.deviceToken);
    // Extra params are added after the fixed fields, in the map's iteration order.
    if (config.params != null)
      for (Map.Entry<String, Object> entry : config.params.entrySet())
        request.putParams(entry.getKey(), entry.getValue());
    String url;
    try
    {
      // Any throw from these calls is caught and logged, and makes the whole result null.
      MtopRequestHelper.checkAppKeyAndAppSecret(request, config.appKey, config.appSecret);
      RequestParams requestParams = MtopRequestHelper.getUrlWithRequestParams(config.context, request);
      String baseUrl = String.format("http://%s:%s/rest/api3.do", new Object[] { config.targetHost, Integer.valueOf(config.targetPort) });
      url = getUrlWithQueryString(baseUrl, requestParams);
    }
    catch (Throwable e)
    {
      AgooLog.e("Agoo.Channel.MTopRequestBuilder", "BuildUrlError", e);
      return null;
    }
    String netUrl = getNetUrl(config.context);
    // Null or empty parts are skipped, so no stray & is added; a netUrl of nt=wifi makes the URL
    // end in &nt=wifi.
    if ((netUrl != null) && (netUrl.length() > 0))
      url = url + "&" + netUrl;
    String lacUrl = getLacUrl(config.context);
    if ((lacUrl != null) && (lacUrl.length() > 0))
      url = url + "&" + lacUrl;
    return url;
  }

  /**
   * Returns lac and cid pairs, or null when there is no context, no coarse location permission, no
   * usable cell data, or any exception.
   */
  private static String getLacUrl(Context context)
  {
    if (context == null)
      return null;
    String lacUrl = null;
    try
    {
      PackageManager packageManager = context.getPackageManager();
      if (PackageManager.PERMISSION_DENIED == packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()))
        return null;
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      GsmCellLocation gsmLocation = telephonyManager.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation)telephonyManager.getCellLocation() : null;
      if (gsmLocation != null)
      {
        int lac = gsmLocation.getLac();
        int cellId = gsmLocation.getCid();
        // A pair is written when either value is 0 or more; lac 4660 with cid -1 gives
        // lac=4660&cid=-1.
        if ((lac > -1) || (cellId > -1))
          lacUrl = "lac=" + lac + "&cid=" + cellId;
      }
      // The CDMA branch writes network id and base station id under the same lac and cid keys.
      CdmaCellLocation cdmaLocation = telephonyManager.getCellLocation() instanceof CdmaCellLocation ? (CdmaCellLocation)telephonyManager.getCellLocation() : null;
      if (cdmaLocation != null)
      {
        int lac = cdmaLocation.getNetworkId();
        int cellId = cdmaLocation.getBaseStationId();
        if ((lac > -1) || (cellId > -1))
          lacUrl = "lac=" + lac + "&cid=" + cellId;
      }
    }
    catch (Throwable e)
    {
    }
    return lacUrl;
  }

  /**
   * Returns nt and apn pairs joined by &, and an empty string when both are missing; it returns
   * null only when there is no context. Example: netType wifi with an empty APN gives nt=wifi.
   */
  private static String getNetUrl(Context context)
  {
	if (context == null)
      return null;
    ConnectManager connectManager = new ConnectManager(context);
    String netType = connectManager.getNetType();
    StringBuffer sb = new StringBuffer();
    if ((netType != null) && (netType.length() > 0))
      sb.append("nt=" + netType);
    String apn = connectManager.getApn();
    if ((apn != null) && (apn.length() > 0))
      sb.append((sb.length() > 0 ? "&" : "") + "apn=" + apn);
    return sb.toString();
  }

  /**
   * Appends ? and the params string; with null params the base URL comes back unchanged.
   */
  private static String getUrlWithQueryString(String url, RequestParams params)
  {
    if (params != null)
    {
      String paramString = params.getParamString();
      url = url + "?" + paramString;
    }
    return url;
  }
}

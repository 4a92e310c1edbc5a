/*
 * Gathers device signals usable for positioning and packs them into a SyncAssistant. Three probes
 * each return a LocatingRes tagged with its kind and creation time, or null: the current GSM cell,
 * the connected Wi-Fi access point, and the first non-loopback IP address. getSyncAssistant calls
 * all three and keeps the non-null results. It adds the app's current position and locating type,
 * and includes pending click reports when asked.
 */
package com.torriren.util;

import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.torriren.PiaoaoApplication;
import com.torriren.global.GlobalField;
import com.melrirel.common.geo.LocatingInfo;
import com.melrirel.common.geo.LocatingRes;
import com.melrirel.common.geo.basis.IpAndAddress;
import com.melrirel.common.geo.basis.towers.CellTower;
import com.melrirel.common.geo.basis.towers.WifiTower;
import com.melrirel.common.service.SyncAssistant;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class SyncHelp {

	/**
	 * add cellTower to Loc res
	 * @return
	 */
	public LocatingRes getCellTowers() {
		TelephonyManager telephonyManager = (TelephonyManager) PiaoaoApplication.globalContext
				.getSystemService("phone");
		// 检查SIM是否存在
		LocatingRes res = null;
		// This braceless if guards the whole try, so with no SIM the method returns null.
		if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
		try {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				GsmCellLocation gsmCell = (GsmCellLocation) telephonyManager
						.getCellLocation();
				if (gsmCell != null) {
					res = new LocatingRes();
					int cellId = gsmCell.getCid();
					int locationAreaCode = gsmCell.getLac();
					String simOperatorStr = telephonyManager
							.getNetworkOperator();
					// The operator string is split as three digits of country code, then two of
					// network code, e.g. "12345" gives 123 and 45. A short or non-numeric string,
					// or any other exception, yields null.
					int countryCode = Integer.valueOf(simOperatorStr
							.substring(0, 3));
					int networkCode = Integer.valueOf(simOperatorStr
							.substring(3, 5));

					CellTower ct = new CellTower();
					ct.cellID = cellId;
					ct.countryCode = countryCode;
					ct.locationAreaCode = locationAreaCode;
					ct.networkCode = networkCode;
					ct.radioType = "gsm";
					res.setLb(ct);
					res.setCrtTime(System.currentTimeMillis());
					res.setResType("res_type_cell");
				}
			}
		} catch (Exception e) {
			res = null;

		}
		return res;
	}

	/**
	 * add wifi to res
	 * @return
	 */
	public LocatingRes getWifiTowers() {
		WifiManager wifiManager = (WifiManager) PiaoaoApplication.globalContext
				.getSystemService("wifi");
		// 检查WIFI状态
		LocatingRes res = null;
		// Only an enabled Wi-Fi radio is reported, using the BSSID, SSID and signal of the current
		// connection; adding 0f turns the RSSI into a float.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			res = new LocatingRes();
			WifiTower wt = new WifiTower();
			
			wt.mac_address = wifiManager.getConnectionInfo().getBSSID();
			wt.mac_name = wifiManager.getConnectionInfo().getSSID();
			wt.signal_strength = wifiManager.getConnectionInfo().getRssi()+0f;
			res.setLb(wt);
			res.setCrtTime(System.currentTimeMillis());
			res.setResType("res_type_wifi");
		}
		return res;
	}

	/**
	 * get IP Add
	 * 
	 * @return
	 */
	public LocatingRes getLocalIpAddress() {
		// Returns the first non-loopback address in enumeration order. No such address, or a
		// SocketException, gives null.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						LocatingRes res = new LocatingRes();
						IpAndAddress iaAddress = new IpAndAddress();
						iaAddress.IP = inetAddress.getHostAddress().toString();
						res.setLb(iaAddress);
						res.setCrtTime(System.currentTimeMillis());
						res.setResType("res_type_ip");
						return res;
					}
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}


	
	public SyncAssistant getSyncAssistant(boolean needClick){
		SyncAssistant sa = new SyncAssistant();
		LocatingInfo info = new LocatingInfo();
		//client location
		info.setClientLocation(PiaoaoApplication.myPosition);
		//locatingType
		info.setLocatingType(GlobalField.LocatingType);
		//add cellTower
		ArrayList<LocatingRes> alr = new ArrayList<LocatingRes>();
		// Probes run in order cell, Wi-Fi, IP. Nulls are skipped, and locating results are set
		// only when at least one probe succeeded.
		LocatingRes ct = getCellTowers();
		LocatingRes wt = getWifiTowers();
		LocatingRes ip = getLocalIpAddress();
		if (ct!=null) {
			alr.add(ct);
		}
		if (wt!=null) {
			alr.add(wt);
		}
		if (ip!=null) {
			alr.add(ip);
		}
		if (alr.size()>0) {
			info.setLocatingRes((alr.toArray(new LocatingRes[0])));
		}
		sa.locInfo = info;
		// Click reports are attached only when needClick is true and the global list is non-empty.
		if (GlobalField.toReportStrs!=null && GlobalField.toReportStrs.size()!=0 && needClick) {
			sa.clickReports = GlobalField.toReportStrs;
		}
		return sa;
	}
}

/*
 * Opens a place, a route or turn-by-turn navigation in AMap (com.autonavi.minimap) or Baidu Maps
 * (com.baidu.BaiduMap) by starting ACTION_VIEW intents built from the apps' URI schemes, or shows
 * Baidu's web map. The chooseMapFor* methods look up which of the two packages are installed and
 * call showMapPicker. showMapPicker asks the user to choose or confirm, then hands the request to
 * dispatchBaidu or dispatchAmap, which pick an open* builder by TYPE_*. Coordinates travel as
 * strings: Baidu receives them as given, and AMap receives them after conversion from BD-09 to
 * GCJ-02. With neither app installed, marker requests fall back to the Baidu web page, while route
 * and navi requests only show a toast.
 */
package com.bratatro.yue.utilitie.time;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bratatro.yue.R;
import com.bratatro.yue.base.SimpleTitleWebActivity;

import java.util.LinkedList;
import java.util.List;

public class MapNavigator {
    /**
     * TYPE_* select what the chosen app shows. Baidu handles them in dispatchBaidu, AMap in
     * dispatchAmap.
     */
    public static final int TYPE_MARKER = 0;

    public static final int TYPE_ROUTE = 1;

    public static final int TYPE_NAVI = 2;

    /**
     * Index 0 is AMap and index 1 Baidu; the chooseMapFor* branches test those indices, and
     * getInstalledMapPackages keeps this order.
     */
    private static String[] mapPackages = { "com.autonavi.minimap", "com.baidu.BaiduMap" };

    /**
     * Arguments go into showMapPicker by position: sourceApplication fills the userAddress slot,
     * poiname the poiName slot and destAddr the sourceApplication slot. So Baidu shows
     * sourceApplication as marker title and poiname as content, AMap gets sourceApplication as
     * poiname and destAddr as its sourceApplication tag, and the web fallback uses the same title,
     * content and src values. A non-empty list holds only the two known packages, so one of the
     * three branches always runs.
     */
    public static void chooseMapForMarker(Activity activity, String userLon, String userLatitude,
                                          String sourceApplication, String poiname, String destAddr) {

        List<String> installedMaps = getInstalledMapPackages(activity);
        if (installedMaps == null || installedMaps.isEmpty()) {
            // Without either app, the Baidu marker page opens inside SimpleTitleWebActivity
            // because noNavi is false.
            openBaiduMarkerWeb(activity, userLon, userLatitude, destAddr, sourceApplication, poiname,
                    false);
        } else {
            if (installedMaps.contains(mapPackages[0]) && installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_MARKER, true, true, userLon, userLatitude,
                        sourceApplication, null, null, null, poiname, destAddr);
            } else if (installedMaps.contains(mapPackages[0])) {
                showMapPicker(activity, TYPE_MARKER, true, false, userLon, userLatitude,
                        sourceApplication, null, null, null, poiname, destAddr);
            } else if (installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_MARKER, false, true, userLon, userLatitude,
                        sourceApplication, null, null, null, poiname, destAddr);
            }
        }
    }

    /**
     * Same flow as chooseMapForMarker except that noNavi reaches the web fallback: true opens the
     * page through an external ACTION_VIEW intent, false opens it in-app.
     */
    public static void chooseMapForMarkerFallback(Activity activity, String userLon,
                                          String userLatitude, String sourceApplication,
                                          String poiname, String destAddr, boolean noNavi) {

        List<String> installedMaps = getInstalledMapPackages(activity);
        if (installedMaps == null || installedMaps.isEmpty()) {
            openBaiduMarkerWeb(activity, userLon, userLatitude, destAddr, sourceApplication,
                    poiname, noNavi);
        } else {
            if (installedMaps.contains(mapPackages[0]) && installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_MARKER, true, true, userLon, userLatitude, sourceApplication, null, null, null,
                        poiname, destAddr);
            } else if (installedMaps.contains(mapPackages[0])) {
                showMapPicker(activity, TYPE_MARKER, true, false, userLon, userLatitude, sourceApplication, null, null, null,
                        poiname, destAddr);
            } else if (installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_MARKER, false, true, userLon, userLatitude, sourceApplication, null, null, null,
                        poiname, destAddr);
            }
        }
    }

    public static void chooseMapForMarkerFull(Activity activity, String userLon, String userLatitude,
                                              String sourceApplication, String poiname, String destAddr,
                                              boolean noNavi, boolean forceWeb) {
        // forceWeb skips the package lookup entirely and always opens the Baidu web page.
        if (forceWeb) {
            openBaiduMarkerWeb(activity, userLon, userLatitude, destAddr, sourceApplication, poiname,
                    noNavi);
        } else {
            List<String> installedMaps = getInstalledMapPackages(activity);
            if (installedMaps == null || installedMaps.isEmpty()) {
                openBaiduMarkerWeb(activity, userLon, userLatitude, destAddr, sourceApplication, poiname,
                        noNavi);
            } else {
                if (installedMaps.contains(mapPackages[0]) && installedMaps.contains(mapPackages[1])) {
                    showMapPicker(activity, TYPE_MARKER, true, true, userLon, userLatitude,
                            sourceApplication, null, null, null, poiname, destAddr);
                } else if (installedMaps.contains(mapPackages[0])) {
                    showMapPicker(activity, TYPE_MARKER, true, false, userLon, userLatitude,
                            sourceApplication, null, null, null, poiname, destAddr);
                } else if (installedMaps.contains(mapPackages[1])) {
                    showMapPicker(activity, TYPE_MARKER, false, true, userLon, userLatitude,
                            sourceApplication, null, null, null, poiname, destAddr);
                }
            }
        }
    }

    /**
     * Arguments map one to one onto showMapPicker's origin and destination slots, with no poiName.
     */
    public static void chooseMapForRoute(Activity activity, String userLon, String userLatitude,
                                         String userAddress, String destLon,
                                         String destLatitude, String destAddress,
                                         String sourceApplication) {

        List<String> installedMaps = getInstalledMapPackages(activity);
        // Route requests have no web fallback; without an installed app only a toast appears.
        if (installedMaps == null || installedMaps.isEmpty()) {
            Toast.makeText(activity, "请下载百度或高德地图客户端", Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (installedMaps.contains(mapPackages[0]) && installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_ROUTE, true, true, userLon, userLatitude, userAddress,
                        destLon, destLatitude, destAddress, null, sourceApplication);
            } else if (installedMaps.contains(mapPackages[0])) {
                showMapPicker(activity, TYPE_ROUTE, true, false, userLon, userLatitude, userAddress,
                        destLon, destLatitude, destAddress, null, sourceApplication);
            } else if (installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_ROUTE, false, true, userLon, userLatitude, userAddress,
                        destLon, destLatitude, destAddress, null, sourceApplication);
            }
        }
    }

    /**
     * destPoint and userLatitude fill showMapPicker's longitude and latitude slots, so both apps
     * navigate to that point, AMap after conversion. userLongitude fills the userAddress slot,
     * which dispatchAmap passes to AMap as poiname. When destPoint and userLatitude are both
     * non-empty, both must parse as numbers or showMapPicker throws NumberFormatException.
     */
    public static void chooseMapForNavi(Activity activity, String destPoint,
                                        String userLatitude, String userLongitude,
                                        String poiName, String sourceApplication) {
        List<String> installedMaps = getInstalledMapPackages(activity);
        if (installedMaps == null || installedMaps.isEmpty()) {
            Toast.makeText(activity, "请下载百度或高德地图客户端", Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (installedMaps.contains(mapPackages[0]) && installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_NAVI, true, true, destPoint, userLatitude,
                        userLongitude, null, null, null, poiName, sourceApplication);
            } else if (installedMaps.contains(mapPackages[0])) {
                showMapPicker(activity, TYPE_NAVI, true, false, destPoint, userLatitude,
                        userLongitude, null, null, null, poiName, sourceApplication);
            } else if (installedMaps.contains(mapPackages[1])) {
                showMapPicker(activity, TYPE_NAVI, false, true, destPoint, userLatitude,
                        userLongitude, null, null, null, poiName, sourceApplication);
            }
        }
    }

    /**
     * Checks no installed apps: it always opens the Baidu direction page inside
     * SimpleTitleWebActivity. The dest* arguments fill openBaiduDirectionWeb's first coordinate
     * slots, so they become the URL's origin, and the origin* arguments become its destination.
     */
    public static void startRouteWithMapChoice(Activity activity, String destLon, String destLatitude,
                                               String destAddress, String originLon, String originLatitude,
                                               String originAddress, String destRegion,
                                               String sourceApplication) {
        openBaiduDirectionWeb(activity, destLon, destLatitude, destAddress, originLon,
                originLatitude, originAddress, destRegion, sourceApplication, false);
    }

    /**
     * forceWeb is forwarded as noNavi: true opens the page through an external ACTION_VIEW intent,
     * false opens it in-app.
     */
    public static void startRouteWithMapChoiceOpt(Activity activity, String destLon, String destLatitude,
                                               String destAddress, String originLon, String originLatitude,
                                               String originAddress, String destRegion,
                                               String sourceApplication, boolean forceWeb) {
        openBaiduDirectionWeb(activity, destLon, destLatitude, destAddress, originLon,
                originLatitude, originAddress, destRegion, sourceApplication, forceWeb);
    }

    public static void openAmapMyLocation(Context context, String sourceApp) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("androidamap://myLocation?sourceApplication=" + Uri.encode(sourceApp)));
        // setPackage limits the intent to AMap, so startActivity throws ActivityNotFoundException
        // when AMap is not installed; the other AMap builders below do the same.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static void openBaiduNavi(Context context, String userLon, String userLatitude) {
        // Baidu intents set no package, so any app that handles the baidumap scheme may answer;
        // location is latitude first, then longitude.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/navi?location=" + userLatitude + "," + userLon)));
    }

    public static void openAmapBus(Context context, String sourceApplication, String busname,
                                   String cityId) {
        // cityId is appended as given, while sourceApplication and busname are encoded.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://bus?sourceApplication=" + Uri.encode(sourceApplication) + "&busname="
                        + Uri.encode(busname) + "&city=" + cityId));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static void openBaiduMarker(Context context, String lon, String latitude, String title,
                                       String content) {
        // The traffic layer is switched on; title and content are encoded and the coordinates are
        // appended latitude first.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/marker?location=" + latitude + "," + lon + "&title=" + Uri.encode(title)
                        + "&content=" + Uri.encode(content) + "&traffic=on")));
    }

    public static void openBaiduDirection(Context context, String userLon,
                                          String userLatitude, String userAddress, String destLon,
                                          String destLatitude, String destAddress) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("baidumap://map/direction?");
        if (!TextUtils.isEmpty(userAddress)) {
            stringBuilder.append("origin=name:" + Uri.encode(userAddress));
        }
        if (!TextUtils.isEmpty(userLatitude) && !TextUtils.isEmpty(userLon)) {
            stringBuilder.append("|latlng:" + userLatitude + "," + userLon);
        }
        if (!TextUtils.isEmpty(destAddress)) {
            int length = stringBuilder.length();
            // Appends & unless the last character is still the ?, i.e. unless no origin part was
            // written.
            if (stringBuilder.indexOf("?", length - 1) == -1) {
                stringBuilder.append("&");
            }
            stringBuilder.append("destination=name:" + Uri.encode(destAddress));
        }
        if (!TextUtils.isEmpty(destLatitude) && !TextUtils.isEmpty(destLon)) {
            stringBuilder.append("|latlng:" + destLatitude + "," + destLon);
        }
        // The mode is always driving.
        stringBuilder.append("&mode=driving&sy=0&index=0&target=0");
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuilder.toString())));
    }

    /**
     * showMapPicker supplies these coordinates already converted to GCJ-02, and the label goes in
     * as poiname.
     */
    public static void openAmapPoi(Context context, String lon, String latitude,
                                   String sourceApplication, String poiname) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://viewMap?sourceApplication=" + Uri.encode(sourceApplication)
                        + "&poiname=" + Uri.encode(poiname) + "&lat=" + latitude + "&lon=" + lon + "&dev=0"));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * The start fills slon, slat and sname, the destination dlon, dlat and dname.
     * showMapPicker passes coordinates converted to GCJ-02 here.
     */
    public static void openAmapRoute(Context context, String startLon, String startLat, String startName, String destLon,
                                     String destLat, String destName, String sourceApplication) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("amapuri://route/plan/?sourceApplication=" + Uri.encode(sourceApplication) + "&slat="
                        + startLat + "&slon=" + startLon + "&sname=" + Uri.encode(startName) + "&dlat=" + destLat + "&dlon=" + destLon
                        + "&dname=" + Uri.encode(destName) + "&dev=0&t=0"));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static void openAmapNavi(Context context, String sourceApplication, String poiname,
                                    String latitude, String longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://navi?sourceApplication=" + Uri.encode(sourceApplication) + "&poiname="
                        + Uri.encode(poiname) + "&lat=" + latitude + "&lon=" + longitude + "&dev=0&style=2"));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static void openAmapRootMap(Context context, String sourceApplication) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("androidamap://rootmap?sourceApplication=" + Uri.encode(sourceApplication)));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static void openBaiduMarkerWeb(Context context, String userLon, String userLatitude,
                                          String sourceApplication, String title, String content,
                                          boolean noNavi) {
        // Both branches load the same URL: noNavi true hands it to whatever app views http links,
        // and false opens it inside SimpleTitleWebActivity through the title and url extras.
        // Values are concatenated into the URL, so a null coordinate becomes the text null.
        // Uri.encode returns null for null text, which ends up in the URL the same way.
        if (noNavi) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://api.map.baidu.com/marker?location=" + userLatitude + "," + userLon + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content) + "&output=html&src=" + Uri.encode(sourceApplication)));
            context.startActivity(i);
        } else {
            Intent intent = new Intent(context, SimpleTitleWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", "http://api.map.baidu.com/marker?location=" + userLatitude + "," + userLon + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content) + "&output=html&src=" + Uri.encode(sourceApplication));
            context.startActivity(intent);
        }
    }

    public static void openBaiduDirectionWeb(Context context, String userLon, String userLatitude,
                                             String userAddress, String destLon,
                                             String destLatitude, String destAddress, String destRegion,
                                             String sourceApplication, boolean noNavi) {
        // Same external versus in-app split as openBaiduMarkerWeb; the in-app page gets a fixed
        // title, and the route mode is always driving.
        if (noNavi) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(
                    "http://api.map.baidu.com/direction?origin=latlng:" + userLatitude + "," + userLon + "|name:" + Uri.encode(userAddress) + "&destination=latlng:" + destLatitude + "," + destLon + "|name:" + Uri.encode(destAddress) + "&mode=driving&region=" + Uri.encode(destRegion) + "&output=html&src=" + Uri.encode(sourceApplication)));
            context.startActivity(i);
        } else {
            Intent intent = new Intent(context, SimpleTitleWebActivity.class);
            intent.putExtra("title", "导航");
            intent.putExtra("url", "http://api.map.baidu.com/direction?origin=latlng:" + userLatitude + "," + userLon + "|name:" + Uri.encode(userAddress) + "&destination=latlng:" + destLatitude + "," + destLon + "|name:" + Uri.encode(destAddress) + "&mode=driving&region=" + Uri.encode(destRegion) + "&output=html&src=" + Uri.encode(sourceApplication));
            context.startActivity(intent);
        }
    }

    public static void openBaiduDirectionWebDefault(Context context, String userLon, String userLatitude,
                                             String userAddress, String destLon,
                                             String destLatitude, String destAddress,
                                             String destRegion, String sourceApplication) {
        // In-app variant: noNavi is always false.
        openBaiduDirectionWeb(context, userLon, userLatitude, userAddress, destLon, destLatitude, destAddress, destRegion, sourceApplication, false);
    }

    public static void openBaiduMapView(Context context, String centerLon, String centerLat,
                                        String zoomRank, boolean traffic, String boundMinLon,
                                        String boundMinLat, String boundMaxLon, String boundMaxLat) {
        // center is latitude first, while bounds lists longitude before latitude for both corners;
        // traffic becomes on or off.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/show?center=" + centerLat + "," + centerLon + "&zoom="
                        + zoomRank + "&traffic=" + (traffic ? "on" : "off") + "&bounds="
                        + boundMinLon + "," + boundMinLat + "," + boundMaxLon + ","
                        + boundMaxLat)));
    }

    public static void showMapPicker(final Activity activity, final int type, boolean hasAMap,
                                     boolean hasBMap, final String userLon, final String userLatitude,
                                     final String userAddress, final String destLon,
                                     final String destLatitude, final String destAddress,
                                     final String poiName, final String sourceApplication) {
        {
            // AMap receives the coordinates converted from BD-09 to GCJ-02
            final String actUserLon;
            final String actUserLatitude;
            final String actDestLon;
            final String actDestLatitude;
            // The arrays start at zero and are replaced only when both strings of a pair are
            // non-empty. Each must then parse as a double, or NumberFormatException is thrown
            // before any dialog appears.
            double[] userLonLat = { 0, 0 };
            double[] destLonLat = { 0, 0 };
            if (!TextUtils.isEmpty(userLon) && !TextUtils.isEmpty(userLatitude)) {
                userLonLat = convertBdToGcj(Double.parseDouble(userLon), Double.parseDouble(userLatitude));
            }
            if (!TextUtils.isEmpty(destLon) && !TextUtils.isEmpty(destLatitude)) {
                destLonLat = convertBdToGcj(Double.parseDouble(destLon), Double.parseDouble(destLatitude));
            }
            // An empty string gives null; otherwise the converted value is used. If only one
            // string of a pair is empty, the other comes out as "0.0": userLon "116.404" with an
            // empty userLatitude yields actUserLon "0.0" and actUserLatitude null.
            actUserLon = TextUtils.isEmpty(userLon) ? null : String.valueOf(userLonLat[0]);
            actUserLatitude = TextUtils.isEmpty(userLatitude) ? null : String.valueOf(userLonLat[1]);
            actDestLon = TextUtils.isEmpty(destLon) ? null : String.valueOf(destLonLat[0]);
            actDestLatitude = TextUtils.isEmpty(destLatitude) ? null : String.valueOf(destLonLat[1]);
            // The three ifs are mutually exclusive, and with both flags false nothing is shown.
            // With both apps present, a custom chooser layout is shown; its ll_baidu row
            // dispatches with the raw coordinates and its ll_amap row with the converted ones.
            if (hasAMap && hasBMap) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_select_map, null);
                final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("请选择地图").setView(view)
                        .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                view.findViewById(R.id.ll_baidu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser is dismissed before the external app is launched.
                        dialog.dismiss();
                        dispatchBaidu(type, activity, userLon, userLatitude, userAddress, poiName, destLon, destLatitude, destAddress);
                    }
                });
                view.findViewById(R.id.ll_amap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dispatchAmap(type, activity, actUserLon, actUserLatitude, sourceApplication, userAddress, actDestLon, actDestLatitude, destAddress);
                    }
                });
                dialog.show();
            }
            // Only AMap is installed: a non-cancelable confirmation appears before opening it.
            if (hasAMap && !hasBMap) {
                new AlertDialog.Builder(activity).setTitle("提示")
                        .setMessage("即将打开高德地图，是否继续？").setCancelable(false).setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dispatchAmap(type, activity, actUserLon, actUserLatitude, sourceApplication, userAddress, actDestLon, actDestLatitude, destAddress);
                            }
                        }).show();
            }
            // Only Baidu is installed: the same confirmation appears, but setCancelable(false) is
            // not called, so back can also dismiss it.
            if (hasBMap && !hasAMap) {
                new AlertDialog.Builder(activity ).setTitle("提示")
                        .setMessage("即将打开百度地图，是否继续？")
                        .setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dispatchBaidu(type, activity, userLon, userLatitude, userAddress, poiName, destLon, destLatitude, destAddress);
                            }
                        }).show();
            }
        }
    }

    /**
     * Receives the unconverted coordinates. For TYPE_MARKER, userAddress becomes the marker title
     * and poiName its content; TYPE_NAVI uses only the coordinates. Any other type does nothing.
     */
    private static void dispatchBaidu(int type, Activity activity,
                                String userLon, String userLatitude,
                                String userAddress, String poiName, String destLon,
                                String destLatitude, String destAddress) {
        if (type == TYPE_MARKER) {
            openBaiduMarker(activity, userLon, userLatitude, userAddress, poiName);
        } else if (type == TYPE_ROUTE) {
            openBaiduDirection(activity, userLon, userLatitude, userAddress, destLon, destLatitude, destAddress);
        } else if (type == TYPE_NAVI) {
            openBaiduNavi(activity, userLon, userLatitude);
        }
    }

    /**
     * Receives GCJ-02 coordinates. For TYPE_MARKER and TYPE_NAVI, userAddress is passed as AMap's
     * poiname, and navi hands the coordinates over in openAmapNavi's latitude-then-longitude
     * order. Any other type does nothing.
     */
    private static void dispatchAmap(int type, Activity activity,
                               String userLon, String userLatitude,
                               String sourceApplication, String userAddress,
                               String actDestLon, String actDestLatitude, String destAddress) {
        if (type == TYPE_MARKER) {
            openAmapPoi(activity, userLon, userLatitude, sourceApplication, userAddress);
        } else if (type == TYPE_ROUTE) {
            openAmapRoute(activity, userLon, userLatitude, userAddress, actDestLon, actDestLatitude, destAddress, sourceApplication);
        } else if (type == TYPE_NAVI) {
            openAmapNavi(activity, sourceApplication, userAddress, userLatitude, userLon);
        }
    }



    /**
     * Linear scan of every installed package visible to this app; returns pkg itself when found,
     * otherwise null.
     */
    private static String findInstalledPackage(Context context, String pkg) {
        List<PackageInfo> infos = context.getPackageManager()
                .getInstalledPackages(0);
        for (PackageInfo info : infos) {
            if (pkg.equals(info.packageName)) {
                return pkg;
            }
        }
        return null;
    }

    /**
     * Never returns null; the list keeps mapPackages order and may be empty. Each call scans the
     * installed-package list once per map package.
     */
    private static List<String> getInstalledMapPackages(Context context) {
        List<String> list = new LinkedList<String>();
        for (String pkg : mapPackages) {
            String actualPkg = findInstalledPackage(context, pkg);
            if (actualPkg != null) {
                list.add(actualPkg);
            }
        }
        return list;
    }


    /**
     * Returns {longitude, latitude}, the order showMapPicker reads. Example: (116.404, 39.915)
     * gives x 116.3975 and y 39.909. The sin and cos terms then move the point by at most about
     * 0.0004 degrees at that radius (about 123), so the result stays close to (x, y).
     */
    private static double[] convertBdToGcj(double blon, double blat) {
        double x = blon - 0.0065, y = blat - 0.006;

        // 52.35987755982988 == PI * 3000 / 180
        double radius = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);

        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);

        return new double[] { radius * Math.cos(theta), radius * Math.sin(theta) };
    }


}

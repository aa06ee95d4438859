// Stand-in for Baidu location's com.baidu.location.BDAbstractLocationListener (SDK not served), written from
// this app's callers: told each location result.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}

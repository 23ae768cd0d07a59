package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions (not served here): base of everything added to a map as an overlay. */
public abstract class OverlayOptions {
}

package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKAddrInfo. The stand-in search makes none, so it holds nothing.
 */
public class MKAddrInfo {
}

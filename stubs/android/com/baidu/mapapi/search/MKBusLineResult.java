package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKBusLineResult. The stand-in search makes none, so it holds nothing.
 */
public class MKBusLineResult {
}

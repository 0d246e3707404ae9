package com.talnolin.stormtool.bean;

/**
 * The answer of v1/items/luts/permission and LutApi.createOrder; nothing in it is read.
 */
public class LutPermissionResp {
}

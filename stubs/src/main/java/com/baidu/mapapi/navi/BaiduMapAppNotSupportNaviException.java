// Stand-in for the Baidu Map SDK's BaiduMapAppNotSupportNaviException (unchecked here): the Baidu Maps app cannot navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}

package com.sina.simasdk;

/**
 * 日志上传回调
 */
public interface IUploadCallback {
}

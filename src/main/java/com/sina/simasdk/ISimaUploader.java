/*
 * Lets the host app choose how upload permission is decided and report whether uploading is
 * allowed right now.
 */
package com.sina.simasdk;

/**
 * 业务方的上传控制
 */
public interface ISimaUploader {
    /**
     * 0：SDK 检测网络；1：业务方决定；其他：两者都要满足
     */
    int getUploadMode();

    boolean uploadIsEnable();
}

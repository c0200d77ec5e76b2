package com.sina.simasdk;

/**
 * 业务方提供的请求参数
 */
public interface IRequestParams {
}

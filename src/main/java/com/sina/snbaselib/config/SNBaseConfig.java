package com.sina.snbaselib.config;

/**
 * 基础库配置，由 SNBaseLibManager.setConfig 保存
 */
public class SNBaseConfig {
}

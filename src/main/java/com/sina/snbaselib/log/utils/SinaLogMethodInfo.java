package com.sina.snbaselib.log.utils;

import android.text.TextUtils;

import com.sina.snbaselib.log.SinaLog;

/**
 * 自定义Log 方法代理参数 (Class Method Info)
 */

public class SinaLogMethodInfo {


    public String clsName = "<unknown>";
    public int lineNumber = 0;
    public String methodName = "<unknown>";

    private SinaLogMethodInfo() {
    }

    /**
     * 构建Log Method Info
     */

    public SinaLogMethodInfo(String cls,int lineNumber,String methodName){
        this.clsName = cls;
        this.lineNumber = lineNumber;
        this.methodName = methodName;
    }



    /**
     * 获得函数调用堆栈信息
     */
    public static SinaLogMethodInfo methodInfo() {
        return methodInfo(SinaLog.class);
    }

    /**
     * 获得函数调用堆栈信息
     */
    public static SinaLogMethodInfo methodInfo(Class cs) {
        // Index 0 is this method's own frame, so the scan starts at 1.
        StackTraceElement[] ste = new Throwable().fillInStackTrace().getStackTrace();
        int SINA_LOG_CLASS = 1;
        boolean crossClass = false;
        SinaLogMethodInfo methodInfo = new SinaLogMethodInfo();
        // Finds the first frame outside cs after at least one cs frame, that is, the code that
        // called cs (SinaLog by default). Without a cs frame the defaults are returned.
        while (SINA_LOG_CLASS < ste.length) {
            if (ste[SINA_LOG_CLASS].getClassName()
                    .equals(cs.getName()))
                crossClass = true;
            if (crossClass
                    && !ste[SINA_LOG_CLASS].getClassName().equals(
                    cs.getName())) {
                String clsName = ste[SINA_LOG_CLASS].getClassName();
                // Drops the package and any inner-class suffix, e.g. a.b.Foo$1 becomes Foo.java.
                clsName = clsName.substring(clsName.lastIndexOf('.') + 1);
                if(!TextUtils.isEmpty(clsName)){
                    if(clsName.contains("$")){
                        clsName = clsName.substring(0,clsName.indexOf("$"));
                    }
                }

                methodInfo.clsName = clsName + ".java";
                methodInfo.lineNumber = ste[SINA_LOG_CLASS].getLineNumber();
                methodInfo.methodName = ste[SINA_LOG_CLASS].getMethodName();
                break;
            }
            SINA_LOG_CLASS++;
        }
        return methodInfo;
    }
}

/*
 * Base for host adapters. It returns null for the six getters ApiCommonParams computes itself, so
 * implementers supply only the adapter-sourced values and leave all others abstract.
 */
package com.sina.snconfig;

public abstract class IApiCommonParamsAdapter implements IApiCommonParams {

    @Override
    public String getAppVersion() {
        return null;
    }

    @Override
    public String getOsSdk() {
        return null;
    }

    @Override
    public String getPhoneYear() {
        return null;
    }

    @Override
    public String getUA() {
        return null;
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public String getXUserAgent() {
        return null;
    }
}

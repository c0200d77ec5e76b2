// Stand-in for the pay cashier's script runtime (part of the billing service, not rebuilt here):
// there is no cashier script to call, so a call does nothing.
package cn.kkmofang.zk.core;

public class ZK {

    public static Object call(String name, Object[] args, long isolate, boolean sync) {
        return null;
    }
}

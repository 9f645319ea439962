// Stand-in for Tencent YSDK (billing is not rebuilt here): the outcome of a recharge.
package com.tencent.ysdk.module.pay;

public class PayRet {
    // 0 when the pay service answered; then payState: -1 unknown, 0 paid, 1 cancelled, 2 error
    public int ret;
    public int payState;
    // why the pay service failed, when ret is not 0
    public int flag;
}

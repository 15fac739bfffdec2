// Stands in for the Tencent XG push SDK's registration result.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}

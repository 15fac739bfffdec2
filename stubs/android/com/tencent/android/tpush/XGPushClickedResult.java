// Stands in for the Tencent XG push SDK's notification-clicked result.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}

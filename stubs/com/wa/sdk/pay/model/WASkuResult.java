// Stand-in for the WA SDK's inventory query result.
package com.wa.sdk.pay.model;

public class WASkuResult {
}

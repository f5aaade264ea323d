// Stand-in for the WA SDK's purchase result.
package com.wa.sdk.pay.model;

public class WAPurchaseResult {
}

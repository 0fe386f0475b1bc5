/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.appodeal.ads.modules.common.internal.service.revenue;

public class RevenueInfoHelper {

}

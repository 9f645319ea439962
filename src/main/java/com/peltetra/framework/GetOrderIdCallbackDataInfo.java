package com.peltetra.framework;

/**
 * The order the framework server made for a payment.
 */
public class GetOrderIdCallbackDataInfo {
    /**
     * Required: parsing fails without it, while payUrl may be empty.
     */
    public String orderId;
    // the pay page, for the web-pay plugin
    public String payUrl;
}

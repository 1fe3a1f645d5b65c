// Stand-in for the publisher's SDK order (see KingNetSdk).
package com.app.common_mg.bean;

public class KyPayInfo {
    public String app_order_id;
    public int purchase_type;
    public String role_id;
    public String role_name;
    public String server_id;
    public String product_name;
    public String pay_id;
    public String notify_url;
    public String pay_amount;
    public String app_extra1;
    public String app_extra2;
}

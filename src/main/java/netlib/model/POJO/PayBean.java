package netlib.model.POJO;

/**
 * Holds seven string fields for a payment request, including a sign and an order_id, with no
 * logic.
 */
public class PayBean {
    public String appid;
    public String partnerid;
    public String prepayid ;
    public String noncestr ;
    public String timestamp ;
    public String sign;
    public String order_id;
}

package netlib.model.POJO;

/**
 * Holds a user's account fields; ctime and last_login_time are kept as strings rather than time
 * types.
 */
public class UserInfo {
    public String id;
    public int status;
    public String role;
    public String ctime;
    public String account;
    public String avatar;
    public String last_login_time;
}

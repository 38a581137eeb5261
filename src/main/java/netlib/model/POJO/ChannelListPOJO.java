package netlib.model.POJO;

import java.util.List;

/**
 * Holds a list of k/v string pairs; the item class is a non-static inner class.
 */
public class ChannelListPOJO {

    public List<ChannelMenuItemPOJO> list;

    public class ChannelMenuItemPOJO{
        public String k;
        public String v;
    }
}

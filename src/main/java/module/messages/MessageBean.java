/*
 * Holds a message's fields as public strings on top of ResponseData; release nulls each of them
 * and then hands on to the superclass release and callGC.
 */
package module.messages;

import module.common.bean.ResponseData;

public class MessageBean extends ResponseData {
    private static final long serialVersionUID = 1L;

    public String id;
    public String type;
    public String target;
    public String targetType;
    public String action;
    public String point;
    public String event;
    public String senderInfo;
    public String imagepath;
    public String created;

    /**
     * Once this has run, every field reads null, so the bean should not be read again.
     */
    @Override
    public void release() {
        id = null;
        type = null;
        target = null;
        targetType = null;
        action = null;
        point = null;
        event = null;
        senderInfo = null;
        imagepath = null;
        created = null;
        super.release();
        callGC();

    }
}

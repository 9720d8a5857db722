package calllog;

/**
 * One number row of a call log detail: the number, the name to dial it under, the label of the
 * number's kind (extension, mobile, work...) and whether the row offers a text message.
 */
public class CallLogNumberData {
    private final String number;
    private final String name;
    private final int typeRes;
    private final boolean messageSupported;

    /** An extension row: extensions are not messaged from here. */
    public CallLogNumberData(String number, String name, int typeRes) {
        this(number, name, typeRes, false);
    }

    public CallLogNumberData(String number, String name, int typeRes, boolean messageSupported) {
        this.number = number;
        this.name = name;
        this.typeRes = typeRes;
        this.messageSupported = messageSupported;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public int getTypeRes() {
        return typeRes;
    }

    public boolean isMessageSupported() {
        return messageSupported;
    }
}

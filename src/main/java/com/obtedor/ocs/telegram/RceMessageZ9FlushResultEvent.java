/*
 * Z-frame result built with type characters 'z' and '9' and no C string fields: encoding appends
 * nothing and decoding ignores its input.
 */
package com.obtedor.ocs.telegram;

/**
 * Z Frame: Flush result.
 */
public class RceMessageZ9FlushResultEvent extends RceMessageLOOP {

    private static final long serialVersionUID = 1L;

    public RceMessageZ9FlushResultEvent() {
        super('z', '9');
    }

    @Override
    protected void addEncodedCString(StringBuilder builder) {
        // no fields present
    }

    @Override
    protected void decodeCstring(String cString) {
        // no fields to decode
    }

    @Override
    public RceMessageZ9FlushResultEvent decode(String rawString) {
        // The cast succeeds only if the inherited decode returns an instance of this class.
        return (RceMessageZ9FlushResultEvent) super.decode(rawString);
    }

}

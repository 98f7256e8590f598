/*
 * Z-frame command built with type characters 'Z' and '7' and an empty C string: encoding appends
 * nothing and decoding ignores its input.
 */
package com.obtedor.ocs.telegram;

/**
 * Z frame: Flush command.
 */
public class RceMessageZ7FlushCommand extends RceMessageLOOP {

    private static final long serialVersionUID = 1L;

    public RceMessageZ7FlushCommand() {
        super('Z', '7');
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
    public RceMessageZ7FlushCommand decode(String rawString) {
        // The cast succeeds only if the inherited decode returns an instance of this class.
        return (RceMessageZ7FlushCommand) super.decode(rawString);
    }

}

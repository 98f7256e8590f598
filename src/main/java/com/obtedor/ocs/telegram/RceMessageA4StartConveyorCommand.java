/*
 * Start-conveyor command with the type characters 'A','4' and no payload of its own. Both cstring
 * hooks are empty, so encoding adds nothing after what the superclass writes, and decoding ignores
 * any cstring it is given.
 */
package com.obtedor.ocs.telegram;

public class RceMessageA4StartConveyorCommand extends RceMessageLOOP
{
    private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

    public RceMessageA4StartConveyorCommand()
    {
        super('A','4');
    }
    
	// ---------------------------------------------------------------------
    
    @Override
    protected void addEncodedCString(StringBuilder encodedCString)
    {
    }

	// ---------------------------------------------------------------------

	@Override
	protected void decodeCstring(String cstring)
	{
	}

	// ---------------------------------------------------------------------

	@Override
	public RceMessageA4StartConveyorCommand decode(String raw)
	{
		// Narrows the superclass result to this type so callers can use it without a cast.
		return (RceMessageA4StartConveyorCommand) super.decode(raw);
	}

	// ---------------------------------------------------------------------

}

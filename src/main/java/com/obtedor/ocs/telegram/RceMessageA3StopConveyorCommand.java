/*
 * Stop-conveyor command with the type characters 'A','3' and no payload of its own. Both cstring
 * hooks are empty, so encoding adds nothing after what the superclass writes, and decoding ignores
 * any cstring it is given.
 */
package com.obtedor.ocs.telegram;

public class RceMessageA3StopConveyorCommand extends RceMessageLOOP
{
    private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

    public RceMessageA3StopConveyorCommand()
    {
        super('A','3');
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
	public RceMessageA3StopConveyorCommand decode(String raw)
	{
		// Narrows the superclass result to this type so callers can use it without a cast.
		return (RceMessageA3StopConveyorCommand) super.decode(raw);
	}

	// ---------------------------------------------------------------------

}

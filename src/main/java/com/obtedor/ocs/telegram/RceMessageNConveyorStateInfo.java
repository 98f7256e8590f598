/*
 * T_NETWORK telegram whose parameter is chosen by the caller and whose cstring is a TrackState,
 * encoded and decoded by that class. isStarted, isStopped and isShuttingDown each compare the
 * parameter with one P_TRACK_ constant. P_TRACK_REQUEST, or any other value, makes all three
 * false.
 */
package com.obtedor.ocs.telegram;

public class RceMessageNConveyorStateInfo
   extends
   RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected TrackState trackState;


   public RceMessageNConveyorStateInfo(final char param)
   {
      super(T_NETWORK, param);
      // Starts with a fresh TrackState so that encoding and toString have one before any decode or
      // setter call.
      this.trackState = new TrackState();
   }


   /* (non-Javadoc)
    * @see com.obtedor.ocs.telegram.RceMessageLOOP#cstringFieldsToString(java.lang.StringBuilder)
    */
   @Override
   protected void cstringFieldsToString(final StringBuilder cStringFields)
   {
      super.cstringFieldsToString(cStringFields);
      cStringFields.append(" [trackState=");
      cStringFields.append(this.trackState);
      cStringFields.append("]");
   }


   @Override
   protected void addEncodedCString(final StringBuilder encodedCString)
   {
      encodedCString.append(this.trackState.encode());
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Replaces the held TrackState with the result of decoding from offset 0 of the cstring.
      this.trackState = new TrackState().decode(cstring, 0);
   }


   @Override
   public RceMessageNConveyorStateInfo decode(final String raw)
   {
      return (RceMessageNConveyorStateInfo) super.decode(raw);
   }


   public TrackState getTrackState()
   {
      return this.trackState;
   }


   public void setTrackState(final TrackState trackState)
   {
      this.trackState = trackState;
   }


   public boolean isStarted()
   {
      return P_TRACK_START == getCparam();
   }


   public boolean isStopped()
   {
      return P_TRACK_STOP == getCparam();
   }


   public boolean isShuttingDown()
   {
      return P_TRACK_SHUTDOWN == getCparam();
   }
}

/*
 * R_TROLMSG telegram with parameter P_TLOADSTATE carrying a carrier id and a load state, each as 8
 * hex characters, 16 in total. The empty and full helpers treat load state 0 as empty and 1 as
 * full. Any other value is neither.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageMlItemLoadedEvent extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected long carrierId;
   /**
    * Held as a long; only the values 0 and 1 have helpers here.
    */
   protected long loadState;


   public RceMessageMlItemLoadedEvent()
   {
      super(R_TROLMSG, P_TLOADSTATE);
   }


   /* (non-Javadoc)
    * @see com.obtedor.ocs.telegram.RceMessageLOOP#cstringFieldsToString(java.lang.StringBuilder)
    */
   @Override
   protected void cstringFieldsToString(final StringBuilder cStringFields)
   {
      super.cstringFieldsToString(cStringFields);
      cStringFields.append(" [carrierId=");
      cStringFields.append(this.carrierId);
      cStringFields.append(", loadState=");
      cStringFields.append(this.loadState);
      cStringFields.append("]");
   }


   @Override
   protected void addEncodedCString(final StringBuilder encodedCString)
   {
      // This order fixes the layout: carrier id in characters 0 to 7, load state in 8 to 15.
      StringUtils.appendHex(this.carrierId, 8, encodedCString);
      StringUtils.appendHex(this.loadState, 8, encodedCString);
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Both fields are read together, so a cstring under 16 characters changes neither. A
      // 12-character cstring, for example, leaves carrierId unset too.
      if (16 > cstring.length()) {
         return;
      }
      this.carrierId = extractLongAsHex(cstring, 0, 8);
      this.loadState = extractLongAsHex(cstring, 8, 8);
   }


   @Override
   public RceMessageMlItemLoadedEvent decode(final String raw)
   {
      return (RceMessageMlItemLoadedEvent) super.decode(raw);
   }


   /**
    * @return the carrierId
    */
   public long getCarrierId()
   {
      return this.carrierId;
   }


   /**
    * @param carrierId the carrierId to set
    */
   public void setCarrierId(final long carrierId)
   {
      this.carrierId = carrierId;
   }


   /**
    * @return the loadState
    */
   public long getLoadState()
   {
      return this.loadState;
   }


   /**
    * @param loadState the loadState to set
    */
   public void setLoadState(final long loadState)
   {
      this.loadState = loadState;
   }


   /**
    * A decoded value such as 2 makes both isEmpty and isFull false.
    */
   public boolean isEmpty()
   {
      return 0 == this.loadState;
   }


   public void setEmpty()
   {
      this.loadState = 0;
   }


   public boolean isFull()
   {
      return 1 == this.loadState;
   }


   public void setFull()
   {
      this.loadState = 1;
   }
}

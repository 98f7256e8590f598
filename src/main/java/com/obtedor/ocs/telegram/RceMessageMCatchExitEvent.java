/*
 * Shared base for R_TROLMSG events whose cstring is a single carrier id of 8 hex characters;
 * subclasses supply only the parameter character. isExecuted and isFailed split on whether that
 * parameter is P_TIN, so M0 reports executed and M4 reports failed.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public abstract class RceMessageMCatchExitEvent
   extends
   RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected long carrierId;


   protected RceMessageMCatchExitEvent(final char cparam)
   {
      super(R_TROLMSG, cparam);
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
      cStringFields.append("]");
   }


   @Override
   protected void addEncodedCString(final StringBuilder encodedCString)
   {
      StringUtils.appendHex(this.carrierId, 8, encodedCString);
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Fewer than 8 characters leave carrierId unchanged, which is 0 on a fresh instance.
      if (8 > cstring.length()) {
         return;
      }
      this.carrierId = extractLongAsHex(cstring, 0, 8);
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
    * Reads the header parameter, which decodeMessageBody overwrites. A decoded telegram therefore
    * reports what was received, not the subclass default.
    */
   public boolean isExecuted()
   {
      return P_TIN == getCparam();
   }


   public boolean isFailed()
   {
      return !isExecuted();
   }
}

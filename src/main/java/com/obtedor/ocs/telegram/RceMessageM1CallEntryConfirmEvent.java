/*
 * R_TROLMSG telegram with parameter P_TOUT whose cstring is one carrier id of 8 hex characters.
 * The constructor sets that parameter, but decoding overwrites it from the received body.
 * isExecuted and isFailed read the parameter back, and only P_TIN counts as executed, so an
 * instance built here with P_TOUT reports failed.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageM1CallEntryConfirmEvent
   extends
   RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected long carrierId;


   public RceMessageM1CallEntryConfirmEvent()
   {
      super(R_TROLMSG, P_TOUT);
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
      // Width 8 pairs with the 8-character read in decodeCstring.
      StringUtils.appendHex(this.carrierId, 8, encodedCString);
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // A cstring shorter than 8 characters leaves carrierId at its previous value, which is 0 on
      // a fresh instance.
      if (8 > cstring.length()) {
         return;
      }
      this.carrierId = extractLongAsHex(cstring, 0, 8);
   }


   @Override
   public RceMessageM1CallEntryConfirmEvent decode(final String raw)
   {
      return (RceMessageM1CallEntryConfirmEvent) super.decode(raw);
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
    * Compares with P_TIN rather than this class's own P_TOUT, so the result depends on the decoded
    * parameter.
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

/*
 * R_TROLMSG telegram with parameter P_TREAD whose cstring is one carrier id. It is written as 8
 * hex characters and read back from the first 8 characters of the cstring.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageMECarrierReadEvent extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected long carrierId;


   public RceMessageMECarrierReadEvent()
   {
      super(R_TROLMSG, P_TREAD);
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
      // Width 8 matches the slice that decodeCstring reads at offset 0.
      StringUtils.appendHex(this.carrierId, 8, encodedCString);
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // Shorter input is ignored and carrierId keeps its earlier value. Characters after the
      // eighth are never read.
      if (8 > cstring.length()) {
         return;
      }
      this.carrierId = extractLongAsHex(cstring, 0, 8);
   }


   @Override
   public RceMessageMECarrierReadEvent decode(final String raw)
   {
      return (RceMessageMECarrierReadEvent) super.decode(raw);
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
}

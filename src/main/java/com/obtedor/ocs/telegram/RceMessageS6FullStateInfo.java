/*
 * T_SPEZIAL telegram with parameter P_FULL_STATE whose cstring holds a level number and a State
 * code, each as two characters parsed as decimal. The nested State enum maps codes 0, 1 and 2 to
 * EMPTY, FULL and OCCUPIED. Any other code or name falls back to FULL.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageS6FullStateInfo extends RceMessageLOOP
{
   private static final long serialVersionUID = 1L;

   protected int levelNumber;
   /**
    * Must be set or decoded before toString or encoding, because both call state.getValue().
    */
   protected State state;


   public RceMessageS6FullStateInfo()
   {
      super(T_SPEZIAL, P_FULL_STATE);
   }


   /* (non-Javadoc)
    * @see com.obtedor.ocs.telegram.RceMessageLOOP#cstringFieldsToString(java.lang.StringBuilder)
    */
   @Override
   protected void cstringFieldsToString(final StringBuilder cStringFields)
   {
      super.cstringFieldsToString(cStringFields);
      cStringFields.append(" [levelNumber=");
      cStringFields.append(this.levelNumber);
      cStringFields.append(", value=");
      cStringFields.append(this.state.getValue());
      cStringFields.append("]");
   }


   @Override
   protected void addEncodedCString(final StringBuilder encodedCString)
   {
      StringUtils.appendInt(this.levelNumber, 2, encodedCString);
      StringUtils.appendInt(this.state.getValue(), 2, encodedCString);
   }


   @Override
   protected void decodeCstring(final String cstring)
   {
      // A cstring under 4 characters leaves both fields as they were.
      if (4 > cstring.length()) {
         return;
      }
      // Example: "0302" gives level 3 and OCCUPIED, while "0307" gives level 3 and FULL through
      // the fallback in fromValue. Non-digit text throws NumberFormatException.
      this.levelNumber = Integer.parseInt(cstring.substring(0, 2));
      this.state = State.fromValue(Integer.parseInt(cstring.substring(2, 4)));
   }


   @Override
   public RceMessageS6FullStateInfo decode(final String raw)
   {
      return (RceMessageS6FullStateInfo) super.decode(raw);
   }


   public int getLevelNumber()
   {
      return this.levelNumber;
   }


   public void setLevelNumber(final int levelNumber)
   {
      this.levelNumber = levelNumber;
   }


   public State getState()
   {
      return this.state;
   }


   public void setState(final State state)
   {
      this.state = state;
   }

   public enum State {
      EMPTY(0, "EMPTY"),
      FULL(1, "FULL"),
      OCCUPIED(2, "OCCUPIED");

      private final int value;
      private final String name;

      State(final int value, final String name) {
         this.value = value;
         this.name = name;
      }


      /**
       * Linear search over the three constants. An unknown code such as 7 returns FULL, not null
       * or an exception.
       */
      public static State fromValue(final int value) {
         for (final State state : values()) {
            if (state.value == value) {
               return state;
            }
         }
         return FULL;
      }


      /**
       * Compares against the stored name, which here equals the constant name for all three. An
       * unknown name, or null, returns FULL because equals(null) is false.
       */
      public static State fromName(final String name) {
         for (final State state : values()) {
            if (state.getName().equals(name)) {
               return state;
            }
         }
         return FULL;
      }


      public int getValue()
      {
         return this.value;
      }


      public String getName()
      {
         return this.name;
      }
   }
}

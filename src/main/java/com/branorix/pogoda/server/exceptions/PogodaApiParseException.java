/*
 * Request failure raised when a server response cannot be parsed; the operations wrap the parser's
 * IOException in it.
 */
package com.branorix.pogoda.server.exceptions;

import com.foxykeep.datadroid.exception.CustomRequestException;

public class PogodaApiParseException extends CustomRequestException {

   private static final long serialVersionUID = 1L;

   public PogodaApiParseException(String detailMessage) {
      super(detailMessage);
   }

   public PogodaApiParseException(Throwable exception) {
      super(exception);
   }

}

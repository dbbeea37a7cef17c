/*
 * Request failure signalling that a push subscription could not be made; it carries only a
 * message.
 */
package com.branorix.pogoda.server.exceptions;

import com.foxykeep.datadroid.exception.CustomRequestException;

public class SubscriptionFailed extends CustomRequestException {

   private static final long serialVersionUID = 1L;

   public SubscriptionFailed(String detailMessage) {
      super(detailMessage);
   }

}

// Stands in for VisiBroker's VBResponseHandler: hands a skeleton called
// in the same process the streams its reply or exception is written to.
package com.inprise.vbroker.orb;

import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public class VBResponseHandler implements ResponseHandler {

  private OutputStream reply;
  private OutputStream exceptionReply;

  private VBResponseHandler(OutputStream reply, OutputStream exceptionReply) {
    this.reply = reply;
    this.exceptionReply = exceptionReply;
  }

  public static ResponseHandler getResponseHandler(OutputStream reply, OutputStream exceptionReply) {
    return new VBResponseHandler(reply, exceptionReply);
  }

  public OutputStream createReply() {
    return reply;
  }

  public OutputStream createExceptionReply() {
    return exceptionReply;
  }
}

/*
 * Client-side CORBA stub for the PushConsumer interface. Each operation loops until one call
 * completes, either by marshalling a request through the ORB or, when the target lives in this
 * process, by handing the call to the local servant. A remarshal request or a declined local
 * preinvoke sends the loop round again. Local calls go straight to a PushConsumerOperations
 * servant when the cast succeeds, and otherwise through the servant's InvokeHandler using
 * in-memory streams. Each local path runs _servant_postinvoke in a finally block and reports
 * completion when the servant object is a ServantObjectExt.
 */
package candle.fw.corba.CTEvent;

public class _PushConsumerStub extends com.inprise.vbroker.CORBA.portable.ObjectImpl implements candle.fw.corba.CTEvent.PushConsumer
{
 /* The methods below are the ones that are visible to the client */

 public String[] _ids()
 { return __ids; }

 /**
  * Repository id list returned by _ids(), naming the single IDL interface this stub serves.
  */
 private static String[] __ids = {
  "IDL:candle.com/CTEvent/PushConsumer:1.0"
 };

 /**
  * Returns only after one path has completed; a failure from the local servant is rethrown
  * unchanged after completion is reported.
  */
 public void push(org.omg.CORBA.Any data)
 {
  while(true)
  {
  // _is_local() is tested again on every pass of the loop, so a retry may switch between the
  // remote and the local path.
  if (!this._is_local())
  {
   org.omg.CORBA.portable.InputStream _input = null;
   try
   {
    // Passing false means no response is expected, so push goes out one-way; the disconnect
    // operation below passes true.
    org.omg.CORBA.portable.OutputStream _output = this._request("push", false);
    _output.write_any(data);
    _input = this._invoke(_output);
    return;
   }
   catch (org.omg.CORBA.portable.ApplicationException _exception)
   {
    // An application exception the interface does not declare is raised to the caller as CORBA
    // UNKNOWN carrying its repository id.
    String _exception_id = _exception.getId();
    _exception.getInputStream();
    throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + _exception_id);
   }
   catch (org.omg.CORBA.portable.RemarshalException _exception) { }
   finally
   {
    // Runs on every exit, including a remarshal that falls through to the next pass, so the reply
    // stream is released before any retry.
    this._releaseReply(_input);
   }
  }
  else
  {
   org.omg.CORBA.portable.ServantObject _so
    = _servant_preinvoke("push", _opsClass);
   // A null servant object means local dispatch is refused for now, so the loop starts over and
   // checks locality again.
   if (_so == null) continue;
   candle.fw.corba.CTEvent.PushConsumerOperations _self;
   try
   {
    // The cast fails when the servant is a skeleton rather than an operations implementation; the
    // catch block handles that case.
    _self = (candle.fw.corba.CTEvent.PushConsumerOperations) _so.servant;
   }
   catch (ClassCastException _cce)
   {
    // the servant is a skeleton: dispatch through its InvokeHandler
    org.omg.CORBA.portable.InputStream _input = null;
    try
    {
     // Three fresh ORB streams take the place of the wire: one for the arguments, one for the
     // normal reply and one for the exception reply.
     org.omg.CORBA.portable.OutputStream _args = _orb().create_output_stream();
     org.omg.CORBA.portable.OutputStream _reply = _orb().create_output_stream();
     org.omg.CORBA.portable.OutputStream _exceptionReply = _orb().create_output_stream();
     _args.write_any(data);
     // The written arguments are turned into an input stream, so the skeleton unmarshals them
     // exactly as it would a remote request.
     _input = ((org.omg.CORBA.portable.InvokeHandler) _so.servant)
      ._invoke("push", _args.create_input_stream(),
      com.inprise.vbroker.orb.VBResponseHandler.getResponseHandler(_reply, _exceptionReply)).create_input_stream();
     // Completion callbacks exist only on the extended servant object type, so plain ServantObject
     // instances are skipped.
     if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
      ((org.omg.CORBA.portable.ServantObjectExt) _so).normalCompletion();
    }
    catch (RuntimeException _exception)
    {
     if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
      ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
     throw _exception;
    }
    catch (Error _exception)
    {
     if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
      ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
     throw _exception;
    }
    finally
    {
     // Pairs with the preinvoke above and must run on success and failure alike.
     _servant_postinvoke(_so);
     this._releaseReply(_input);
    }
    return;
   }
   try
   {
    // Direct call on the servant's implementation, so the Any is passed without marshalling.
    _self.push(data);
    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
     ((org.omg.CORBA.portable.ServantObjectExt) _so).normalCompletion();
    return;
   }
   catch (RuntimeException _exception)
   {
    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
     ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
    throw _exception;
   }
   catch (Error _exception)
   {
    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
     ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
    throw _exception;
   }
   finally
   {
    _servant_postinvoke(_so);
   }
  }
  } // end-while
 }

 /**
  * Same two-path loop as push, but with no arguments and a request that expects a response.
  */
 public void disconnect_push_consumer()
 {
  while(true)
  {
  if (!this._is_local())
  {
   org.omg.CORBA.portable.InputStream _input = null;
   try
   {
    org.omg.CORBA.portable.OutputStream _output = this._request("disconnect_push_consumer", true);
    _input = this._invoke(_output);
    return;
   }
   catch (org.omg.CORBA.portable.ApplicationException _exception)
   {
    String _exception_id = _exception.getId();
    _exception.getInputStream();
    throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + _exception_id);
   }
   catch (org.omg.CORBA.portable.RemarshalException _exception) { }
   finally
   {
    this._releaseReply(_input);
   }
  }
  else
  {
   org.omg.CORBA.portable.ServantObject _so
    = _servant_preinvoke("disconnect_push_consumer", _opsClass);
   if (_so == null) continue;
   candle.fw.corba.CTEvent.PushConsumerOperations _self;
   try
   {
    _self = (candle.fw.corba.CTEvent.PushConsumerOperations) _so.servant;
   }
   catch (ClassCastException _cce)
   {
    // the servant is a skeleton: dispatch through its InvokeHandler
    org.omg.CORBA.portable.InputStream _input = null;
    try
    {
     // No arguments are written, so the skeleton receives an empty input stream.
     org.omg.CORBA.portable.OutputStream _args = _orb().create_output_stream();
     org.omg.CORBA.portable.OutputStream _reply = _orb().create_output_stream();
     org.omg.CORBA.portable.OutputStream _exceptionReply = _orb().create_output_stream();
     _input = ((org.omg.CORBA.portable.InvokeHandler) _so.servant)
      ._invoke("disconnect_push_consumer", _args.create_input_stream(),
      com.inprise.vbroker.orb.VBResponseHandler.getResponseHandler(_reply, _exceptionReply)).create_input_stream();
     if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
      ((org.omg.CORBA.portable.ServantObjectExt) _so).normalCompletion();
    }
    catch (RuntimeException _exception)
    {
     if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
      ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
     throw _exception;
    }
    catch (Error _exception)
    {
     if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
      ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
     throw _exception;
    }
    finally
    {
     _servant_postinvoke(_so);
     this._releaseReply(_input);
    }
    return;
   }
   try
   {
    _self.disconnect_push_consumer();
    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
     ((org.omg.CORBA.portable.ServantObjectExt) _so).normalCompletion();
    return;
   }
   catch (RuntimeException _exception)
   {
    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
     ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
    throw _exception;
   }
   catch (Error _exception)
   {
    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
     ((org.omg.CORBA.portable.ServantObjectExt) _so).exceptionalCompletion(_exception);
    throw _exception;
   }
   finally
   {
    _servant_postinvoke(_so);
   }
  }
  } // end-while
 }


 /**
  * Class passed to _servant_preinvoke to check the local servant's type; it is loaded by name
  * while the stub class initializes.
  */
 public static final Class _opsClass = _PushConsumerStub.pushConsumerOperationsClass == null ? _PushConsumerStub.pushConsumerOperationsClass = classForName("candle.fw.corba.CTEvent.PushConsumerOperations") : _PushConsumerStub.pushConsumerOperationsClass;
 static Class pushConsumerOperationsClass;
 static Class classForName(String pClassName) {
        try {
               return Class.forName(pClassName);
        } catch (ClassNotFoundException e) {
               // Because this is an Error, it escapes class initialization as is, so the stub
               // class cannot be used at all.
               throw new NoClassDefFoundError(e.getMessage());
        }
 }
}

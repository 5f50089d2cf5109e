/*
 * Client-side CORBA stub for the Channel interface, which forwards push, setPushConsumer and
 * destroy either to a remote object or to a servant in the same process. Each method loops until
 * one attempt completes: a remote object gets a marshalled request through _request and _invoke,
 * while a local one is reached through _servant_preinvoke and then either called directly or, if
 * the servant does not implement ChannelOperations, driven through its InvokeHandler with
 * in-memory streams. A RemarshalException or a null ServantObject restarts the loop. Every
 * _servant_preinvoke is paired with _servant_postinvoke in a finally block.
 */
package candle.fw.corba.CTEvent;

import com.inprise.vbroker.CORBA.portable.ObjectImpl;
import com.inprise.vbroker.orb.VBResponseHandler;

import org.omg.CORBA.Any;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

public class _ChannelStub extends ObjectImpl
    implements Channel {

  /**
   * The cache field is declared further down and has no initializer, so it is still null when this
   * runs; the class is therefore loaded by name and stored in both fields. Local calls pass it to
   * _servant_preinvoke as the operations type they expect the servant to offer.
   */
  public static final Class _opsClass = _ChannelStub.channelOperationsClass == null ? (_ChannelStub.channelOperationsClass =
      classForName("candle.fw.corba.CTEvent.ChannelOperations")) : _ChannelStub.channelOperationsClass;
  /**
   * The single repository id that _ids reports for this object reference.
   */
  private static String[] __ids = {
      "IDL:candle.com/CTEvent/Channel:1.0"};
  
  public String[] _ids() {
    return __ids;
  }

  /**
   * Sends one Any to the channel; the method returns nothing and declares no user exceptions.
   */
  public void push(Any ai) {
    // Each continue JUMP restarts the whole dispatch, so _is_local() is asked again on every
    // attempt.
    JUMP:
    do {
      if (!_is_local()) {
        InputStream _in = null;
        try {
          
          // The second argument asks for a reply, so _invoke blocks until the call finishes even
          // though push has no result.
          OutputStream _out = _request("push",true);
          _out.write_any(ai);
          _in = _invoke(_out);
          
          return;
        } catch(ApplicationException _ex) {
          _ex.getInputStream();
          // push declares no user exceptions, so any ApplicationException is reported as UNKNOWN
          // with the repository id in its message.
          String _id = _ex.getId();
          throw new UNKNOWN("Unexpected User Exception: "+_id);
        } catch(RemarshalException _rm) {
          // The ORB signals that the request must be built and sent again; the loop redoes the
          // marshalling from scratch.
          continue JUMP;
        } finally {
          // Runs on every exit, including exceptions; _in is still null if _invoke threw before
          // returning a reply.
          _releaseReply(_in);
        }
      } else {
        // A null result means the servant cannot be used in-process for this call, and the loop
        // starts over.
        ServantObject _so = _servant_preinvoke("push",_opsClass);
        if (_so == null)
          continue JUMP;
        ChannelOperations _self;
        try {
          // The cast succeeds when the servant implements ChannelOperations; otherwise the
          // ClassCastException selects the path below, which calls the servant through its
          // skeleton as though the call were remote.
          _self = (ChannelOperations)_so.servant;
        } catch (ClassCastException _cce) {
          InputStream _in = null;
          try {
            // Three in-memory streams: one carries the arguments, the other two are handed to the
            // response handler for the servant's reply.
            final OutputStream _out = _orb().create_output_stream();
            final OutputStream _outreply = _orb().create_output_stream();
            final OutputStream _outbuffer = _orb().create_output_stream();
            _out.write_any(ai);
            // The servant's skeleton reads the Any back from the argument stream and writes its
            // reply; the returned stream is turned into an input stream, though push reads nothing
            // from it.
            _in = ((InvokeHandler)_so.servant)._invoke(
              "push",
              _out.create_input_stream(),
              VBResponseHandler.getResponseHandler(_outreply,_outbuffer)
            ).create_input_stream();
            
            // Only a ServantObjectExt accepts completion callbacks, so a plain ServantObject gets
            // none.
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).normalCompletion();
            }
            return;
          } catch (RuntimeException _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } catch (Error _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } finally {
            // Postinvoke runs whatever the outcome, then the reply stream is released.
            _servant_postinvoke(_so);
            _releaseReply(_in);
          }
        }
        try {
          
          // Direct call on the servant: the Any is passed as an object reference with no
          // marshalling.
          _self.push(ai);
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).normalCompletion();
          }
          return;
        } catch (RuntimeException _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } catch (Error _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } finally {
          _servant_postinvoke(_so);
        }
      }
    } while(true);
  }

  /**
   * Same dispatch as push, with one string argument written by write_string on the remote and
   * streaming paths.
   */
  public void setPushConsumer(String s) {
    JUMP:
    do {
      if (!_is_local()) {
        InputStream _in = null;
        try {
          
          OutputStream _out = _request("setPushConsumer",true);
          _out.write_string(s);
          _in = _invoke(_out);
          
          return;
        } catch(ApplicationException _ex) {
          _ex.getInputStream();
          String _id = _ex.getId();
          throw new UNKNOWN("Unexpected User Exception: "+_id);
        } catch(RemarshalException _rm) {
          continue JUMP;
        } finally {
          _releaseReply(_in);
        }
      } else {
        ServantObject _so = _servant_preinvoke("setPushConsumer",_opsClass);
        if (_so == null)
          continue JUMP;
        ChannelOperations _self;
        try {
          _self = (ChannelOperations)_so.servant;
        } catch (ClassCastException _cce) {
          InputStream _in = null;
          try {
            final OutputStream _out = _orb().create_output_stream();
            final OutputStream _outreply = _orb().create_output_stream();
            final OutputStream _outbuffer = _orb().create_output_stream();
            _out.write_string(s);
            _in = ((InvokeHandler)_so.servant)._invoke(
              "setPushConsumer",
              _out.create_input_stream(),
              VBResponseHandler.getResponseHandler(_outreply,_outbuffer)
            ).create_input_stream();
            
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).normalCompletion();
            }
            return;
          } catch (RuntimeException _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } catch (Error _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } finally {
            _servant_postinvoke(_so);
            _releaseReply(_in);
          }
        }
        try {
          
          _self.setPushConsumer(s);
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).normalCompletion();
          }
          return;
        } catch (RuntimeException _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } catch (Error _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } finally {
          _servant_postinvoke(_so);
        }
      }
    } while(true);
  }
  /**
   * Same dispatch as push with no arguments, so the request body stays empty on both the remote
   * and the streaming path.
   */
  public void destroy() {
    JUMP:
    do {
      if (!_is_local()) {
        InputStream _in = null;
        try {
          
          OutputStream _out = _request("destroy",true);
          
          _in = _invoke(_out);
          
          return;
        } catch(ApplicationException _ex) {
          _ex.getInputStream();
          String _id = _ex.getId();
          throw new UNKNOWN("Unexpected User Exception: "+_id);
        } catch(RemarshalException _rm) {
          continue JUMP;
        } finally {
          _releaseReply(_in);
        }
      } else {
        ServantObject _so = _servant_preinvoke("destroy",_opsClass);
        if (_so == null)
          continue JUMP;
        ChannelOperations _self;
        try {
          _self = (ChannelOperations)_so.servant;
        } catch (ClassCastException _cce) {
          InputStream _in = null;
          try {
            final OutputStream _out = _orb().create_output_stream();
            final OutputStream _outreply = _orb().create_output_stream();
            final OutputStream _outbuffer = _orb().create_output_stream();
            
            _in = ((InvokeHandler)_so.servant)._invoke(
              "destroy",
              _out.create_input_stream(),
              VBResponseHandler.getResponseHandler(_outreply,_outbuffer)
            ).create_input_stream();
            
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).normalCompletion();
            }
            return;
          } catch (RuntimeException _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } catch (Error _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } finally {
            _servant_postinvoke(_so);
            _releaseReply(_in);
          }
        }
        try {
          
          _self.destroy();
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).normalCompletion();
          }
          return;
        } catch (RuntimeException _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } catch (Error _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } finally {
          _servant_postinvoke(_so);
        }
      }
    } while(true);
  }

  /**
   * Holds the loaded ChannelOperations class; only the _opsClass initializer assigns it.
   */
  static java.lang.Class channelOperationsClass;
  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError so it can be called from a
   * static initializer; if the class is missing, initialization of this stub fails.
   */
  static java.lang.Class classForName(String className) {
    try {
      return Class.forName(className);
    }catch(java.lang.ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }
}

/*
 * Client-side CORBA stub for the PullSupplier interface: pull and try_pull return an Any, and
 * disconnect_pull_supplier takes and returns nothing. Every method loops until one attempt
 * completes, sending a marshalled request to a remote object or calling an in-process servant
 * either directly or through its InvokeHandler. A RemarshalException or a null ServantObject
 * restarts the attempt. pull and try_pull read their results from the reply in a fixed order, the
 * Any first and, for try_pull, a boolean after it, and they map a Disconnected user exception back
 * to the Disconnected type.
 */
package candle.fw.corba.CTEvent;

import com.inprise.vbroker.CORBA.portable.ObjectImpl;
import com.inprise.vbroker.orb.VBResponseHandler;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

public class _PullSupplierStub extends ObjectImpl
    implements PullSupplier {

  /**
   * The cache field is still null when this runs, so PullSupplierOperations is loaded by name once
   * and kept in both fields.
   */
  public static final Class _opsClass = _PullSupplierStub.pullSupplierOperationsClass == null ? (_PullSupplierStub.pullSupplierOperationsClass =
      classForName("candle.fw.corba.CTEvent.PullSupplierOperations")) : _PullSupplierStub.pullSupplierOperationsClass;
  private static String[] __ids = {
      "IDL:candle.com/CTEvent/PullSupplier:1.0"};
  
  public String[] _ids() {
    return __ids;
  }
  /**
   * Returns the Any the supplier hands back, or throws Disconnected when the remote or local
   * servant reports that exception.
   */
  public Any pull() throws Disconnected {
    JUMP:
      do {
      if (!_is_local()) {
        InputStream _in = null;
        try {
          
          OutputStream _out = _request("pull",true);
          
          _in = _invoke(_out);
          // The reply holds only the Any result, which is read before the finally block releases
          // the stream.
          return _in.read_any();
          
        } catch(ApplicationException _ex) {
          _ex.getInputStream();
          String _id = _ex.getId();
          // The one declared user exception is matched by repository id and rebuilt from the
          // exception's stream; any other id becomes UNKNOWN.
          if (_id.equals(DisconnectedHelper.id()))
            throw DisconnectedHelper.read(_ex.getInputStream());
          throw new UNKNOWN("Unexpected User Exception: "+_id);
        } catch(RemarshalException _rm) {
          // Restarts the loop so the request is marshalled and sent again.
          continue JUMP;
        } finally {
          _releaseReply(_in);
        }
      } else {
        // A null ServantObject means the servant cannot be called in-process this time; the loop
        // retries and checks _is_local() again.
        ServantObject _so = _servant_preinvoke("pull",_opsClass);
        if (_so == null)
          continue JUMP;
        PullSupplierOperations _self;
        try {
          // If the servant does not implement PullSupplierOperations, the ClassCastException sends
          // the call through its InvokeHandler below.
          _self = (PullSupplierOperations)_so.servant;
        } catch (ClassCastException _cce) {
          InputStream _in = null;
          try {
            final OutputStream _out = _orb().create_output_stream();
            final OutputStream _outreply = _orb().create_output_stream();
            final OutputStream _outbuffer = _orb().create_output_stream();
            
            _in = ((InvokeHandler)_so.servant)._invoke(
              "pull",
              _out.create_input_stream(),
              VBResponseHandler.getResponseHandler(_outreply,_outbuffer)
            ).create_input_stream();
            // The result is read from the skeleton's reply before completion is reported, so a
            // failure while reading still goes to exceptionalCompletion.
            Any _result =_in.read_any();
            
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).normalCompletion();
            }
            return _result;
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
          
          Any _result =_self.pull();
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).normalCompletion();
          }
          return _result;
        } catch (Disconnected e) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(e);
          }
          throw e;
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
   * Like pull, but the reply also carries a boolean that is stored in the caller's holder; _holder
   * must be non-null, since the remote and streaming paths assign its value field.
   */
  public Any try_pull(BooleanHolder _holder) throws Disconnected {
    JUMP:
      do {
      if (!_is_local()) {
        InputStream _in = null;
        try {
          
          OutputStream _out = _request("try_pull",true);
          
          _in = _invoke(_out);
          // The Any comes first and the boolean second; reading them in another order would
          // misread the reply.
          Any _result =_in.read_any();
          _holder.value = _in.read_boolean();
          return _result;
          
        } catch(ApplicationException _ex) {
          _ex.getInputStream();
          String _id = _ex.getId();
          if (_id.equals(DisconnectedHelper.id()))
            throw DisconnectedHelper.read(_ex.getInputStream());
          throw new UNKNOWN("Unexpected User Exception: "+_id);
        } catch(RemarshalException _rm) {
          continue JUMP;
        } finally {
          _releaseReply(_in);
        }
      } else {
        ServantObject _so = _servant_preinvoke("try_pull",_opsClass);
        if (_so == null)
          continue JUMP;
        PullSupplierOperations _self;
        try {
          _self = (PullSupplierOperations)_so.servant;
        } catch (ClassCastException _cce) {
          InputStream _in = null;
          try {
            final OutputStream _out = _orb().create_output_stream();
            final OutputStream _outreply = _orb().create_output_stream();
            final OutputStream _outbuffer = _orb().create_output_stream();
            
            _in = ((InvokeHandler)_so.servant)._invoke(
              "try_pull",
              _out.create_input_stream(),
              VBResponseHandler.getResponseHandler(_outreply,_outbuffer)
            ).create_input_stream();
            Any _result =_in.read_any();
            // The streaming path reads the skeleton's reply in the same order as the remote reply.
            _holder.value = _in.read_boolean();
            
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).normalCompletion();
            }
            return _result;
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
          
          // On the direct path the holder goes straight to the servant, which sets its value
          // itself.
          Any _result =_self.try_pull(_holder);
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).normalCompletion();
          }
          return _result;
        } catch (Disconnected e) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(e);
          }
          throw e;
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
   * No arguments and no declared user exceptions, so any ApplicationException becomes UNKNOWN, as
   * in the other disconnect operations.
   */
  public void disconnect_pull_supplier() {
    JUMP:
      do {
      if (!_is_local()) {
        InputStream _in = null;
        try {
          
          OutputStream _out = _request("disconnect_pull_supplier",true);
          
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
        ServantObject _so = _servant_preinvoke("disconnect_pull_supplier",_opsClass);
        if (_so == null)
          continue JUMP;
        PullSupplierOperations _self;
        try {
          _self = (PullSupplierOperations)_so.servant;
        } catch (ClassCastException _cce) {
          InputStream _in = null;
          try {
            final OutputStream _out = _orb().create_output_stream();
            final OutputStream _outreply = _orb().create_output_stream();
            final OutputStream _outbuffer = _orb().create_output_stream();
            
            _in = ((InvokeHandler)_so.servant)._invoke(
              "disconnect_pull_supplier",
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
          
          _self.disconnect_pull_supplier();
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
  
  static java.lang.Class pullSupplierOperationsClass;
  /**
   * Converts ClassNotFoundException into NoClassDefFoundError so the _opsClass initializer can
   * call it without a checked exception.
   */
  static java.lang.Class classForName(String className) {
    try {
      return Class.forName(className);
    }catch(java.lang.ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }
}
